package de.melrobex.signocapture.connection;

import android.os.Handler;
import android.os.Message;

import de.melrobex.signocapture.activities.SignCaptureActivity;

/**
 * Sends command ids from the connection classes to the sign activity; setSignCaptureActivity must
 * be called before any message arrives, or handleMessage throws a NullPointerException.
 */
public class CommandHandler extends Handler {
    private SignCaptureActivity signCaptureActivity;

    public void setSignCaptureActivity(SignCaptureActivity signCaptureActivity) {
        this.signCaptureActivity = signCaptureActivity;
    }

    @Override
    public void handleMessage(Message message) {
        // Ids match those sent by the interpreter and connection helper, for example 3 restarts
        // the connection and 7 follows a sent cancel message; unknown ids are ignored.
        switch (message.arg1) {
            case 0:
                signCaptureActivity.loadConnectionWaitFragment();
                break;
            case 1:
                // For ids 1 and 2, message.obj must be a ClientMessageInfo.
                ClientMessageInfo clientMessageInfo = (ClientMessageInfo) message.obj;
                signCaptureActivity.loadCaptureFragment(clientMessageInfo);
                break;
            case 2:
                signCaptureActivity.loadDisclaimerFragment((ClientMessageInfo) message.obj);
                break;
            case 3:
                signCaptureActivity.restartConnection();
                break;
            case 4:
                signCaptureActivity.sign(false);
                break;
            case 5:
                signCaptureActivity.close(true);
                break;
            case 6:
                signCaptureActivity.refresh(true);
                break;
            case 7:
                signCaptureActivity.continueWithBackgroundTasks();
                break;
            case 8:
                signCaptureActivity.needNewerProtocolVersion();
                break;
            case 11:
                signCaptureActivity.startSigningProcess();
                break;
            default:
                break;
        }
    }
}
