/*
 * Tests the Me tab and the screens it leads to under Robolectric against the test server: account
 * figures, the profile name, password change, cache clearing, the about page, logout and the
 * service hotline. openMe logs in, builds the main screen, taps the Me tab and keeps the main
 * screen in the main field. openCenter and openSettings then open later screens from it through
 * next. Tests that change server data read it back through the app, or by logging in again.
 */
package com.braviria.ryc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.braviria.ryc.ui.WebViewActivity;
import com.braviria.ryc.ui.me.AboutUsActivity;
import com.braviria.ryc.ui.me.MyCenterActivity;
import com.braviria.ryc.ui.me.MyInfoActivity;
import com.braviria.ryc.ui.me.RePasswordActivity;
import com.braviria.ryc.ui.me.SystemSetupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Me tab, profile, password, settings, hotline. */
public class MeTest extends AppTestBase {
    /**
     * Set by openMe. Helpers pass it to next, and tests read its pager position from it.
     */
    private MainActivity main;

    /** Logs in, opens the program's Home and taps the Me tab. */
    private android.view.View openMe() {
        loginAs("13800000001", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        findText(main.findViewById(R.id.bottom_layout), "我的").performClick();
        // Returns the window's root view, so later lookups search the whole main screen and not
        // only the Me fragment.
        return main.findViewById(R.id.me_phone_tv).getRootView();
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void meTabShowsAccountAndCounts() throws Exception {
        loginAs("13800000001", "123456");
        // Adds a car through a raw HTTP request so the car count reads 1; the text is URL-encoded
        // as UTF-8.
        java.net.HttpURLConnection addCar = (java.net.HttpURLConnection) new java.net.URL(server.url()
                + "/car/addCar?carTypeUuid=ct01&carCode=" + java.net.URLEncoder.encode("浙A12345", "UTF-8")).openConnection();
        // The request carries the session token from the login above in the authToken header.
        addCar.setRequestProperty("authToken", App.getToken());
        // The \A delimiter makes Scanner return the whole response body as one token, which must
        // contain a success code of 1.
        assertTrue(new java.util.Scanner(addCar.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("\"code\":1"));
        android.view.View me = openMe();
        // The wallet figure arrives asynchronously, so the other fields are checked only after it
        // shows.
        waitUntil(() -> "100.00".equals(text(me, R.id.wallet_money_tv)));
        // The masked number keeps the first three and last three digits and puts five stars
        // between them.
        assertEquals("138*****001", text(me, R.id.me_phone_tv));
        assertEquals("1", text(me, R.id.car_count_tv));
        assertEquals("0", text(me, R.id.collect_count_tv));
    }

    private MyCenterActivity openCenter() {
        openMe().findViewById(R.id.me_center_lay).performClick();
        return next(main, MyCenterActivity.class);
    }

    private MyInfoActivity openInfo(MyCenterActivity center) {
        center.findViewById(R.id.view_myinfo).performClick();
        MyInfoActivity info = next(center, MyInfoActivity.class);
        // openInfo returns only once info.nameChanged is true, and the name field is read after
        // that.
        waitUntil(() -> info.nameChanged);
        return info;
    }

    @Test
    public void editNameIsSavedOnServer() {
        MyCenterActivity center = openCenter();
        MyInfoActivity info = openInfo(center);
        assertEquals("演示用户", text(info.getWindow().getDecorView(), R.id.name_edit));
        ((TextView) info.findViewById(R.id.name_edit)).setText("小明");
        info.findViewById(R.id.save_button).performClick();
        waitUntil(() -> "保存成功".equals(lastToast()));
        // Reopening the profile screen must show the saved name, which shows it came back from the
        // server.
        assertEquals("小明", text(openInfo(center).getWindow().getDecorView(), R.id.name_edit));
    }

    /**
     * Opens the password screen, fills the old, new and confirm fields, and submits. The screen is
     * returned so a test can check whether it closed.
     */
    private RePasswordActivity changePassword(MyCenterActivity center, String old, String pwd, String confirm) {
        center.findViewById(R.id.view_password).performClick();
        RePasswordActivity re = next(center, RePasswordActivity.class);
        ((TextView) re.findViewById(R.id.id_old_password)).setText(old);
        ((TextView) re.findViewById(R.id.id_new_password)).setText(pwd);
        ((TextView) re.findViewById(R.id.id_confirm_password)).setText(confirm);
        re.findViewById(R.id.id_button_submit).performClick();
        return re;
    }

    @Test
    public void changePasswordThenLogIn() {
        MyCenterActivity center = openCenter();
        // A new and a confirm password that differ are rejected at once, so the toast is read
        // without waiting.
        changePassword(center, "123456", "new111", "new112");
        assertEquals("两次新密码不一致", lastToast());
        RePasswordActivity wrong = changePassword(center, "000000", "new111", "new111");
        // A wrong old password is only reported after the server replies; the screen must stay
        // open.
        waitUntil(() -> "原密码错误".equals(lastToast()));
        assertFalse(wrong.isFinishing());

        RePasswordActivity re = changePassword(center, "123456", "new111", "new111");
        // A successful change closes the screen, and the new password is then kept in App.
        waitUntil(re::isFinishing);
        assertEquals("new111", App.getPassword());
        // Clearing the token forces a fresh login, which must succeed with the new password.
        App.setToken("");
        loginAs("13800000001", "new111");
    }

    private SystemSetupActivity openSettings() {
        openMe().findViewById(R.id.me_set_bt).performClick();
        return next(main, SystemSetupActivity.class);
    }

    @Test
    public void settingsClearCacheAndAbout() {
        SystemSetupActivity setup = openSettings();
        setup.findViewById(R.id.id_clear_cache_layout).performClick();
        // Clearing the cache needs the dialog's confirm button before the toast appears.
        ShadowDialog.getLatestDialog().findViewById(R.id.id_ok).performClick();
        assertEquals("清除缓存成功", lastToast());

        setup.findViewById(R.id.id_about_us_layout).performClick();
        AboutUsActivity about = next(setup, AboutUsActivity.class);
        assertEquals("400-000-0000", text(about.getWindow().getDecorView(), R.id.tv_phone));
        about.findViewById(R.id.tv_software).performClick();
        // The software-agreement link opens the web screen with urlType 5; the default of 0
        // applies if the extra is missing.
        assertEquals(5, next(about, WebViewActivity.class).getIntent().getIntExtra("urlType", 0));
    }

    @Test
    public void logoutClearsTokenAndReturnsHome() {
        SystemSetupActivity setup = openSettings();
        // The Me tab is pager item 3, and logging out must return the pager to item 0.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        setup.findViewById(R.id.id_logout_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_ok).performClick();
        assertTrue(setup.isFinishing());
        assertTrue(App.getToken().isEmpty());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void hotlineRowDialsServicePhone() {
        // Granting CALL_PHONE up front lets the dial intent be started instead of a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        android.view.View me = openMe();
        // The hotline number comes from the server's config, so the test waits until it is loaded.
        waitUntil(() -> App.configMap.get("servicePhone") != null);
        me.findViewById(R.id.me_right_lay).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertTrue(call.isShowing());
        // Tapping tip_cancel is what starts the call intent checked below.
        call.findViewById(R.id.tip_cancel).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }
}
