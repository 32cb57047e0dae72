package de.melrobex.signocapture.connection;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import de.melrobex.signocapture.utility.CaptureLogger;

/**
 * @exclude
 * Connector to provide data using Android NSD Application
 */
public class NsdConnector extends Thread implements BonjourConnector {
    /**
     * NsdConnector advertises the same service type as JmDNSConnector, using the platform
     * NsdManager.
     */
    private static final String TAG = NsdConnector.class.getName();
    private static final String SERVICE_TYPE = "_signcap2._tcp.";
    private String mServiceName;
    private NsdManager mNsdManager;
    private ConnectionHelper connectionHelper;
    private NsdManager.RegistrationListener mRegistrationListener;

    public NsdConnector(Context context, ConnectionHelper connectionHelper) {
        this.connectionHelper = connectionHelper;
        // NsdManager is fetched once here; callbacks arrive on the listener set up in
        // registerNsdService.
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    @Override
    public void run() {
        // An unRegisterService that came first leaves the thread interrupted: nothing is
        // registered then.
        synchronized (this) {
            if (!isInterrupted()) {
                registerNsdService();
            }
        }
    }

    /**
     * The listener must exist before registerService, because unregistering later needs the same
     * listener instance.
     */
    private void registerNsdService() {
        initializeRegistrationListener();
        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        // The port must already be set in the ConnectionHelper when this runs.
        serviceInfo.setPort(connectionHelper.getPort());
        serviceInfo.setServiceName(mServiceName);
        serviceInfo.setServiceType(SERVICE_TYPE);
        mNsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);
    }

    private void initializeRegistrationListener() {
        mRegistrationListener = new NsdManager.RegistrationListener() {

            @Override
            public void onServiceRegistered(NsdServiceInfo nsdServiceInfo) {
                // Save the service name. Android may have changed it in order to
                // resolve a conflict, so update the name you initially requested
                // with the name Android actually used.
                mServiceName = nsdServiceInfo.getServiceName();
                CaptureLogger.log(TAG, "Nsd Service Registered.");
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                CaptureLogger.log(TAG, "Nsd Service Registration Failed.");
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
                // Service has been unregistered. This only happens when you call
                // NsdManager.unregisterService() and pass in this listener.
                CaptureLogger.log(TAG, "Nsd Service Unregistered.");
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
                CaptureLogger.log(TAG, "Nsd Service Unregistration Failed.");
            }

        };
    }

    /**
     * Like any Thread, this can be started only once; a second call throws.
     */
    @Override
    public void registerService(String serviceName) {
        this.mServiceName = serviceName;
        start();
    }

    @Override
    public synchronized void unRegisterService() {
        try {
            // If run() has not registered yet, the listener is still null and the call fails; the
            // interrupt in the catch keeps run() from registering afterwards.
            mNsdManager.unregisterService(mRegistrationListener);
            interrupt();
        } catch (Throwable t) {
            interrupt();
            CaptureLogger.log(TAG, "Nsd Service unRegisterService() failed.");
        }
    }
}
