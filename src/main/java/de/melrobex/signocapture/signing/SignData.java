/*
 * Holds one signature sample that is fixed at construction: short x, y and pressure and an int
 * timestamp, with setters private to the class.
 */
package de.melrobex.signocapture.signing;

public class SignData {
    /**
     * Because the type is short, each coordinate and the pressure take two bytes once encoded into
     * a point record.
     */
    private short x = 0;
    private short y = 0;
    private short p = 0;
    private int timestamp = 0;

    SignData(short x, short y, short p, int timestamp) {
        this.setX(x);
        this.setY(y);
        this.setP(p);
        this.setTimestamp(timestamp);
    }

    public short getP() {
        return p;
    }

    private void setP(short p) {
        this.p = p;
    }

    public short getX() {
        return x;
    }

    private void setX(short x) {
        this.x = x;
    }

    public short getY() {
        return y;
    }

    private void setY(short y) {
        this.y = y;
    }

    private void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
