/*
 * Makes a ListView as tall as all its items, so it does not scroll within a height set by its
 * parent.
 */
package com.braviria.ryc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NoScrollListView extends ListView {
    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A large AT_MOST height lets ListView measure every item and report their summed height;
        // the width spec is kept.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(536870911, View.MeasureSpec.AT_MOST));
    }
}
