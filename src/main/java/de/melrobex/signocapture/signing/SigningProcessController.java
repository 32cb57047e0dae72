/*
 * Coordinates one signature capture session. Starting hands a bounded point queue to the
 * SignatureView, flags the connection as waiting for signing data, and starts a fresh producer and
 * consumer pair that share a second queue. Stopping clears both queues, resets the view and the
 * wait flag, and interrupts both workers. Outcome messages update the screen at once and send
 * later through a delayed CustomRunnable, while disclaimer decisions go to DisclaimerMessageTask.
 */
package de.melrobex.signocapture.signing;

import android.os.Handler;

import de.melrobex.signocapture.activities.SignCaptureActivity;
import de.melrobex.signocapture.connection.ConnectionHelper;
import de.melrobex.signocapture.fragments.FragmentLoader;
import de.melrobex.signocapture.tasks.CaptureMessageTask;
import de.melrobex.signocapture.tasks.DisclaimerMessageTask;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class SigningProcessController {

    private ConnectionHelper connectionHelper;
    /**
     * Shared with the SignatureView and the producer, with a capacity of 1024. The same instance
     * is reused across sessions and is only cleared.
     */
    private BlockingQueue<byte[]> sigPoints;
    private SignatureView signatureView;
    private SignaturePointConsumer signaturePointConsumer;
    /**
     * Carries points from the producer to the consumer, also with a capacity of 1024, and is
     * cleared rather than replaced on start and stop.
     */
    private BlockingQueue<byte[]> queue;
    private SignaturePointProducer signaturePointProducer;
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the controller, and that thread must have one.
     */
    private Handler handler = new Handler();
    private FragmentLoader fragmentLoader;

    public SigningProcessController(FragmentLoader fragmentLoader, ConnectionHelper connectionHelper) {
        this.connectionHelper = connectionHelper;

        this.sigPoints = new ArrayBlockingQueue<>(1024);
        this.queue = new ArrayBlockingQueue<>(1024);
        this.fragmentLoader = fragmentLoader;
    }

    /**
     * Must be called before startSigningProcess, which uses the view without a null check.
     */
    public void setSignatureView(SignatureView signatureView) {
        this.signatureView = signatureView;
    }

    public void startSigningProcess() {
        // Clearing first drops points left from an earlier session before the view and the new
        // workers see the queues.
        clearSigPoints();
        clearSigPointsQueue();

        signatureView.setSigPoints(sigPoints);
        connectionHelper.setWaitForSigning(true);

        // New worker instances are built on every start. Earlier ones are only interrupted by
        // stopSigningProcess.
        signaturePointConsumer = new SignaturePointConsumer(queue, connectionHelper);
        signaturePointProducer = new SignaturePointProducer(queue, sigPoints, connectionHelper);

        /***
         * Start producing points in new thread
         */
        signaturePointProducer.start();

        /***
         * Start consuming points in new thread
         */
        signaturePointConsumer.start();
    }

    /**
     * Each helper null-checks its field, so this can run before any start or twice in a row. The
     * queues are cleared before the workers are interrupted.
     */
    public void stopSigningProcess() {
        clearSigPoints();
        clearSigPointsQueue();
        initializeSignatureView();
        resetWaitForSigning();
        stopSignaturePointProducer();
        stopSignaturePointConsumer();
    }

    private void resetWaitForSigning() {
        if (connectionHelper != null) {
            connectionHelper.setWaitForSigning(false);
        }
    }

    private void stopSignaturePointConsumer() {
        if (signaturePointConsumer != null) {
            signaturePointConsumer.interrupt();
        }
    }

    private void stopSignaturePointProducer() {
        if (signaturePointProducer != null) {
            signaturePointProducer.interrupt();
        }
    }

    private void initializeSignatureView() {
        if (signatureView != null) {
            signatureView.fixed = false;
            signatureView.init();
        }
    }

    private void clearSigPointsQueue() {
        if (queue != null) {
            queue.clear();
        }
    }

    private void clearSigPoints() {
        if (sigPoints != null) {
            sigPoints.clear();
        }
    }

    private void updateUI(Integer signingType) {
        // Before the first capture screen, e.g. a cancel while the disclaimer shows, there is no
        // SignatureView yet.
        if (signatureView != null) {
            signatureView.fixed = false;
            signatureView.clearCanvas();
        }

        // 0 confirms and 1 cancels the signature; both return to the connection wait screen
        if (signingType == 0 || signingType == 1) {
            loadConnectionWaitFragment();
        }
    }

    /**
     * The screen changes immediately, while the CaptureMessageTask runs through a CustomRunnable
     * posted 350 ms later on the handler's thread.
     */
    public void sendMessage(Integer signingType, boolean sendToClient) {

        updateUI(signingType);

        CaptureMessageTask messageAsyncTask = new CaptureMessageTask(connectionHelper);
        CustomRunnable runnable = new CustomRunnable(signingType, sendToClient, messageAsyncTask);
        handler.postDelayed(runnable, 350);
    }

    /**
     * Message task for DisclaimerFragment
     * @param signingState
     * @param decisionTime
     */
    public void sendDisclaimerMessage(Integer signingState, Long decisionTime)  {
        DisclaimerMessageTask task = new DisclaimerMessageTask(connectionHelper, this.fragmentLoader);
        task.execute(signingState, decisionTime);
    }

    private void loadConnectionWaitFragment() {
        fragmentLoader.replaceFragment(
                SignCaptureActivity.FragmentTyp.CONNECTION_WAIT.getValue(),
                "hostName",
                connectionHelper.getHostName());
    }
}
