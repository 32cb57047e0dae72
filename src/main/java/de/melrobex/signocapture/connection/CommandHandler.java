/*
 * Turns the arg1 command ids posted by the connection classes into calls on the sign capture
 * activity, so socket threads never touch the UI directly; as a Handler built with the no-argument
 * constructor it runs on the Looper of the thread that creates it. setSignCaptureActivity has to
 * be called before any message arrives, since every known case dereferences the activity; unknown
 * ids are ignored.
 */
package de.melrobex.signocapture.connection;

import android.os.Handler;
import android.os.Message;

import de.melrobex.signocapture.activities.SignCaptureActivity;
import de.melrobex.signocapture.utility.Constants;

public class CommandHandler extends Handler {
    private SignCaptureActivity signCaptureActivity;

    public void setSignCaptureActivity(SignCaptureActivity signCaptureActivity) {
        this.signCaptureActivity = signCaptureActivity;
    }

    @Override
    public void handleMessage(Message message) {
        // Only the capture and disclaimer loads read a ClientMessageInfo from obj;
        // LOAD_PAIRING_FRAGMENT restarts the connection instead of loading a fragment directly.
        switch (message.arg1) {
            case Constants.LOAD_CONNECTIONWAIT_FRAGMENT:
                signCaptureActivity.loadConnectionWaitFragment();
                break;
            case Constants.LOAD_CAPTURE_FRAGMENT:
                signCaptureActivity.loadCaptureFragment((ClientMessageInfo) message.obj);
                break;
            case Constants.LOAD_DISCLAIMER_FRAGMENT:
                signCaptureActivity.loadDisclaimerFragment((ClientMessageInfo) message.obj);
                break;
            case Constants.LOAD_PAIRING_FRAGMENT:
                signCaptureActivity.restartConnection();
                break;
            case Constants.CONFIRM_SIGNING:
                signCaptureActivity.sign(false);
                break;
            case Constants.CANCEL_SIGNING:
                signCaptureActivity.close(true);
                break;
            case Constants.REFRESH_SIGNING:
                signCaptureActivity.refresh(true);
                break;
            case Constants.CANCEL_SIGNATURE_FINISH:
                signCaptureActivity.continueWithBackgroundTasks();
                break;
            case Constants.NEED_NEWER_PROTOCOL_VERSION:
                signCaptureActivity.needNewerProtocolVersion();
                break;
            case Constants.START_SIGNATURE_PROCESS:
                signCaptureActivity.startSigningProcess();
                break;
            default:
                break;
        }
    }
}
