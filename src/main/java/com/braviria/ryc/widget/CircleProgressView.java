/*
 * View drawing a ring progress indicator: onDraw fits the largest square into the padded area and
 * centres it. It then draws a grey full circle and, on top, a green arc sized by progress over
 * max.
 */
package com.braviria.ryc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: a grey track with a green arc from the top, clockwise, covering progress / max of it.
 */
public class CircleProgressView extends View {
    public int max = 100;
    public int progress;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF oval = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // 8 dp stroke, converted to pixels.
        paint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    // Values are kept within 0..max.
    public void setProgress(int progress) {
        // Clamped against the current max, so set max before progress.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by half the stroke keeps the stroke inside the square; e.g. a 200x100 content
        // area gives a 100 px square starting 50 px in.
        float half = paint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        oval.set(left + half, top + half, left + size - half, top + size - half);
        paint.setColor(Color.rgb(224, 224, 224));
        canvas.drawArc(oval, 0, 360, false, paint);
        if (max > 0 && progress > 0) {
            paint.setColor(Color.rgb(0, 200, 120));
            // -90 starts at 12 o'clock, and 25 of 100 sweeps 90 degrees clockwise; the max > 0
            // check above avoids dividing by zero.
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }
    }
}
