/*
 * Runs as a thread that takes batches of packed signature points from a queue, Base64-encodes and
 * encrypts each one, wraps it in a JSON sign-data command and queues it on the connection helper
 * for sending. It loops while the helper reports waiting for signing, so clearing that flag ends
 * the thread after its current pass.
 */
package de.melrobex.signocapture.signing;

import android.util.Base64;

import de.melrobex.signocapture.connection.ConnectionHelper;
import de.melrobex.signocapture.connection.ResponseMessage;
import de.melrobex.signocapture.utility.CaptureLogger;
import de.melrobex.signocapture.utility.Constants;
import de.melrobex.signocapture.utility.Cryptor;

import java.util.concurrent.BlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class SignaturePointConsumer extends Thread {
    private final static String TAG = SignaturePointConsumer.class.getName();

    private BlockingQueue<byte[]> sender;
    private ConnectionHelper connectionHelper;

    SignaturePointConsumer(BlockingQueue<byte[]> sender, ConnectionHelper connectionHelper) {
        this.sender = sender;
        this.connectionHelper = connectionHelper;
    }

    @Override
    public void run() {
        try {
            while (connectionHelper.isWaitForSigning()) {
                if (sender.size() > 0) {
                    // The size check means take() normally finds an element waiting, and the 150
                    // ms pause after each batch spaces out sends.
                    this.consume(sender.take());
                    Thread.sleep(150);
                }
            }
        } catch (InterruptedException ignore) {
            CaptureLogger.log(TAG, "InterruptedException: " + ignore);
        }
    }

    private void consume(byte[] signPointsBytes) {
        ResponseMessage responseMessage = new ResponseMessage();
        String base64Points = Base64.encodeToString(signPointsBytes, Base64.NO_WRAP);
        String data = Cryptor.encryptData(base64Points, String.valueOf(connectionHelper.protocolVersionPartner));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", Constants.SIGN_DATA);
            jsonObject.put("data", data);
            // signInfoSize is the raw byte length before encoding, so three ten-byte points give
            // 30.
            jsonObject.put("signInfoSize", signPointsBytes.length);
            jsonObject.put("dataFormat", 1);
            responseMessage.setJsonObject(jsonObject);

            connectionHelper.addToMessageQueue(responseMessage);
            // Sending starts only when no send is already in progress; otherwise the message stays
            // queued.
            if (!connectionHelper.getSendMessageIsBusy())
                connectionHelper.sendMessage();
        } catch (JSONException e) {
            CaptureLogger.log(TAG, "JSONException: " + e);
        }
    }
}
