/*
 * A walkthrough of app start-up, started by a test runner rather than checking results. It builds
 * the launcher screen, cancels the privacy dialog, pages through the splash pager and opens the
 * main screen. It then visits the tabs, logs in when the Orders tab asks for it, and visits the
 * remaining tabs. Each call to report prints the visible texts of one screen and writes a numbered
 * PNG of it into target/screens. settle lets background replies arrive and the main looper run
 * before each snapshot. The count field orders the output across all report calls.
 */
package com.braviria.ryc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): the host's part of starting the app. Starts the server, then the
 * launcher as Android does, and reports each screen it reaches with a screenshot in target/screens.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample extends AppTestBase {
    /**
     * Raised before each report, so screens are numbered from 1 in the order they were reached.
     */
    private int count;

    @Test
    public void launch() throws Exception {
        // Prints the server address so the output can be matched to the server run.
        System.out.println("server: " + server.url());
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The privacy dialog has its own window, so its decor view is captured instead of the
        // activity's.
        report(start, privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.tv_btn_cancel).performClick();
        // Moves the paused main looper's clock on by two seconds, so delayed posts such as the
        // move to the splash screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        SplashActivity splash = next(start, SplashActivity.class);
        report(splash, splash.getWindow().getDecorView());
        ((ViewPager) splash.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Runs the page change posted by setCurrentItem before the second splash snapshot.
        shadowOf(Looper.getMainLooper()).idle();
        report(splash, splash.getWindow().getDecorView());
        splash.findViewById(R.id.btnStart).performClick();

        MainActivity main = next(splash, MainActivity.class);
        settle();
        report(main, main.getWindow().getDecorView());
        View tabs = main.findViewById(R.id.bottom_layout);
        findText(tabs, "活动").performClick();
        settle();
        report(main, main.getWindow().getDecorView());

        // the Orders tab asks for a login: the demo user of the server's data
        findText(tabs, "订单").performClick();
        LoginActivity login = next(main, LoginActivity.class);
        report(login, login.getWindow().getDecorView());
        // Logs in directly rather than through the login screen; the tabs are then tapped again to
        // show the signed-in state.
        loginAs("13800000001", "123456");
        for (String tab : new String[]{"订单", "我的"}) {
            findText(tabs, tab).performClick();
            settle();
            report(main, main.getWindow().getDecorView());
        }
    }

    private void settle() throws InterruptedException {
        // The real-time sleep gives network callbacks on other threads a chance to post; idling
        // the looper for one second then runs what they posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void report(Activity activity, View root) throws Exception {
        StringBuilder texts = new StringBuilder();
        // For the main screen only the current tab's fragment is scanned, since the pager also
        // keeps other pages' views in the hierarchy.
        collect(activity instanceof MainActivity ? currentTab((MainActivity) activity) : root, texts);
        System.out.println("screen " + (++count) + ": " + activity.getClass().getSimpleName() + " |" + texts);
        // Lays out at 1080 pixels wide exactly, with height at most 1920, before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // Math.max keeps the bitmap at least one pixel high, since a bitmap cannot have zero
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, the third screen of the splash activity is written as
        // "3-SplashActivity.png".
        File file = new File(dir, count + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }

    private static View currentTab(MainActivity main) {
        // Assumes the fragments list is indexed the same way as the pager's items.
        int tab = ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
        return main.fragments.get(tab).getView();
    }

    private static void collect(View view, StringBuilder texts) {
        // Invisible and gone views are skipped together with all of their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text is added as " text |" with line breaks turned into spaces, so
            // one screen prints on one line.
            texts.append(' ').append(((TextView) view).getText().toString().replace('\n', ' ')).append(" |");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
