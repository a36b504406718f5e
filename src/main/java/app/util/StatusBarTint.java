/*
 * Adds a colored view the height of the status bar at the top of an activity's decor view, so a
 * color can show behind a translucent status bar. The constructor decides once whether tinting
 * applies, from the theme's windowTranslucentStatus attribute or the window's
 * FLAG_TRANSLUCENT_STATUS, and only then creates tintView. setTintColor and setTintVisible do
 * nothing when tinting does not apply, since tintView is then never created.
 */
package app.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;

/**
 * 状态栏染色类
 */
public class StatusBarTint {
    /**
     * Set only in the constructor; every use of tintView checks it first, because tintView exists
     * only when this is true.
     */
    public boolean tintEnabled;
    public View tintView;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public StatusBarTint(Activity activity) {
        Window window = activity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            @SuppressLint("PrivateResource") TypedArray typedArray = activity
                    .obtainStyledAttributes(new int[]{android.R.attr.windowTranslucentStatus});
            try {
                tintEnabled = typedArray.getBoolean(0, false);
            } finally {
                typedArray.recycle();
            }

            // The window flag overrides a false theme attribute, so a flag added in code before
            // construction still enables tinting.
            if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
                tintEnabled = true;
            }
        }
        if (tintEnabled) {
            addTintView(activity, decorView);
        }
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    public final int getStatusBarHeight(Activity activity) {
        // Looks up the platform's own dimension by name; returns 0 when it is not found, which
        // gives a zero-height tint view.
        int result = 0;
        int resourceId = activity.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 设置状态栏染色颜色
     */
    public void setTintColor(@ColorInt int color) {
        if (tintEnabled) {
            tintView.setBackgroundColor(color);
        }
    }

    /**
     * 设置状态栏染色是否可见
     */
    public void setTintVisible(boolean visible) {
        if (tintEnabled) {
            tintView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 在最上层添加染色的view
     */
    public final void addTintView(Activity activity, ViewGroup decorView) {
        tintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        tintView.setLayoutParams(params);
        // Starts hidden with a fixed default color; a caller must call setTintVisible(true) to
        // show it, as setStatusBarColor2 does.
        tintView.setBackgroundColor(0x99000000);
        tintView.setVisibility(View.GONE);
        decorView.addView(tintView);
    }

}
