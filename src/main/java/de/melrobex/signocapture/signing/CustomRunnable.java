/*
 * Holds a message type and client flag so a CaptureMessageTask call can be run later as a
 * Runnable.
 */
package de.melrobex.signocapture.signing;

import de.melrobex.signocapture.tasks.CaptureMessageTask;

public class CustomRunnable implements Runnable {

    private Integer messageType;
    private boolean sendToClient;
    private CaptureMessageTask captureMessageTask;

    CustomRunnable(Integer messageType, boolean sendToClient, CaptureMessageTask captureMessageTask) {
        this.messageType = messageType;
        this.sendToClient = sendToClient;
        this.captureMessageTask = captureMessageTask;
    }

    @Override
    public void run() {
        // The flag is passed as 1 when true and 0 when false.
        captureMessageTask.execute(messageType, sendToClient ? 1 : 0);
    }
}
