/*
 * Custom LinearLayout that builds its own children in the constructor: five equal-weight text
 * tabs, each with a small round dot above the label, and a fixed-size circular scan button
 * inserted before the third tab. Tab taps go through OnItemClickListener and then selectItem,
 * which recolours label and dot. Scan taps go only to OnScanClickListener. Because of the scan
 * button, tab positions in tabs and TITLES differ from child positions in the layout.
 */
package com.braviria.ryc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * MainActivity's bottom bar, built in code: five tabs for the five pages (home, orders, events,
 * me, parking; index 0..4 as in the ViewPager) with the round scan button in the middle. A tap on a tab
 * asks the OnItemClickListener first; it switches the selection unless the listener returns false.
 */
public class BottomLayout extends LinearLayout {
    public static final String[] TITLES = {"首页", "订单", "活动", "我的", "停车"};
    /**
     * Used for the selected tab's text and dot, and for the scan button's fill.
     */
    public static final int SELECTED_COLOR = Color.rgb(0, 150, 255);
    public static final int NORMAL_COLOR = Color.rgb(136, 136, 136);

    public TextView[] tabs = new TextView[TITLES.length];
    /**
     * Holds -1 only until the constructor's selectItem(0) runs.
     */
    public int selectedIndex = -1;
    public OnItemClickListener itemClickListener;
    public OnScanClickListener scanClickListener;

    public BottomLayout(Context context) {
        this(context, null);
    }

    public BottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int dotSize = dp(6);
        for (int i = 0; i < TITLES.length; i++) {
            // Child order becomes tab0, tab1, scan, tab2, tab3, tab4, so tab index 2 is child
            // index 3.
            if (i == 2) addScanButton();
            final int index = i;
            TextView tab = new TextView(context);
            // The generated id is passed to the listener along with the tab index.
            tab.setId(View.generateViewId());
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setSize(dotSize, dotSize);
            // The dot is the top compound drawable, index 1, which selectItem casts back to
            // GradientDrawable to recolour.
            tab.setCompoundDrawablesWithIntrinsicBounds(null, dot, null, null);
            tab.setCompoundDrawablePadding(dp(4));
            tab.setPadding(0, dp(6), 0, dp(6));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, or a listener returning true, the tab is selected.
                    if (itemClickListener == null || itemClickListener.onItemClick(index, v.getId())) {
                        selectItem(index);
                    }
                }
            });
            tabs[i] = tab;
            // Width 0 with weight 1 splits the room left after the 48 dp scan button and its
            // margins equally among the five tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        selectItem(0);
    }

    public void addScanButton() {
        TextView scan = new TextView(getContext());
        scan.setText("扫码");
        scan.setTextColor(Color.WHITE);
        scan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        scan.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(SELECTED_COLOR);
        scan.setBackground(circle);
        scan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanClickListener != null) scanClickListener.onScanClick();
            }
        });
        LayoutParams lp = new LayoutParams(dp(48), dp(48));
        lp.leftMargin = dp(8);
        lp.rightMargin = dp(8);
        addView(scan, lp);
    }

    // Marks the tab as current; it does not call the listener.
    public void selectItem(int index) {
        selectedIndex = index;
        for (int i = 0; i < tabs.length; i++) {
            int color = i == index ? SELECTED_COLOR : NORMAL_COLOR;
            tabs[i].setSelected(i == index);
            tabs[i].setTextColor(color);
            ((GradientDrawable) tabs[i].getCompoundDrawables()[1]).setColor(color);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Overload taking OnScanClickListener, not View.OnClickListener; it sets the scan button's
     * listener, while the View version still sets one on the layout itself.
     */
    public void setOnClickListener(OnScanClickListener listener) {
        scanClickListener = listener;
    }

    public int dp(float value) {
        // Rounds to the nearest pixel: 6 dp at density 2.75 is 16.5, plus 0.5 gives 17.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnItemClickListener {
        // Returning false keeps the current tab.
        boolean onItemClick(int index, int id);
    }

    public interface OnScanClickListener {
        void onScanClick();
    }
}
