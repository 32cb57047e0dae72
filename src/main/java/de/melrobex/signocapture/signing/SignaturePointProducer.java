/*
 * Runs as a thread that drains all raw point records collected so far from the receiver queue
 * every 220 ms, joins them into one byte array and puts that batch on the sender queue. It keeps
 * looping while the connection helper reports waiting for signing, so batching stops once that
 * flag clears.
 */
package de.melrobex.signocapture.signing;

import de.melrobex.signocapture.connection.ConnectionHelper;
import de.melrobex.signocapture.utility.CaptureLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;

public class SignaturePointProducer extends Thread {

    private final static String TAG = SignaturePointProducer.class.getName();
    private BlockingQueue<byte[]> sender;
    private BlockingQueue<byte[]> receiver;
    private ConnectionHelper connectionHelper;

    SignaturePointProducer(BlockingQueue<byte[]> sender, BlockingQueue<byte[]> receiver, ConnectionHelper connectionHelper) {
        this.sender = sender;
        this.receiver = receiver;
        this.connectionHelper = connectionHelper;
    }

    @Override
    public void run() {
        try {
            while (connectionHelper.isWaitForSigning()) {
                Thread.sleep(220);
                // An interval with no points produces no batch, so no zero-length array is queued.
                if (receiver.size() > 0)
                    sender.put(this.produce());
            }
        } catch (InterruptedException ignore) {
            CaptureLogger.log(TAG, "InterruptedException: " + ignore);
        }
    }

    private byte[] produce() {
        ArrayList<byte[]> signDataPoint = new ArrayList<>(0);
        receiver.drainTo(signDataPoint);
        // The starting size assumes 10 bytes per record, matching the collector's encoding, so
        // four points preallocate 40 bytes.
        ByteArrayOutputStream signDataBytes = new ByteArrayOutputStream(signDataPoint.size() * 10);
        for (byte[] point : signDataPoint) {
            try {
                signDataBytes.write(point);
            } catch (IOException ioe) {
                CaptureLogger.log(TAG, "Error by writing sign data to ByteArrayOutputStreamn: " + ioe);
            }
        }
        return signDataBytes.toByteArray();
    }
}
