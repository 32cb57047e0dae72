package de.melrobex.signocapture;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import de.melrobex.signocapture.utility.DesktopClient;

import org.json.JSONObject;
import org.junit.Test;

public class SigningTest extends AppTestBase {
    @Test
    public void signs() throws Exception {
        startPaired();
        DesktopClient client = pair("3");
        client.send("START_SIGNATURE", "", "#0000FF");
        System.out.println(receive(client));
        await("capture", () -> activity.findViewById(R.id.signView) != null);
        View v = activity.findViewById(R.id.signView);
        System.out.println("size " + v.getWidth() + "x" + v.getHeight());
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 30, 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 60, 0));
        JSONObject sd = receive(client);
        System.out.println(sd);
        for (int[] p : client.points(sd)) System.out.println(java.util.Arrays.toString(p));
        click(R.id.sign);
        System.out.println(receive(client));
    }
}
