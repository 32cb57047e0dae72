package de.melrobex.signocapture.utility;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the desktop program, which is not part of this project: it plays the client of the
 * tablet's signature server, built from what the app reads and writes. It pairs with the app's key
 * derivation (Cryptor), sends one JSON command a line and reads the replies framed by 0x01 and
 * 0x02, decrypting SIGN_DATA into its points.
 *
 * Run: DesktopClient HOST PORT SERVICE_NAME PAIRING_CODE, then type a command a line
 * (GET_DEVICE_INFOS, START_SIGNATURE [disclaimer text], CANCEL_SIGNATURE, RETRY_SIGNATURE,
 * CONFIRM_SIGNATURE); an empty line, the end of input or the end of the connection quits.
 */
public class DesktopClient implements Closeable {
    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private final String port;
    private final String serviceName;
    private final String pairingCode;
    private final String protocolVersion;

    /**
     * @param protocolVersion sent with every command; null sends none (the app takes version 1)
     */
    public DesktopClient(String host, int port, String serviceName, String pairingCode,
                         String protocolVersion) throws IOException {
        this.socket = new Socket(host, port);
        this.socket.setSoTimeout(15000);
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
        this.port = String.valueOf(port);
        this.serviceName = serviceName;
        this.pairingCode = pairingCode;
        this.protocolVersion = protocolVersion;
    }

    /**
     * Sends PAIRING_CODE_CHECK with the service name encrypted under the pairing code's key and
     * returns the reply's data: "3" accepted, "0" refused, "-1" busy.
     */
    public String pair() throws IOException, JSONException {
        send("PAIRING_CODE_CHECK", encrypt(serviceName), null);
        return receive().getString("data");
    }

    public void send(String cmd, String data, String penColor) throws IOException, JSONException {
        JSONObject message = new JSONObject().put("cmd", cmd).put("data", data);
        if (protocolVersion != null) {
            message.put("protocolVersion", protocolVersion);
        }
        if (penColor != null) {
            message.put("penColor", penColor);
        }
        out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Reads one reply: the bytes between 0x01 and 0x02.
     */
    public JSONObject receive() throws IOException, JSONException {
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        int b = in.read();
        while (b != 0x01) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            b = in.read();
        }
        while ((b = in.read()) != 0x02) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            json.write(b);
        }
        return new JSONObject(json.toString("UTF-8"));
    }

    /**
     * Decrypts the data of a SIGN_DATA reply into its points: x, y, pressure, time each.
     */
    public List<int[]> points(JSONObject signData) throws JSONException {
        Cryptor.createAESKey(port, pairingCode, serviceName);
        String plain = Cryptor.decryptData(signData.getString("data"), version());
        ByteBuffer records = ByteBuffer.wrap(Base64.getDecoder().decode(plain)).order(ByteOrder.LITTLE_ENDIAN);
        List<int[]> points = new ArrayList<>();
        while (records.remaining() >= 10) {
            points.add(new int[]{records.getShort(), records.getShort(), records.getShort(), records.getInt()});
        }
        return points;
    }

    private String encrypt(String plain) {
        Cryptor.createAESKey(port, pairingCode, serviceName);
        return Cryptor.encryptData(plain, version());
    }

    private String version() {
        return protocolVersion == null ? "1" : protocolVersion;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        DesktopClient client = new DesktopClient(args[0], Integer.parseInt(args[1]), args[2], args[3], "3");
        client.socket.setSoTimeout(0);
        System.out.println("PAIRING_CODE_CHECK " + client.pair());
        Thread replies = new Thread(() -> {
            try {
                while (true) {
                    JSONObject reply = client.receive();
                    System.out.println(reply);
                    if ("SIGN_DATA".equals(reply.optString("cmd"))) {
                        for (int[] p : client.points(reply)) {
                            System.out.println("  x=" + p[0] + " y=" + p[1] + " pressure=" + p[2] + " time=" + p[3]);
                        }
                    }
                }
            } catch (Exception e) {
                System.out.println("connection ended: " + e.getMessage());
                System.exit(0);
            }
        });
        replies.setDaemon(true);
        replies.start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.trim().isEmpty()) {
            String[] command = line.trim().split(" ", 2);
            client.send(command[0], command.length > 1 ? command[1] : "", null);
        }
        client.close();
    }
}
