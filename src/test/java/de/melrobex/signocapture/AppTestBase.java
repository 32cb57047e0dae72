package de.melrobex.signocapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import de.melrobex.signocapture.activities.SignCaptureActivity;
import de.melrobex.signocapture.utility.DesktopClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as Android does: SignCaptureActivity built by Robolectric, the main looper advanced
 * as real time passes, and DesktopClient playing the desktop program over a real socket.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<SignCaptureActivity> controller;
    protected SignCaptureActivity activity;
    private final List<DesktopClient> clients = new ArrayList<>();
    /**
     * A cached pool gives each blocking client call its own thread.
     */
    private final ExecutorService reader = Executors.newCachedThreadPool();

    /** Launches the activity and lets the splash screen pass. */
    protected SignCaptureActivity start() {
        controller = Robolectric.buildActivity(SignCaptureActivity.class).setup();
        activity = controller.get();
        // Only looper time passes here, not real time.
        idle(600);
        return activity;
    }

    /** Closes the app's connection, destroys the activity and launches it again. */
    protected SignCaptureActivity restart() {
        activity.tearDownAndGoBackGround();
        controller.pause().stop().destroy();
        return start();
    }

    /** Launches the app with the privacy statement confirmed, on the pairing screen. */
    protected SignCaptureActivity startPaired() {
        start();
        click(R.id.privacyStatementConfirm);
        return activity;
    }

    @After
    public void stopApp() throws Exception {
        for (DesktopClient client : clients) {
            client.close();
        }
        if (activity != null) {
            activity.tearDownAndGoBackGround();
        }
        // shutdownNow interrupts client calls that are still blocked.
        reader.shutdownNow();
    }

    protected void idle(long millis) {
        // idleFor advances the looper's clock and runs the tasks that come due, without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper in steps while real time passes, until the condition holds. */
    protected void await(String what, BooleanSupplier condition) {
        // The limit is 15 s of real time. Each round gives 20 ms of looper time and 20 ms of
        // sleep.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            idle(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs a blocking client call on another thread while the main looper keeps running. */
    protected <T> T call(Callable<T> blocking) throws Exception {
        // The call runs on a pool thread while this thread keeps the main looper running.
        Future<T> result = reader.submit(blocking);
        await("the client", result::isDone);
        try {
            return result.get();
        } catch (ExecutionException e) {
            // The client's own exception is rethrown, so callers can assertThrows its type, for
            // example IOException.
            throw (Exception) e.getCause();
        }
    }

    /** The app's NSD registration of its server, or null while there is none. */
    protected NsdManager.RegistrationListener registration() {
        // This must match the app's registered name and type for the shadow lookup to find it.
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName(Build.MODEL);
        service.setServiceType("_signcap2._tcp.");
        return shadowOf(activity.getSystemService(NsdManager.class)).getRegistrationListener(service);
    }

    protected int port() {
        // Waits up to 15 s for the registration.
        await("the NSD registration", () -> registration() != null);
        return shadowOf(activity.getSystemService(NsdManager.class)).getRegisteredServiceInfo(registration()).getPort();
    }

    protected String pairingCode() {
        return text(R.id.idEnd);
    }

    protected DesktopClient connect(String pairingCode, String protocolVersion) throws Exception {
        // The server is reached over loopback on the announced port.
        DesktopClient client = new DesktopClient("127.0.0.1", port(), Build.MODEL, pairingCode, protocolVersion);
        clients.add(client);
        return client;
    }

    /** Connects and pairs with the shown code; the wait screen then shows. */
    protected DesktopClient pair(String protocolVersion) throws Exception {
        DesktopClient client = connect(pairingCode(), protocolVersion);
        // "3" is the reply to a successful pairing check. ConnectionTest expects "0" for a refusal
        // and "-1" for a busy device.
        assertEquals("3", call(client::pair));
        // Only the wait screen has the hostName view.
        await("the wait screen", () -> activity.findViewById(R.id.hostName) != null);
        return client;
    }

    protected JSONObject receive(DesktopClient client) throws Exception {
        return call(client::receive);
    }

    protected void expect(DesktopClient client, String cmd) throws Exception {
        assertEquals(cmd, receive(client).getString("cmd"));
    }

    /** The next reply the client gets is the one to its GET_DEVICE_INFOS: the connection stands. */
    protected void assertAnswered(DesktopClient client) throws Exception {
        // Any message still unread would make this check fail, because the reply must be the next
        // one.
        client.send("GET_DEVICE_INFOS", "", null);
        expect(client, "GET_DEVICE_INFOS");
    }

    protected void click(int id) {
        // Screens change through the looper, so the view may take some rounds to appear.
        await("view " + id, () -> activity.findViewById(id) != null);
        View view = activity.findViewById(id);
        // performClick returns true only when a click listener ran.
        assertTrue(view.performClick());
    }

    protected String text(int id) {
        await("view " + id, () -> activity.findViewById(id) != null);
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
