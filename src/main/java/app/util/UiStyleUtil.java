package app.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

public class UiStyleUtil {

    // style 1 加粗，0 常规；改的是 Tab 自带的 TabView 里的文字
    public static void setTabTypeface(TabLayout tabLayout, TabLayout.Tab tab, int style) {
        if (tab == null) return;
        for (int i = 0; i < tab.view.getChildCount(); i++) {
            if (tab.view.getChildAt(i) instanceof TextView) {
                ((TextView) tab.view.getChildAt(i)).setTypeface(Typeface.defaultFromStyle(style == 1 ? Typeface.BOLD : Typeface.NORMAL));
            }
        }
    }

    // 轮播图背景：由广告颜色渐变到白色；颜色无法解析时为白色
    public static Drawable createGradient(String colorHex) {
        int color = Color.WHITE;
        try {
            color = Color.parseColor(colorHex);
        } catch (IllegalArgumentException | NullPointerException | IndexOutOfBoundsException e) {
            // 保持白色
        }
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color, Color.WHITE});
    }
}
