package de.melrobex.signocapture.signing;

import de.melrobex.signocapture.tasks.CaptureMessageTask;

/**
 * Runs a CaptureMessageTask with a fixed message type; the boolean flag is passed to execute as 1
 * for true, 0 for false.
 */
public class CustomRunnable implements Runnable {

    private Integer messageType;
    private boolean sendMessage;
    private CaptureMessageTask captureMessageTask;

    CustomRunnable(Integer messageType, boolean sendMessage, CaptureMessageTask captureMessageTask) {
        this.messageType = messageType;
        this.sendMessage = sendMessage;
        this.captureMessageTask = captureMessageTask;
    }

    @Override
    public void run() {
        captureMessageTask.execute(messageType, sendMessage ? 1 : 0);
    }
}
