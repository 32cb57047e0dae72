/*
 * run reads standard input on a daemon thread into a queue, so the test thread stays free to drive
 * the main looper. Each pass of the loop runs the looper for 50 ms, ends if the activity is
 * finishing, prints the NSD registration once, then handles at most one command. runLooper is the
 * only place where time advances and where started-service intents reach SignCaptureService, so
 * swipe and quit go through it. The activity and the service controller are fields shared by these
 * steps, and quit tears both down.
 */
package de.melrobex.signocapture;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.melrobex.signocapture.activities.SignCaptureActivity;
import de.melrobex.signocapture.activities.SignCaptureService;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Runs the app in Robolectric until told to quit, doing Android's part and no more: it launches
 * SignCaptureActivity, hands each service intent the app starts to SignCaptureService, runs the
 * main looper in real time, prints the NSD registration, and reads from standard input:
 * tap ID, swipe X1 Y1 X2 Y2, back, screencap FILE, dump, quit. It also ends when the app finishes its activity.
 * Started by the README's run command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    private SignCaptureActivity activity;
    /**
     * Built from the first started-service intent and reused after that; it stays null until the
     * app starts a service.
     */
    private ServiceController<SignCaptureService> service;
    /**
     * Gives each startCommand a fresh start id: 1, 2, 3 and so on.
     */
    private int startId;

    public static void main(String[] args) {
        // JUnitCore runs the run test inside Robolectric's sandbox; the process exits 0 if it
        // passes and 1 if it fails.
        System.exit(JUnitCore.runClasses(AppRunner.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread input = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.put(line.trim());
                }
                // End of input turns into quit, so closing standard input stops the runner.
                lines.put("quit");
            } catch (Exception e) {
                // A read failure also ends the run. add never blocks on this unbounded queue and,
                // unlike put, declares no InterruptedException.
                lines.add("quit");
            }
        });
        // As a daemon, a thread still blocked in readLine does not keep the JVM alive.
        input.setDaemon(true);
        input.start();

        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<SignCaptureActivity> controller = Robolectric.buildActivity(SignCaptureActivity.class).setup();
        activity = controller.get();
        // This info serves only as the key to ask the shadow NsdManager for a listener registered
        // under this name and type.
        NsdServiceInfo announced = new NsdServiceInfo();
        announced.setServiceName(Build.MODEL);
        announced.setServiceType("_signcap2._tcp.");
        NsdManager nsd = activity.getSystemService(NsdManager.class);
        boolean printed = false;
        System.out.println("app started; commands: tap ID, swipe X1 Y1 X2 Y2, back, screencap FILE, dump, quit");
        while (true) {
            runLooper(50);
            // Checked after the looper has run, so a finish triggered by a tapped button ends the
            // loop on the same pass.
            if (activity.isFinishing()) {
                quit(controller, "app finished");
                return;
            }
            NsdManager.RegistrationListener listener = shadowOf(nsd).getRegistrationListener(announced);
            if (!printed && listener != null) {
                NsdServiceInfo info = shadowOf(nsd).getRegisteredServiceInfo(listener);
                System.out.println("NSD registered: " + info.getServiceName() + " " + info.getServiceType() + " port " + info.getPort());
                printed = true;
            }
            // poll never blocks, so with no input the loop keeps running the looper at about 50 ms
            // per pass.
            String line = lines.poll();
            if (line == null || line.isEmpty()) {
                continue;
            }
            // Runs of whitespace count as one gap: "swipe 10 20  30 40" splits into five words.
            String[] word = line.split("\\s+");
            try {
                if (word[0].equals("quit")) {
                    quit(controller, "quit");
                    return;
                }
                command(word);
            } catch (Exception e) {
                System.out.println("failed: " + e);
            }
        }
    }

    /** Does Android's part when the activity ends: destroys it, hands its stop request on, destroys the service. */
    private void quit(ActivityController<SignCaptureActivity> controller, String message) throws InterruptedException {
        controller.pause().stop().destroy();
        // Gives the intents started by the destroyed activity a second to reach startCommand
        // before the service is destroyed.
        runLooper(1000);
        if (service != null) {
            service.destroy();
        }
        System.out.println(message);
    }

    private void command(String[] word) throws Exception {
        switch (word[0]) {
            case "tap":
                // Looks up the R.id field by name, so "tap signView" finds R.id.signView.
                View view = activity.findViewById(R.id.class.getField(word[1]).getInt(null));
                // performClick is true only when a click listener ran, so a shown view without a
                // listener also reports as not tapped.
                System.out.println(view != null && view.isShown() && view.performClick() ? "tapped " + word[1] : "no shown view " + word[1]);
                break;
            case "swipe":
                swipe(Float.parseFloat(word[1]), Float.parseFloat(word[2]), Float.parseFloat(word[3]), Float.parseFloat(word[4]));
                break;
            case "back":
                // Down then up, as a real key press delivers it.
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                System.out.println("moved to back: " + shadowOf(activity).isTaskMovedToBack());
                break;
            case "screencap":
                View screen = activity.getWindow().getDecorView();
                // createBitmap throws if the decor view has not been laid out yet (width or height
                // 0); the loop prints that as a failure.
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(word[1])) {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("wrote " + word[1]);
                break;
            case "dump":
                dump(activity.getWindow().getDecorView());
                break;
            default:
                System.out.println("unknown command " + word[0]);
        }
    }

    /** Runs the main looper while the time passes, and hands started services on. */
    private void runLooper(long millis) throws InterruptedException {
        // Works in 10 ms steps: 50 gives 5 steps, and 15 rounds up to 2.
        for (long waited = 0; waited < millis; waited += 10) {
            Thread.sleep(10);
            // The looper clock advances by the same 10 ms that really passed, so the app's timers
            // stay in step with real sockets and threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // At most one intent is taken per step; any further queued ones are taken on later
            // steps.
            Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
            if (intent != null) {
                if (service == null) {
                    service = Robolectric.buildService(SignCaptureService.class, intent).create();
                }
                // withIntent sets the intent that this startCommand receives.
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
    }

    /** A stroke through the screen's own touch dispatch: down, ten moves, up, 10 ms apart. */
    private void swipe(float x1, float y1, float x2, float y2) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            // Step 0 is DOWN, steps 1 to 10 are MOVEs, and step 11 is UP.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // f runs 0, 0.1 … 1.0 and stays 1.0 for UP. From x 0 to 100 this gives down at 0,
            // moves at 10 to 100, and up at 100.
            float f = Math.min(step, 10) / 10f;
            // All events share the down time, so they form one gesture; metaState is 0.
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0);
            activity.dispatchTouchEvent(event);
            event.recycle();
            // The looper clock moves 10 ms between events, so the view sees a nonzero time between
            // samples.
            runLooper(10);
        }
        System.out.println("swiped");
    }

    private void dump(View view) {
        if (view instanceof TextView && view.isShown()) {
            // Views without an id print as "-".
            String id = view.getId() == View.NO_ID ? "-" : activity.getResources().getResourceEntryName(view.getId());
            System.out.println(id + ": " + ((TextView) view).getText());
        }
        // Walks depth-first, so text prints in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
