package com.braviria.ryc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An icon with a red dot for unread messages. The point mode says where the dot sits: 1 (the
 * default) on the view's top-right corner, 2 on the top-right corner of the icon inside the
 * padding.
 */
public class PointImageView extends AppCompatImageView {
    public boolean haveMessage;
    public int pointMode = 1;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PointImageView(Context context) {
        this(context, null);
    }

    public PointImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
    }

    public void setHaveMesage(boolean haveMessage) {
        this.haveMessage = haveMessage;
        invalidate();
    }

    public void setPointMode(int pointMode) {
        this.pointMode = pointMode;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!haveMessage) return;
        float radius = 4 * getResources().getDisplayMetrics().density;
        float right = pointMode == 2 ? getWidth() - getPaddingRight() : getWidth();
        float top = pointMode == 2 ? getPaddingTop() : 0;
        canvas.drawCircle(right - radius, top + radius, radius, paint);
    }
}
