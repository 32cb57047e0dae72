/*
 * Checks first and later starts of the app under Robolectric. The splash gives way to a privacy
 * statement loaded from a language-specific asset. The activity asks for a foreground service
 * whose notification is read through shadows, and confirming or dismissing the statement decides
 * whether later starts skip it. It also checks the pairing code's alphabet, that the code survives
 * a restart, and that a fresh code replaces it and still pairs.
 */
package de.melrobex.signocapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.webkit.WebView;

import de.melrobex.signocapture.activities.SignCaptureActivity;
import de.melrobex.signocapture.activities.SignCaptureService;
import de.melrobex.signocapture.fragments.PrivacyStatementFragment;
import de.melrobex.signocapture.fragments.SplashFragment;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Jobs 1 to 3: start, privacy statement and pairing screen.
 */
public class StartTest extends AppTestBase {

    /**
     * The WebView shadow records the last URL passed to it, which is what these tests compare.
     */
    private String privacyStatementUrl() {
        WebView page = activity.findViewById(R.id.privacyStatementText);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void startShowsSplashThenPrivacyStatementAndServiceNotifies() throws Exception {
        // The activity is built here rather than through start so the splash can be seen before
        // any idling.
        controller = Robolectric.buildActivity(SignCaptureActivity.class).setup();
        activity = controller.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof SplashFragment);
        idle(600);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof PrivacyStatementFragment);
        assertEquals("file:///android_asset/privacy_statement_en/privacy_statement.html", privacyStatementUrl());
        // open throws IOException if the asset named by the URL does not exist.
        activity.getAssets().open("privacy_statement_en/privacy_statement.html").close();

        // Robolectric records the service request instead of running it, so the test builds the
        // service from that intent and calls onStartCommand itself.
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals("STARTFOREGROUND_ACTION", start.getAction());
        SignCaptureService service = Robolectric.buildService(SignCaptureService.class, start).create().startCommand(0, 1).get();
        await("the notification", () -> shadowOf(service).getLastForegroundNotification() != null);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(activity.getString(R.string.app_is_running), shadowOf(notification).getContentTitle());
    }

    @Test
    public void serviceRestartedWithoutIntentStillNotifies() throws Exception {
        SignCaptureService service = Robolectric.buildService(SignCaptureService.class).create().get();
        // A null intent is what a START_STICKY service gets when the system restarts it; the
        // service must still return START_STICKY and post its notification.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        await("the notification", () -> shadowOf(service).getLastForegroundNotification() != null);
    }

    @Test
    public void privacyStatementFollowsTheSystemLanguage() throws Exception {
        Locale system = Locale.getDefault();
        // The default locale is restored in finally so later tests keep the system language.
        Locale.setDefault(Locale.GERMANY);
        try {
            start();
            assertEquals("file:///android_asset/privacy_statement_de/privacy_statement.html", privacyStatementUrl());
            activity.getAssets().open("privacy_statement_de/privacy_statement.html").close();
        } finally {
            Locale.setDefault(system);
        }
    }

    @Test
    public void confirmOpensPairingScreenAndLaterStartsSkipTheStatement() {
        startPaired();
        String pairingCode = pairingCode();
        // [A-NP-Z1-9] leaves out O and 0, giving 25 letters and 9 digits, 34 symbols in all, for
        // each of the six places.
        assertTrue(pairingCode, pairingCode.matches("[A-NP-Z1-9]{6}"));
        restart();
        // The statement view is absent after the restart, so the earlier confirm was stored.
        assertNull(activity.findViewById(R.id.privacyStatementText));
        assertEquals(pairingCode, pairingCode());
    }

    @Test
    public void dismissClosesTheAppAndStoresNothing() {
        start();
        click(R.id.privacyStatementDismiss);
        assertTrue(activity.isFinishing());
        restart();
        // The statement shows again after the restart, so the dismiss stored no consent.
        assertEquals("file:///android_asset/privacy_statement_en/privacy_statement.html", privacyStatementUrl());
    }

    @Test
    public void newCodeButtonShowsAndStoresAFreshCodeThatPairs() throws Exception {
        startPaired();
        String old = pairingCode();
        click(R.id.newPairingCode);
        String fresh = pairingCode();
        assertNotEquals(old, fresh);
        assertTrue(fresh, fresh.matches("[A-NP-Z1-9]{6}"));
        restart();
        assertEquals(fresh, pairingCode());
        // The pairing runs against the restarted app, whose stored code is now the fresh one.
        pair("3");
    }
}
