/*
 * Makes a GridView as tall as all its rows and ignores the height limit offered by its parent.
 */
package com.braviria.ryc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class NoScrollGridView extends GridView {
    // 以最大高度测量，使所有行都显示出来
    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's height spec with a large AT_MOST bound so the grid takes its full
        // content height; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST));
    }
}
