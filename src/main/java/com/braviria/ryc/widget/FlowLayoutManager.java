package com.braviria.ryc.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays rows out left to right like words, starting a new line when the next one does not fit
 * (tag chips). It does not scroll: the tag lists are short. With autoMeasure the list wraps its
 * height to the lines it holds.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    public boolean autoMeasure;

    public FlowLayoutManager(Context context, boolean autoMeasure) {
        this.autoMeasure = autoMeasure;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return autoMeasure;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int right = getWidth() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int width = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int height = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            // A row that does not fit on this line starts the next one (unless it is first on it).
            if (left + width > right && left > getPaddingLeft()) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            left += width;
            lineHeight = Math.max(lineHeight, height);
        }
    }
}
