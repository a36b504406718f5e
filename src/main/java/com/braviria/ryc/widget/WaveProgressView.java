/*
 * Paints a translucent fill whose top edge is a sine wave around a level set by progress, and
 * slides that wave sideways. setProgress clamps and stores the level. startWave runs an endless
 * linear animator whose 0 to 1 value becomes phase, redrawing on every tick. onDraw rebuilds one
 * closed path each frame, and the animator runs until the view is detached or startWave replaces
 * it.
 */
package com.braviria.ryc.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Water filled to progress percent of the height, its surface a sine wave that, once startWave
 * is called, moves sideways one wavelength per given duration. Two of them, started apart, make
 * the charging animation.
 */
public class WaveProgressView extends View {
    public int progress;
    public float phase;
    public ValueAnimator animator;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path path = new Path();

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(96, 0, 200, 120));
    }

    public void setProgress(int progress) {
        // Clamped to 0..100 so the level stays inside the view: 150 becomes 100, and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    public void startWave(int durationMs) {
        // Cancelling first leaves a single animator writing phase when startWave is called again.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) animator.cancel();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) return;
        // A height of 200 at progress 25 puts the mean line at 200 * 0.75 = 150 px from the top,
        // with the wave reaching 10 px to either side of it.
        float level = height * (1 - progress / 100f);
        float amplitude = height / 20f;
        path.reset();
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            // One wavelength spans the full width, and phase shifts the wave by that fraction of
            // it, so 0.25 moves it a quarter width.
            double angle = 2 * Math.PI * ((float) x / width + phase);
            path.lineTo(x, level + amplitude * (float) Math.sin(angle));
        }
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}
