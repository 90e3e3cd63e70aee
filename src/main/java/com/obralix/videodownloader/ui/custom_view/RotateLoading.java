/*
 * Start and stop only flip one flag and ask for a redraw. While the flag is set, onDraw schedules
 * the next frame after each draw, so the animation keeps itself going. After stop, the next onDraw
 * returns before drawing or scheduling, and the loop ends there.
 */
package com.obralix.videodownloader.ui.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obralix.videodownloader.pro.R;

/**
 * Loading spinner: an arc that turns while started. Nothing is drawn once stopped.
 */
public class RotateLoading extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float startAngle;
    private boolean started;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 3 dp, which is 6 px on a density-2 screen. onDraw insets the arc bounds by
        // the same width so the round caps stay inside the view.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(getResources().getColor(R.color.color_progress));
    }

    public void start() {
        started = true;
        invalidate();
    }

    public void stop() {
        started = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returning here, before postInvalidateOnAnimation, is what ends the frame loop once stop
        // has cleared the flag.
        if (!started) {
            return;
        }
        float inset = paint.getStrokeWidth();
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A 270-degree sweep leaves a quarter of the circle empty, so the turning start angle can
        // be seen.
        canvas.drawArc(arcBounds, startAngle, 270, false, paint);
        // Each frame turns the arc a little further and asks for the next frame.
        startAngle = (startAngle + 10) % 360;
        postInvalidateOnAnimation();
    }
}
