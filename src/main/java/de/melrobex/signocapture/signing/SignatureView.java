/*
 * Keeps the strokes in an offscreen bitmap made in onSizeChanged. onTouchEvent feeds every sample
 * through addPoint, which draws into that bitmap, and onDraw copies the bitmap to the screen.
 * lastPoint joins each sample to the one before it with a line. It is cleared on pen-up and by
 * clearCanvas, so the next stroke begins with a single dot.
 */
package de.melrobex.signocapture.signing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.BlockingQueue;

/**
 * Draws the strokes touched on it, thinner the faster the pen moves, and hands each new touch
 * point as a SignData through a SignaturePointsCollector into the queue given by setSigPoints.
 * While fixed is set, touches are ignored.
 */
public class SignatureView extends View {
    private static final float MAX_PEN_WIDTH = 8f;
    /**
     * With the width rule in addPoint, a speed of 0 draws 8 px wide, and any speed of 3 or more
     * draws 2 px.
     */
    private static final float MIN_PEN_WIDTH = 2f;
    /**
     * Pressure goes out as per mille of the full pressure.
     */
    private static final int PRESSURE_SCALE = 1000;

    public boolean fixed;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Canvas canvas;
    private DrawPoint lastPoint;
    private BlockingQueue<byte[]> sigPoints;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setSigPoints(BlockingQueue<byte[]> sigPoints) {
        this.sigPoints = sigPoints;
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    /**
     * Resets the pen and clears the pad.
     */
    public void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(MAX_PEN_WIDTH);
        // Before the first layout there is no bitmap yet, so this only resets lastPoint and
        // redraws.
        clearCanvas();
    }

    public void clearCanvas() {
        lastPoint = null;
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // A new, empty bitmap replaces the old one on each resize, so strokes drawn before the
            // resize are dropped.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (fixed) {
            // Not consuming the event means a rejected ACTION_DOWN gets no further events of that
            // gesture.
            return false;
        }
        // Samples batched into one MOVE are replayed first, oldest first, so fast strokes keep all
        // their points.
        for (int i = 0; i < event.getHistorySize(); i++) {
            addPoint(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalPressure(i),
                    event.getHistoricalEventTime(i));
        }
        addPoint(event.getX(), event.getY(), event.getPressure(), event.getEventTime());
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The up point is already drawn, so the reset only makes the next stroke start with a
            // dot.
            lastPoint = null;
        }
        invalidate();
        return true;
    }

    private void addPoint(float x, float y, float pressure, long time) {
        DrawPoint point = new DrawPoint(x, y, time);
        if (canvas != null) {
            if (lastPoint == null) {
                canvas.drawPoint(x, y, paint);
            } else {
                float velocity = point.velocityFrom(lastPoint);
                if (velocity >= 0) {
                    // Width = max(2, 8 / (1 + v)): v = 1 gives 4, v = 7 gives 1.14, which is
                    // raised to 2. A negative velocity keeps the previous width.
                    paint.setStrokeWidth(Math.max(MIN_PEN_WIDTH, MAX_PEN_WIDTH / (1 + velocity)));
                }
                canvas.drawLine(lastPoint.x, lastPoint.y, x, y, paint);
            }
        }
        lastPoint = point;

        // For example, a pressure of 0.5 becomes 500.
        int p = (int) (pressure * PRESSURE_SCALE);
        // Drawing happens regardless; only samples that EventPoint.isDifferentLastPoint accepts
        // are sent, and only once a queue is set.
        if (sigPoints != null && EventPoint.isDifferentLastPoint((int) x, (int) y, p, time)) {
            // The casts truncate: x = 123.7 becomes 123, and the long event time keeps only its
            // low 32 bits.
            SignData signData = new SignData((short) x, (short) y, (short) p, (int) time);
            new SignaturePointsCollector(sigPoints, signData).execute();
        }
    }
}
