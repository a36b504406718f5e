/*
 * Drives the app's opening screens under Robolectric: StartActivity's privacy prompt, the splash
 * pager, the version check with its update download, and MainActivity's bottom tabs before anyone
 * logs in. Each test builds its activities fresh, reads the dialog Robolectric recorded last, and
 * follows each launch from one activity to the next. The saved AppPrefs flags decide which path
 * StartActivity takes, so the version test clears them first. The two-second idles let
 * StartActivity's delayed step run.
 */
package com.braviria.ryc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.braviria.ryc.ui.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import app.util.AppPrefs;

/** First start, intro, update check, the four tabs. */
public class StartTest extends AppTestBase {

    /**
     * Returns the dialog shown last. It asserts the dialog is showing and is the privacy prompt,
     * judged by the text in its tv_btn_ok view. It is called again after the policy page opens and
     * still finds the same prompt.
     */
    private Dialog privacyDialog(StartActivity start) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("用户隐私保护提示", ((TextView) dialog.findViewById(R.id.tv_btn_ok)).getText().toString());
        return dialog;
    }

    @Test
    public void firstStartAgreesThenIntroOpensHome() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // the first link, 《…隐私政策》, opens the privacy policy (urlType 5)
        TextView content = privacyDialog(start).findViewById(R.id.tv_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        // Tapping the link starts WebViewActivity without closing the prompt, so the prompt can
        // still be answered next.
        assertEquals(5, next(start, WebViewActivity.class).getIntent().getIntExtra("urlType", 0));
        // Agreeing clears the start-dialog flag, so later starts skip the prompt.
        privacyDialog(start).findViewById(R.id.tv_btn_cancel).performClick();
        assertFalse(AppPrefs.isStartDialog(start));
        // Advances the main looper's clock two seconds so StartActivity's delayed move to the
        // splash screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        SplashActivity splash = next(start, SplashActivity.class);
        ((ViewPager) splash.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Idling after the page change lets the pager settle on its second page before btnStart is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        splash.findViewById(R.id.btnStart).performClick();

        MainActivity main = next(splash, MainActivity.class);
        // Home opens on the first tab, index 0.
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void decliningPrivacyClosesTheApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Declining finishes StartActivity and leaves the flag set, so the prompt shows again on
        // the next start.
        privacyDialog(start).findViewById(R.id.tv_btn_back).performClick();
        assertTrue(start.isFinishing());
        assertTrue(AppPrefs.isStartDialog(start));
    }

    @Test
    public void laterStartChecksVersion() {
        // Clearing both flags skips the privacy prompt and the splash, leaving the version check
        // as the only step before Home.
        AppPrefs.setStartDialog(RuntimeEnvironment.getApplication(), false);
        AppPrefs.setShowSplash(RuntimeEnvironment.getApplication(), false);
        // the installed version is the server's: straight to Home
        StartActivity latest = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // waitUntil polls until StartActivity finishes, which here means the installed version
        // matched and Home was started.
        waitUntil(latest::isFinishing);
        next(latest, MainActivity.class);

        // an older install is offered the server's version
        App.versionName = "0.9.0";
        // With the installed version set to 0.9.0, below the server's 1.0.0, StartActivity stays
        // open and shows the version dialog instead.
        StartActivity older = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> older.versionDialog.isShowing());
        assertEquals("1.0.0", older.tvVersion.getText().toString());
        assertFalse(older.isFinishing());

        // updating asks for installs from this app first; back from that page, the download runs
        TextView update = older.versionDialog.findViewById(R.id.tv_btn_cancel);
        assertEquals("立即更新", update.getText().toString());
        ShadowEnvironment.addExternalDir("sdcard");  // the phone's shared storage
        update.performClick();
        // The update first opens the settings page for installing unknown apps, started for a
        // result.
        ShadowActivity.IntentForResult page = shadowOf(older).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, page.intent.getAction());
        // Install permission is granted before the page returns RESULT_CANCELED, as pressing back
        // would; the download still runs after that result.
        shadowOf(older.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(older).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        waitUntil(older::isFinishing);
        // Once the activity finishes, the progress bar stands at 100 and the next launch carries
        // the APK MIME type, which hands the file to the installer.
        assertEquals(100, older.progressBar.getProgress());
        assertEquals("application/vnd.android.package-archive", shadowOf(older).getNextStartedActivity().getType());
    }

    @Test
    public void ordersAndMeTabsNeedLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Neither tab opens without a login: each tap starts LoginActivity and the pager stays on
        // Home.
        for (String tab : new String[]{"订单", "我的"}) {
            findText(main.findViewById(R.id.bottom_layout), tab).performClick();
            next(main, LoginActivity.class);
            assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        }
    }
}
