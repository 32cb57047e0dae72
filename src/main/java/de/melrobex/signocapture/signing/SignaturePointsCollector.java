/*
 * Turns one SignData sample into a packed byte record on an AsyncTask background thread and puts
 * it on a shared queue for later batching. Each field is first written into its own small buffer,
 * and then the pieces are copied in sequence into one array.
 */
package de.melrobex.signocapture.signing;

import android.os.AsyncTask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;

public class SignaturePointsCollector extends AsyncTask<Object, Void, Void> {

    private BlockingQueue<byte[]> sigPoints;
    private SignData signData;

    SignaturePointsCollector(BlockingQueue<byte[]> sigPoints, SignData signData) {
        this.sigPoints = sigPoints;
        this.signData = signData;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // 10-byte little-endian record: x, y, pressure (2 bytes each), timestamp (4 bytes)
        byte[] bytesX = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(signData.getX()).array();
        byte[] bytesY = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(signData.getY()).array();
        byte[] bytesP = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(signData.getP()).array();
        byte[] bytesT = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(signData.getTimestamp()).array();
        // Adding the part lengths gives 2+2+2+4 = 10 bytes, and the order of the puts below places
        // the fields at offsets 0, 2, 4 and 6.
        byte[] pointData = new byte[bytesX.length + bytesY.length + bytesP.length + bytesT.length];
        ByteBuffer pointBuffer = ByteBuffer.wrap(pointData);
        pointBuffer.order(ByteOrder.LITTLE_ENDIAN);
        pointBuffer.put(bytesX);
        pointBuffer.put(bytesY);
        pointBuffer.put(bytesP);
        pointBuffer.put(bytesT);
        try {
            // put() may block if the queue is bounded and full.
            sigPoints.put(pointData);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
