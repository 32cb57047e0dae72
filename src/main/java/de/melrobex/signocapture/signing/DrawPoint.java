/*
 * A touch sample with coordinates and a time, from which the speed between two samples is
 * computed.
 */
package de.melrobex.signocapture.signing;

public class DrawPoint {
    public final float x;
    public final float y;
    public final long time;

    DrawPoint(float x, float y, long time) {
        this.x = x;
        this.y = y;
        this.time = time;
    }

    private float distanceTo(DrawPoint oldPoint) {
        return (float) Math.sqrt(Math.pow(this.x - oldPoint.x, 2) + Math.pow(this.y - oldPoint.y, 2));
    }

    public float velocityFrom(DrawPoint start) {
        float distance = this.distanceTo(start);
        long time = this.time - start.time;

        // Returns -1 when the points coincide or share a time, so there is no zero divisor; (3,4)
        // reached 10 units after (0,0) gives 5/10 = 0.5.
        if (distance == 0 || time == 0) {
            return -1;
        } else {
            return distance / time;
        }
    }
}
