/*
 * Background task that turns a signing outcome into a connection message: 0 sends
 * CONFIRM_SIGNATURE, 1 clears the wait-for-signing flag and sends CANCEL_SIGNATURE, and 2 sends
 * RETRY_SIGNATURE. A message goes out only when the second parameter equals 1, and any other type
 * does nothing.
 */
package de.melrobex.signocapture.tasks;

import android.os.AsyncTask;

import de.melrobex.signocapture.connection.ConnectionHelper;
import de.melrobex.signocapture.utility.Constants;

public class CaptureMessageTask extends AsyncTask<Object, Void, Object> {

    private ConnectionHelper connectionHelper;

    public CaptureMessageTask(ConnectionHelper connectionHelper) {
        this.connectionHelper = connectionHelper;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // Both parameters are cast to Integer, so callers must pass two Integer values in this
        // order. The type is returned as the result.
        Integer signingType = (Integer) params[0];
        Integer sendToClient = (Integer) params[1];

        switch (signingType) {
            case 0:
                if (sendToClient == 1) {
                    connectionHelper.sendMsgData("", Constants.CONFIRM_SIGNATURE, 0x00);
                }
                break;

            case 1:
                /***
                 * Cancelling ends the wait for incoming signing data.
                 */
                connectionHelper.setWaitForSigning(false);
                if (sendToClient == 1) {
                    connectionHelper.sendMsgData("", Constants.CANCEL_SIGNATURE, 0x00);
                }
                break;

            case 2:
                if (sendToClient == 1) {
                    connectionHelper.sendMsgData("", Constants.RETRY_SIGNATURE, 0x00);
                }

                break;
        }
        return signingType;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
    }
}
