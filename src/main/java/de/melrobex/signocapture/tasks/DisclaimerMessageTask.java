/*
 * Reports the disclaimer decision to the host, then switches the screen. doInBackground sends
 * CANCEL_SIGNATURE for state 0 or SIGNATURE_STARTED for state 1. AsyncTask then runs onPostExecute
 * on the UI thread with the same state, which shows the connection wait screen for 0, or for 1
 * shows the capture screen with the pen color and posts START_SIGNATURE_PROCESS to the command
 * handler. Other states send nothing and change nothing.
 */
package de.melrobex.signocapture.tasks;

import android.os.AsyncTask;
import android.os.Message;

import de.melrobex.signocapture.activities.SignCaptureActivity;
import de.melrobex.signocapture.connection.ConnectionHelper;
import de.melrobex.signocapture.fragments.FragmentLoader;
import de.melrobex.signocapture.utility.Constants;

public class DisclaimerMessageTask extends AsyncTask<Object, Void, Object> {

    private ConnectionHelper connectionHelper;
    private FragmentLoader fragmentLoader;

    public DisclaimerMessageTask(ConnectionHelper connectionHelper, FragmentLoader fragmentLoader) {
        this.connectionHelper = connectionHelper;
        this.fragmentLoader = fragmentLoader;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // Cast to Integer, so the first parameter must be an Integer.
        Integer signingState = (Integer) params[0];

        if (signingState == 0) {
            connectionHelper.sendMsgData("", Constants.CANCEL_SIGNATURE, 0x00);
        } else if (signingState == 1) {
            connectionHelper.sendMsgData("", Constants.SIGNATURE_STARTED, 0x00);
        }
        return signingState;
    }

    /**
     * The message is obtained from the command handler itself, so it targets that handler, and its
     * arg1 carries START_SIGNATURE_PROCESS.
     */
    private void sendMessageToHandler() {
        Message message = connectionHelper.getCommandHandler().obtainMessage();
        message.arg1 = Constants.START_SIGNATURE_PROCESS;
        connectionHelper.getCommandHandler().sendMessage(message);
    }

    @Override
    protected void onPostExecute(Object signingState) {
        switch ((Integer) signingState) {
            case 0:
                fragmentLoader.replaceFragment(
                        SignCaptureActivity.FragmentTyp.CONNECTION_WAIT.getValue(),
                        "hostName",
                        connectionHelper.getHostName());
                break;
            case 1:
                fragmentLoader.replaceFragment(
                        SignCaptureActivity.FragmentTyp.CAPTURE.getValue(),
                        "penColor",
                        connectionHelper.getPenColor());
                sendMessageToHandler();
                break;
        }

        super.onPostExecute(signingState);
    }
}
