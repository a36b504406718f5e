/*
 * Static helpers that make the status bar transparent or colored and switch its icons to dark,
 * choosing between the platform light-status-bar flag, vendor window flags reached through
 * reflection, and a gray background as fallback. setStatusBarDarkMode is the main entry: it first
 * makes the bar translucent, then, only when dark is requested, applies the platform flag on API
 * 23+ and one vendor path chosen by RomUtils. Below Lollipop the code falls back to translucent
 * flags and a StatusBarTint view. initStatusBar is a separate path that hands the same work to the
 * ImmersionBar library.
 */
package app.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.braviria.ryc.base.BaseActivity;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * 修改状态栏图标颜色,适配4.4和5.0以上版本
     */
    public static void setStatusBarDarkMode(Activity mContext, boolean dark) {

        // Runs even when dark is false; a false argument does not clear dark-icon flags set by an
        // earlier call.
        setTranslucentStatusBar(mContext);

        if (dark) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setStatusBarMode(mContext, 3);
            }

            // This check runs on every API level after the platform flag; on any ROM matched by
            // neither check the bar is painted Color.LTGRAY through setStatusBarColor2, including
            // API 23+ devices that already received the platform flag.
            if (RomUtils.isMiui()) {
                setStatusBarMode(mContext, 0);
            } else if (RomUtils.isFlyme()) {
                setStatusBarMode(mContext, 1);
            } else {
                setStatusBarColor2(mContext, Color.LTGRAY);
            }
        }
    }

    /**
     * 设置状态栏设置模式: 0 小米, 1 魅族, 3 Android官方
     */
    public static void setStatusBarMode(Activity mContext, int mode) {
        // Any mode other than 0, 1 or 3 matches no case and leaves the window unchanged.
        switch (mode) {
            case 3:
                setLightStatusBarFlag(mContext); // 适配6.0以上
                break;
            case 0:
                setMiuiStatusBarDark(mContext, true); // 小米
                break;
            case 1:
                setMeizuStatusBarDark(mContext, true); // 魅族
                break;
        }
    }

    /**
     * 改变MIUI状态栏图标颜色
     */
    @SuppressWarnings("rawtypes")
    public static void setMiuiStatusBarDark(Activity activity, boolean dark) {
        try {
            Class<? extends Window> clazz = activity.getWindow().getClass();
            // The class and field exist only on some ROMs; if any lookup or the invoke fails, the
            // exception is caught and printed and the window keeps its current flags.
            @SuppressLint("PrivateApi") Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            int darkModeFlag;
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (dark) {
                //状态栏亮色且黑色字体
                extraFlagField.invoke(activity.getWindow(), darkModeFlag, darkModeFlag);
            } else {
                //清除黑色字体
                extraFlagField.invoke(activity.getWindow(), 0, darkModeFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 改变魅族状态栏图标颜色
     */
    public static void setMeizuStatusBarDark(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag is a static field, hence getInt(null); meizuFlags is an instance field read
            // from this window's own LayoutParams.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                // OR sets just this bit and AND with its complement clears just this bit, leaving
                // other bits as they were; setAttributes then applies the edited params.
                value |= bit;
            } else {
                value &= (~bit);
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void setLightStatusBarFlag(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // setSystemUiVisibility replaces the previous flags rather than adding to them, so
            // LAYOUT_STABLE and LIGHT_NAVIGATION_BAR set by setTranslucentStatusBar on API 23 to
            // 29 are dropped here.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    public static void setStatusBarColor2(Activity mActivity, int statusColor) {
        int v = Build.VERSION.SDK_INT;
        if (v >= Build.VERSION_CODES.LOLLIPOP) {
            mActivity.getWindow().setStatusBarColor(statusColor);
        } else if (v >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusBar(mActivity);
            StatusBarTint statusbar = new StatusBarTint(mActivity);
            statusbar.setTintVisible(true);
            statusbar.setTintColor(statusColor);
        }
    }

    /**
     * 设置状态栏深色图标
     *
     * @param activity 需要设置的Activity
     */
    @SuppressLint("ObsoleteSdkInt")
    public static void setTransparentStatusBar(Activity activity) {
        // Acts only on API 23+: clears the translucent flag so the window draws the bar background
        // itself, and sets LIGHT_STATUS_BAR as the only system UI flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    public static void setTranslucentStatusBar(Activity activity) {
        // On API 30+ the bar is hidden and comes back only briefly on swipe, so the transparent
        // color matters only while it shows; the insets controller can be null, so both uses check
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Window window = activity.getWindow();
            WindowInsetsController windowInsetsController = window.getDecorView().getWindowInsetsController();
            if (windowInsetsController != null) {
                windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
            window.setStatusBarColor(Color.TRANSPARENT);
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsets.Type.statusBars());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //设置全屏模式
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lays content out under the status bar and asks for dark navigation bar icons;
            // LIGHT_NAVIGATION_BAR takes effect only from API 26.
            int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            window.getDecorView().setSystemUiVisibility(options);
            //全透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //半透明状态栏
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void initStatusBar(BaseActivity activity) {
        // ImmersionBar collects the settings on this builder and applies them only in init(), so
        // init must remain the last call.
        ImmersionBar bar = ImmersionBar.with(activity);
        bar.navigationBarDarkIcon(true);
        bar.navigationBarColorInt(Color.WHITE);
        bar.statusBarDarkFont(true);
        bar.init();
    }


}
