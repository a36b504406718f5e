/*
 * A NestedScrollView that reports each scroll offset change to one optional listener, passing
 * itself with the new and previous offsets. The listener sits in a public field that the setter or
 * any caller may replace at any time.
 */
package com.braviria.ryc.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import org.jetbrains.annotations.NotNull;

public class MyNestedScrollView extends NestedScrollView {
    public OnScrollListener scrollListener;

    public MyNestedScrollView(@NonNull @NotNull Context context) {
        super(context);
    }


    public MyNestedScrollView(@NonNull @NotNull Context context, @org.jetbrains.annotations.Nullable @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(@NonNull @NotNull Context context, @org.jetbrains.annotations.Nullable @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnScrollListener{
        void onScrolled(NestedScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    /**
     * Replaces any earlier listener; passing null turns reporting off.
     */
    public void setMyNestedOnScrollChanged(OnScrollListener nestedOnScrollListener) {
        this.scrollListener = nestedOnScrollListener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The parent runs first so its own scroll handling is done before the listener receives l
        // and t as the new X and Y offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener!=null)scrollListener.onScrolled(this,l,t,oldl,oldt);
    }
}
