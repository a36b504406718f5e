/*
 * Shows a row of small dot views, one per page, with the dot at the current index in the selected
 * state. onFinishInflate inflates the row container and sets the dot size, and setMarkers rebuilds
 * every dot on each call. Dots can only be rendered after inflation has finished, because
 * container is assigned nowhere else.
 */
package com.braviria.ryc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.braviria.ryc.R;

import app.util.DensityUtils;

public class PagerMarkerView extends FrameLayout {
    public Context context;
    public LinearLayout container;

    public int markerWidth;
    public int markerHeight;

    public PagerMarkerView(Context context) {
        super(context);
        this.context = context;
    }

    public PagerMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public void setMarkers(int num, int current) {
        renderMarkers(num,current);
    }

    public void renderMarkers(int num, int current) {
        // Old dots are removed first, so each call leaves exactly num dots. A num of zero empties
        // the row, and a current index outside 0 to num-1 selects none.
        container.removeAllViews();
        for (int i=0; i<num; i++) {
            View view = new View(context);
            if (current == i) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(markerWidth,markerHeight);
            // Each dot gets the same margin on both sides, so adjacent dots are separated by twice
            // that margin.
            layoutParams.setMargins(DensityUtils.dp2px(context,6f),0,DensityUtils.dp2px(context,6f),0);
            view.setLayoutParams(layoutParams);
            view.setBackgroundResource(R.drawable.dot_marker_selector);
            container.addView(view);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Inflated with no parent and then added to this frame at the end of the method.
        View v = LayoutInflater.from(context).inflate(R.layout.pager_marker, null);
        container = v.findViewById(R.id.marker_content);

        markerWidth = DensityUtils.dp2px(context,6f);
        markerHeight = DensityUtils.dp2px(context,6f);
        addView(v);
    }
}
