/*
 * Keeps the last touch event's x, y, pressure and time in static fields shared across all
 * instances, letting callers detect an exact repeat.
 */
package de.melrobex.signocapture.signing;

public class EventPoint {
    public static int getLastX() {
        return LastX;
    }

    public static int getLastY() {
        return LastY;
    }

    public static int getLastP() {
        return LastP;
    }

    public static long getLastT() {
        return LastT;
    }

    private static int LastX;
    private static int LastY;
    private static int LastP;
    private static long LastT;

    public EventPoint(int x, int y, int p, long t) {
        LastX = x;
        LastY = y;
        LastP = p;
        LastT = t;
    }

    /**
     * Returns false only when all four values match; otherwise it records the new values for the
     * next comparison.
     */
    public static boolean isDifferentLastPoint(int x, int y, int p, long t) {
        if (LastX == x && LastY == y && LastP == p && LastT == t) {
            return false;
        } else {
            LastX = x;
            LastY = y;
            LastP = p;
            LastT = t;
            return true;
        }
    }
}
