/*
 * Drives the capture screen end to end against a DesktopClient socket client. Each test pairs at a
 * protocol version and sends START_SIGNATURE with an optional disclaimer and pen colour. It then
 * either injects touch events through the activity or sends client commands, and checks both the
 * replies the client reads and what the pad draws. The helpers chain: capturing opens a paired
 * session on the capture screen, stroke draws STROKE and returns the expected records,
 * receivePoints gathers SIGN_DATA batches, and padPixel renders the pad to read one pixel.
 */
package de.melrobex.signocapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import de.melrobex.signocapture.utility.DesktopClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 8 to 11: capture, disclaimer, the capture buttons and the client's commands.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SigningTest extends AppTestBase {
    /** Forty points: one batch of them makes a SIGN_DATA longer than one 510-byte write. */
    private static final int[][] STROKE = new int[40][];

    static {
        // Point i lies at (40 + 2i, 60 + i), so x runs 40 to 118 and y 60 to 99, and no two points
        // coincide; an exact repeat would be dropped, as exactRepeatOfATouchPointIsSentOnce shows.
        for (int i = 0; i < STROKE.length; i++) {
            STROKE[i] = new int[]{40 + 2 * i, 60 + i};
        }
    }

    /**
     * The empty disclaimer makes the app answer SIGNATURE_STARTED at once. A null penColor sends
     * no penColor key, and versionOneClientGetsPointsEncryptedForItsVersionInTheDefaultColour
     * expects black in that case.
     */
    private DesktopClient capturing(String protocolVersion, String penColor) throws Exception {
        startPaired();
        DesktopClient client = pair(protocolVersion);
        client.send("START_SIGNATURE", "", penColor);
        expect(client, "SIGNATURE_STARTED");
        await("the capture screen", () -> activity.findViewById(R.id.signView) != null);
        return client;
    }

    /** Draws STROKE through the screen's touch dispatch; returns the records it must give. */
    private List<int[]> stroke() {
        // The wait is repeated here because some tests reach capture through the disclaimer rather
        // than through capturing.
        await("the capture screen", () -> activity.findViewById(R.id.signView) != null);
        long down = SystemClock.uptimeMillis();
        List<int[]> drawn = new ArrayList<>();
        for (int i = 0; i < STROKE.length; i++) {
            // Index 0 is ACTION_DOWN, index 39 ACTION_UP and the 38 between ACTION_MOVE, so the
            // stroke is one gesture sharing the same down time.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == STROKE.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100 * i, action, STROKE[i][0], STROKE[i][1], 0));
            // Each expected record is x, y, a fixed pressure of 1000 and the event time cast to
            // int; point 3, for example, carries time down + 300.
            drawn.add(new int[]{STROKE[i][0], STROKE[i][1], 1000, (int) (down + 100 * i)});
        }
        return drawn;
    }

    /**
     * Loops until at least count points have arrived, so one batch or several may be read. A batch
     * that overshoots count is kept whole, so the list can be longer than count.
     */
    private List<int[]> receivePoints(DesktopClient client, int count) throws Exception {
        List<int[]> points = new ArrayList<>();
        while (points.size() < count) {
            JSONObject signData = receive(client);
            assertEquals("SIGN_DATA", signData.getString("cmd"));
            List<int[]> batch = client.points(signData);
            // Each record takes ten bytes (three shorts and an int, as DesktopClient.points
            // decodes them), so 40 points need a signInfoSize of 400. receive reads up to the 0x02
            // marker, so a reply split over several writes still arrives whole.
            assertEquals(batch.size() * 10, signData.getInt("signInfoSize"));
            points.addAll(batch);
        }
        return points;
    }

    /** Draws STROKE; the client gets exactly its points, and the pad shows it in that colour. */
    private void assertStrokeArrives(DesktopClient client, int colour) throws Exception {
        List<int[]> drawn = stroke();
        // deepToString is used because int arrays compare by identity. Order and every field,
        // timestamps included, must match exactly.
        assertEquals(Arrays.deepToString(drawn.toArray()), Arrays.deepToString(receivePoints(client, STROKE.length).toArray()));
        assertEquals(colour, padPixel());
    }

    private int padPixel() {
        idle(50);
        View pad = activity.findViewById(R.id.signView);
        Bitmap bitmap = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
        pad.draw(new Canvas(bitmap));
        // STROKE[20] is (80, 80), a point on the drawn line, so this reads the pen colour after a
        // stroke and the background after a clear.
        return bitmap.getPixel(STROKE[20][0], STROKE[20][1]);
    }

    private void awaitWaitScreen() {
        await("the wait screen", () -> activity.findViewById(R.id.hostName) != null);
    }

    @Test
    public void startSignatureCapturesInPenColourAndSendsThePoints() throws Exception {
        // #0000FF parses to the same opaque value as Color.BLUE, which is 0xFF0000FF.
        DesktopClient client = capturing("3", "#0000FF");
        assertStrokeArrives(client, Color.BLUE);
    }

    @Test
    public void exactRepeatOfATouchPointIsSentOnce() throws Exception {
        DesktopClient client = capturing("3", "#0000FF");
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, 60, 0));
        // This MOVE has the same position and time as the DOWN, so it is an exact repeat. The UP
        // differs only in time (100 later), so two records are expected.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, 40, 60, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 40, 60, 0));
        List<int[]> points = receivePoints(client, 2);
        assertEquals(Arrays.deepToString(new int[][]{{40, 60, 1000, (int) down}, {40, 60, 1000, (int) (down + 100)}}),
                Arrays.deepToString(points.toArray()));
    }

    @Test
    public void versionOneClientGetsPointsEncryptedForItsVersionInTheDefaultColour() throws Exception {
        // With no protocolVersion the app takes version 1, and DesktopClient decrypts with "1". No
        // penColor leaves the default black.
        DesktopClient client = capturing(null, null);
        assertStrokeArrives(client, Color.BLACK);
    }

    @Test
    public void disclaimerShowsTextAndConfirmStartsCapture() throws Exception {
        startPaired();
        DesktopClient client = pair("3");
        client.send("START_SIGNATURE", "I agree to the terms.", "#0000FF");
        // A non-empty disclaimer is shown first, and SIGNATURE_STARTED is expected only after the
        // confirm click.
        assertEquals("I agree to the terms.", text(R.id.disclaimerText));
        click(R.id.disclaimerConfirm);
        expect(client, "SIGNATURE_STARTED");
        assertStrokeArrives(client, Color.BLUE);
    }

    @Test
    public void disclaimerDismissCancelsAndReturnsToWaitScreen() throws Exception {
        startPaired();
        DesktopClient client = pair("3");
        client.send("START_SIGNATURE", "I agree to the terms.", null);
        click(R.id.disclaimerDismiss);
        // The dismiss is reported as CANCEL_SIGNATURE, and capture never starts.
        expect(client, "CANCEL_SIGNATURE");
        awaitWaitScreen();
    }

    @Test
    public void signAndCloseButtonsReportAndReturnToWaitScreen() throws Exception {
        DesktopClient client = capturing("3", "#0000FF");
        click(R.id.sign);
        expect(client, "CONFIRM_SIGNATURE");
        awaitWaitScreen();
        // A second START_SIGNATURE on the same connection shows the session stays usable after a
        // confirm.
        client.send("START_SIGNATURE", "", null);
        expect(client, "SIGNATURE_STARTED");
        click(R.id.close);
        expect(client, "CANCEL_SIGNATURE");
        awaitWaitScreen();
    }

    @Test
    public void refreshButtonReportsRetryAndClearsThePad() throws Exception {
        DesktopClient client = capturing("3", "#0000FF");
        stroke();
        // The points are drained so the next reply read is RETRY_SIGNATURE rather than a queued
        // SIGN_DATA.
        receivePoints(client, STROKE.length);
        assertEquals(Color.BLUE, padPixel());
        click(R.id.refresh);
        expect(client, "RETRY_SIGNATURE");
        assertEquals(Color.WHITE, padPixel());
        // Refresh clears the pad but stays on the capture screen, unlike sign and close.
        assertNotNull(activity.findViewById(R.id.signView));
    }

    @Test
    public void clientConfirmIsEchoedFromVersionTwo() throws Exception {
        DesktopClient client = capturing("2", "#0000FF");
        // From version 2 on, the client's own confirm is echoed back before the wait screen
        // returns.
        client.send("CONFIRM_SIGNATURE", "", null);
        expect(client, "CONFIRM_SIGNATURE");
        awaitWaitScreen();
    }

    @Test
    public void clientConfirmIsNotEchoedToVersionOne() throws Exception {
        DesktopClient client = capturing(null, "#0000FF");
        client.send("CONFIRM_SIGNATURE", "", null);
        // The wait screen is awaited before checking the client, so the confirm has been handled
        // by the time assertAnswered runs.
        awaitWaitScreen();
        assertAnswered(client);
    }

    @Test
    public void clientCancelAndRetryAreRoutedToCloseAndRefresh() throws Exception {
        DesktopClient client = capturing("3", "#0000FF");
        stroke();
        receivePoints(client, STROKE.length);
        // A client RETRY gets the same reply and clearing as the refresh button.
        client.send("RETRY_SIGNATURE", "", null);
        expect(client, "RETRY_SIGNATURE");
        assertEquals(Color.WHITE, padPixel());
        client.send("CANCEL_SIGNATURE", "", null);
        expect(client, "CANCEL_SIGNATURE");
        awaitWaitScreen();
    }

    @Test
    public void clientCancelWhileDisclaimerShowsReturnsToWaitScreen() throws Exception {
        startPaired();
        DesktopClient client = pair("3");
        client.send("START_SIGNATURE", "I agree to the terms.", null);
        // The result is unused; the call only makes sure the disclaimer is showing before the
        // cancel goes out.
        text(R.id.disclaimerText);
        client.send("CANCEL_SIGNATURE", "", null);
        expect(client, "CANCEL_SIGNATURE");
        awaitWaitScreen();
    }
}
