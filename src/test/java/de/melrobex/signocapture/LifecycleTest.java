/*
 * Drives the app's stop path the way Android would. The activity is destroyed, and the stop intent
 * it starts is handed to a SignCaptureService built here. The tests then check that the NSD
 * registration is gone, the port refuses connections and the signing producer and consumer threads
 * have ended. Commands reach the activity through the same local broadcast the service uses. Other
 * tests check the newer-protocol dialog and that the back key only moves the task to the back.
 */
package de.melrobex.signocapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.melrobex.signocapture.activities.SignCaptureActivity;
import de.melrobex.signocapture.activities.SignCaptureService;
import de.melrobex.signocapture.fragments.DialogInfo;
import de.melrobex.signocapture.signing.SignaturePointConsumer;
import de.melrobex.signocapture.signing.SignaturePointProducer;
import de.melrobex.signocapture.utility.CaptureLogger;
import de.melrobex.signocapture.utility.DesktopClient;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Jobs 12 to 14: stop, the newer-protocol dialog and the back key.
 */
public class LifecycleTest extends AppTestBase {

    /** Hands the app's next service intent to SignCaptureService, as Android would. */
    private ServiceController<SignCaptureService> handToService(String action) {
        Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
        // Skips started intents with other actions. An intent with the wanted action must exist;
        // otherwise getNextStartedService returns null and getAction throws NullPointerException.
        while (!intent.getAction().equals(action)) {
            intent = shadowOf(activity.getApplication()).getNextStartedService();
        }
        // Creates the service, then delivers the intent with start id 1.
        return Robolectric.buildService(SignCaptureService.class, intent).create().startCommand(0, 1);
    }

    /** Sends the activity a command as SignCaptureService broadcasts it. */
    private void command(String command) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(SignCaptureActivity.RECEIVE_COMMAND).putExtra("command", command));
        // The receiver runs on the main looper, so idling lets the command take effect before the
        // caller checks.
        idle(100);
    }

    private List<Thread> signingThreads() {
        // Finds the signing threads by type among all live threads of the JVM.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof SignaturePointProducer || t instanceof SignaturePointConsumer)
                .collect(Collectors.toList());
    }

    private ServiceController<SignCaptureService> stopAndAssertTornDown(int port) {
        // The snapshot is taken before the stop, because threads that have ended drop out of
        // getAllStackTraces.
        List<Thread> signing = signingThreads();
        controller.pause().stop().destroy();
        ServiceController<SignCaptureService> service = handToService("STOPPFOREGROUND_ACTION");
        await("the NSD registration to end", () -> registration() == null);
        // ConnectException means nothing listens on the old port any more.
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port));
        await("the signing threads to end", () -> signing.stream().noneMatch(Thread::isAlive));
        return service;
    }

    @Test
    public void stopOnWaitScreenCancelsTheSignatureThenTearsDown() throws Exception {
        startPaired();
        int port = port();
        DesktopClient client = pair("3");
        stopAndAssertTornDown(port);
        // The client can still read the CANCEL_SIGNATURE it was sent during teardown.
        expect(client, "CANCEL_SIGNATURE");
    }

    @Test
    public void stopOnCaptureScreenTearsDownAtOnce() throws Exception {
        startPaired();
        int port = port();
        DesktopClient client = pair("3");
        client.send("START_SIGNATURE", "", null);
        expect(client, "SIGNATURE_STARTED");
        // Waits for at least two threads: the producer and the consumer started by
        // START_SIGNATURE.
        await("the signing threads", () -> signingThreads().size() >= 2);
        stopAndAssertTornDown(port);
        // On the capture screen no cancel is sent, so the next read fails.
        assertThrows(IOException.class, () -> receive(client));
    }

    @Test
    public void stoppedServiceNotifiesNoMore() throws Exception {
        startPaired();
        ServiceController<SignCaptureService> service = stopAndAssertTornDown(port());
        service.destroy();
        // Waits 1.5 s of real time before checking that the destroyed service posted no foreground
        // notification.
        Thread.sleep(1500);
        assertNull(shadowOf(service.get()).getLastForegroundNotification());
    }

    @Test
    public void stopInDebugModeTearsDown() throws Exception {
        startPaired();
        int port = port();
        CaptureLogger.DebugModus = true;
        try {
            stopAndAssertTornDown(port);
        } finally {
            // Restores the static flag so later tests in the same JVM run with it off.
            CaptureLogger.DebugModus = false;
        }
    }

    @Test
    public void startAfterStopOpensOneServerThatTheStopRequestTearsDown() throws Exception {
        startPaired();
        port();
        command("stop");
        // After the stop command the NSD registration is gone at once.
        assertNull(registration());
        command("start");
        int port = port();
        command("start");
        // A second start command keeps the same port, so only one server exists.
        assertEquals(port, port());
        stopAndAssertTornDown(port);
    }

    @Test
    public void serviceStartRequestOpensNoSecondServer() throws Exception {
        startPaired();
        int port = port();
        // A start intent that reaches the service while the server already runs.
        handToService("STARTFOREGROUND_ACTION");
        idle(100);
        assertEquals(port, port());
        pair("3");
    }

    @Test
    public void newerProtocolDialogShowsItsTextAndOkClosesIt() {
        start();
        activity.needNewerProtocolVersion();
        idle(10);
        // The activity shows the dialog under the tag "myDialog".
        DialogInfo dialog = (DialogInfo) activity.getSupportFragmentManager().findFragmentByTag("myDialog");
        View view = dialog.getView();
        assertEquals(activity.getString(R.string.needNewerProtocolVersionTitle), ((TextView) view.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(activity.getString(R.string.needNewerProtocolVersionMessage), ((TextView) view.findViewById(R.id.tvMessage)).getText().toString());
        TextView ok = view.findViewById(R.id.ok);
        assertEquals("OK", ok.getText().toString());
        assertTrue(ok.performClick());
        idle(10);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void backKeyMovesTheAppToTheBackgroundAndTheConnectionStays() throws Exception {
        startPaired();
        DesktopClient client = pair("3");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // The back key moves the task to the back instead of finishing the activity, so the
        // connection stays open.
        assertFalse(activity.isFinishing());
        assertAnswered(client);
    }
}
