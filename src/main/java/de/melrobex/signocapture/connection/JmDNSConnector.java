/*
 * Announces the app's TCP server port on the local network over multicast DNS using JmDNS, on a
 * background thread. registerService stores the name and starts the thread. run then takes a
 * multicast lock, picks a non-loopback IPv4 address, creates a JmDNS instance bound to it and
 * registers a service of the fixed type with the port from the ConnectionHelper. unRegisterService
 * undoes these steps and releases the lock. Because registration happens on the thread, the JmDNS
 * fields stay null until run has reached them.
 */
package de.melrobex.signocapture.connection;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import de.melrobex.signocapture.utility.CaptureLogger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

/**
 * @exclude
 * Connector to provide data using JmDNS Zeroconf ServerSocket Application
 */
public class JmDNSConnector extends Thread implements BonjourConnector {
    private static final String TAG = JmDNSConnector.class.getName();
    private static final String SERVICE_TYPE = "_signcap2._tcp.";
    private String serviceName;
    private JmDNS jmdns;
    private WifiManager.MulticastLock multicastLock;
    private ConnectionHelper connectionHelper;
    private ServiceInfo serviceInfo;
    private Context context;

    public JmDNSConnector(Context context, ConnectionHelper connectionHelper) {
        this.connectionHelper = connectionHelper;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // With no Wi-Fi service nothing is announced. Any exception from the steps below is
            // logged by its message only and ends the thread, leaving whatever fields were already
            // set for unRegisterService to clean up.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                acquireMulticastLock(wifi);
                // If getIpAddress finds no address it returns null, and getByName(null) gives the
                // loopback address.
                InetAddress ipAddress = InetAddress.getByName(getIpAddress());
                jmdns = JmDNS.create(ipAddress, serviceName);
                serviceInfo = ServiceInfo.create(SERVICE_TYPE, serviceName, connectionHelper.getPort(), "");
                jmdns.registerService(serviceInfo);
                CaptureLogger.log(TAG, "Nsd Service Registered.");
            }
        } catch (Exception e) {
            CaptureLogger.log(TAG, e.getMessage());
        }
    }

    private void acquireMulticastLock(WifiManager wifi) {
        multicastLock = wifi.createMulticastLock("multicastlock");
        // Reference counted, so each acquire needs one release; run acquires once and
        // unRegisterService releases once.
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();
    }

    /**
     * Walks the interfaces in the order the system reports them and returns, as text, the first
     * IPv4 address that is not loopback; IPv6 addresses are skipped. Returns null when none
     * matches or the interfaces cannot be listed.
     */
    private static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface ni = networkInterfaces.nextElement();
                Enumeration<InetAddress> inetAddresses = ni.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress address = inetAddresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            CaptureLogger.log(TAG, "SocketException by getIpAddress(): " + e.getMessage());
        }
        return null;
    }

    private InetAddress getDeviceIpAddress(WifiManager wifi) {
        InetAddress result = null;
        try {
            // default address, used if no wifi address can be built
            result = InetAddress.getByName("10.0.0.2");
            WifiInfo wifiinfo = wifi.getConnectionInfo();
            int intaddr = wifiinfo.getIpAddress();
            // The Wi-Fi address int holds the first octet in its lowest byte, e.g. 0x0100A8C0
            // gives the bytes C0, A8, 00, 01, that is 192.168.0.1.
            byte[] byteaddr = new byte[]{
                    (byte) (intaddr & 0xff),
                    (byte) (intaddr >> 8 & 0xff),
                    (byte) (intaddr >> 16 & 0xff),
                    (byte) (intaddr >> 24 & 0xff)
            };
            // getByAddress() does no name lookup, unlike getByName()
            result = InetAddress.getByAddress(byteaddr);
        } catch (UnknownHostException ex) {
            Log.w(TAG, String.format("getDeviceIpAddress Error: %s", ex.getMessage()));
        }
        return result;
    }

    @Override
    public void registerService(String serviceName) {
        this.serviceName = serviceName;
        // Thread.start may be called only once, so each connector instance can be registered once;
        // the name is set before start so run sees it.
        start();
    }

    @Override
    public void unRegisterService() {
        try {
            if (jmdns != null) {
                CaptureLogger.log(TAG, "Stopping ZeroConf started...");
                // The service is withdrawn before the JmDNS instance closes, and the fields are
                // nulled so a second call skips both blocks.
                jmdns.unregisterService(serviceInfo);
                jmdns.close();
                jmdns = null;
                CaptureLogger.log(TAG, "Stopping ZeroConf finsihed...");
            }

            if (multicastLock != null) {
                CaptureLogger.log(TAG, "Releasing Mutlicast Lock started...");
                multicastLock.release();
                multicastLock = null;
                CaptureLogger.log(TAG, "Releasing Mutlicast Lock finsihed...");
            }
            interrupt();
        } catch (Exception ex) {
            CaptureLogger.log(TAG, "Nsd Service unRegisterService() failed: " + ex);
        }
    }
}
