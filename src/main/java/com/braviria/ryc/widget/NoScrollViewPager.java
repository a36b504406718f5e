/*
 * A ViewPager whose swipe paging stays off until setScroll(true) turns it on; pages can still be
 * changed from code at any time.
 */
package com.braviria.ryc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
    public boolean scrollEnabled;//是否允许左右滑动

    public NoScrollViewPager(@NonNull Context context) {
        super(context);
    }

    public NoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // scrollEnabled starts false. While it is false the parent methods are skipped, so no
        // touch is intercepted or consumed and events go on to the page views.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // The one-argument form jumps to the page without animation; the two-argument form keeps
        // the caller's choice.
        super.setCurrentItem(item, false);
    }

    public void setScroll(boolean scroll) {
        this.scrollEnabled = scroll;
    }
}
