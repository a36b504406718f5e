/*
 * Drives the login, registration and password reset screens under Robolectric against the stub
 * server that AppTestBase starts for each test. Each flow types into fields and clicks the real
 * buttons, uses waitUntil because answers arrive off the main thread, and uses next to build
 * whatever activity a screen started. Results are read from App's stored session, TextInputLayout
 * errors, the last toast and the SMS codes the server recorded. The checks assume a test begins
 * with no stored token.
 */
package com.braviria.ryc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braviria.ryc.ui.login.CarCodeActivity;
import com.braviria.ryc.ui.login.ForgetPasswordActivity;
import com.braviria.ryc.ui.login.PasswordActivity;
import com.braviria.ryc.ui.login.RegisterActivity;
import com.google.android.material.textfield.TextInputLayout;

import app.net.ApiClient;
import app.util.ConvertUtil;
import io.reactivex.Observable;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Log in, register (SMS code then password, or plate and model), reset the password. */
public class AccountTest extends AppTestBase {

    /**
     * Works on any TextView by id, EditText fields included; the text is set directly, not typed
     * key by key.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Maps "no error" to "", so a field without an error compares equal to the empty string.
     */
    static String error(Activity a, int layoutId) {
        CharSequence e = ((TextInputLayout) a.findViewById(layoutId)).getError();
        return e == null ? "" : e.toString();
    }

    /** LoginActivity as MainActivity opens it from the Me tab without a session. */
    private LoginActivity openLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        findText(main.findViewById(R.id.bottom_layout), "我的").performClick();
        // Fails unless the Me tab started LoginActivity, which is what happens while no session is
        // stored.
        return next(main, LoginActivity.class);
    }

    /**
     * Ticks the agreement box before clicking so no agreement dialog comes up, and returns at once
     * without waiting for the server.
     */
    private LoginActivity submitLogin(String mobile, String pwd) {
        LoginActivity login = openLogin();
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, pwd);
        login.agreeCheckBox.setChecked(true);
        login.findViewById(R.id.bt_login).performClick();
        return login;
    }

    @Test
    public void loginStoresTokenAndCloses() {
        LoginActivity login = submitLogin("13800000001", "123456");
        // The login answer comes back on another thread; polling until the activity finishes
        // covers the request, the session write and the close.
        waitUntil(login::isFinishing);
        assertFalse(App.getToken().isEmpty());
        assertEquals("13800000001", App.getMobile());
    }

    @Test
    public void loginRulesAndServerErrors() {
        // A blank password is caught on the device: the error and the empty token are asserted
        // without waiting, so the check has to happen on the click itself.
        LoginActivity login = submitLogin("13800000001", "  ");
        assertEquals("密码不能为空", error(login, R.id.il_password));
        assertFalse(login.isFinishing());
        assertTrue(App.getToken().isEmpty());

        // 654321 reaches the server and is refused, so this waits for the server's toast instead
        // of reading a field error.
        LoginActivity wrong = submitLogin("13800000001", "654321");
        waitUntil(() -> "密码错误".equals(lastToast()));
        assertFalse(wrong.isFinishing());
        assertTrue(App.getToken().isEmpty());

        // the agreement unticked: its dialog's "agree" ticks it and logs in
        LoginActivity unticked = openLogin();
        type(unticked, R.id.et_username, "13800000001");
        type(unticked, R.id.et_password, "123456");
        unticked.findViewById(R.id.bt_login).performClick();
        // getLatestDialog is the dialog this click opened, since no other dialog is shown in
        // between.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();
        waitUntil(unticked::isFinishing);
        assertTrue(unticked.agreeCheckBox.isChecked());
    }

    /** LoginActivity → RegisterActivity with the code the server sent; returns the password screen. */
    private PasswordActivity registerCode(String mobile) {
        LoginActivity login = openLogin();
        login.findViewById(R.id.bt_register).performClick();
        RegisterActivity reg = next(login, RegisterActivity.class);
        type(reg, R.id.inputPhone, mobile);
        // Asking for the code makes the stub server record it; smsCode stays null until that
        // request has arrived, so the code can't be typed earlier.
        reg.findViewById(R.id.txtGetCheckCode).performClick();
        waitUntil(() -> server.smsCode(mobile) != null);
        type(reg, R.id.inputCode, server.smsCode(mobile));
        reg.agreeCheckBox.setChecked(true);
        reg.findViewById(R.id.txtBtnRegist).performClick();
        // peekNextStartedActivity leaves the intent in place, so next can still take it
        // afterwards.
        waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
        PasswordActivity pwd = next(reg, PasswordActivity.class);
        type(pwd, R.id.password_edit, "abc123");
        type(pwd, R.id.confirm_edit, "abc123");
        return pwd;
    }

    @Test
    public void registerBySmsCodeThenLogIn() {
        PasswordActivity pwd = registerCode("13900000002");
        pwd.findViewById(R.id.password_submit_button).performClick();
        waitUntil(pwd::isFinishing);
        assertEquals("注册成功", lastToast());
        waitUntil(submitLogin("13900000002", "abc123")::isFinishing);
        assertFalse(App.getToken().isEmpty());
    }

    @Test
    public void registerRules() {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        reg.findViewById(R.id.txtBtnRegist).performClick();
        assertEquals("请输入注册手机号码", error(reg, R.id.inputPhoneLayout));
        type(reg, R.id.inputPhone, "13900000003");
        // The server never sent 000000, so once the agreement is ticked the request goes out and
        // is refused with 验证码错误.
        type(reg, R.id.inputCode, "000000");
        reg.findViewById(R.id.txtBtnRegist).performClick();
        // The unticked agreement stops the click before any request, so the toast is read without
        // waiting.
        assertEquals("需勾选同意相关协议", lastToast());
        reg.agreeCheckBox.setChecked(true);
        reg.findViewById(R.id.txtBtnRegist).performClick();
        waitUntil(() -> "验证码错误".equals(lastToast()));
        assertNull(shadowOf(reg).getNextStartedActivity());

        PasswordActivity pwd = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        type(pwd, R.id.password_edit, "abc123");
        type(pwd, R.id.confirm_edit, "abc124");
        pwd.findViewById(R.id.password_submit_button).performClick();
        assertEquals("两次密码不一致", error(pwd, R.id.confirm_layout));
    }

    private static void key(Dialog keyboard, String label) {
        // Searches the dialog's whole window; the label doubles as the failure message when a key
        // is missing.
        View key = findText(keyboard.getWindow().getDecorView(), label);
        assertNotNull(label, key);
        key.performClick();
    }

    /**
     * Depth-first in child order: returns the view itself if it is a ListView, else the first
     * ListView among its descendants, else null.
     */
    static ListView firstList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = firstList(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    @Test
    public void registerWithPlateAndModel() {
        PasswordActivity pwd = registerCode("13900000004");
        pwd.findViewById(R.id.password_car_button).performClick();
        CarCodeActivity car = next(pwd, CarCodeActivity.class);

        // The prefix keyboard takes 浙 and A and the suffix keyboard takes 12345, each closed with
        // 确定, giving plateNumber 浙A12345.
        car.findViewById(R.id.id_plate_prefix).performClick();
        Dialog keyboard = ShadowDialog.getLatestDialog();
        key(keyboard, "浙");
        key(keyboard, "A");
        key(keyboard, "确定");
        car.findViewById(R.id.id_plate_suffix).performClick();
        keyboard = ShadowDialog.getLatestDialog();
        for (String k : new String[]{"1", "2", "3", "4", "5", "确定"}) key(keyboard, k);
        assertEquals("浙A12345", car.plateNumber);

        // The model picker needs the models loaded from the server first; otherwise it opens with
        // nothing to choose.
        waitUntil(() -> car.typeUuids.size() > 0);
        car.findViewById(R.id.id_car_type).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView makers = firstList(picker.getWindow().getDecorView());
        // Position 1 of the first ListView in the picker window is chosen, and 确定 then closes the
        // picker with that model.
        makers.performItemClick(null, 1, 1);
        key(picker, "确定");
        assertEquals("特斯拉 Model 3", ((TextView) car.findViewById(R.id.id_car_type)).getText().toString());

        car.findViewById(R.id.id_confirm_button).performClick();
        waitUntil(car::isFinishing);
        assertTrue(pwd.isFinishing());
        waitUntil(submitLogin("13900000004", "abc123")::isFinishing);
    }

    @Test
    public void resetPasswordThenLogIn() {
        // A mismatched confirmation is refused on the device first; then the matching one is sent
        // along with the code the server issued.
        LoginActivity login = openLogin();
        login.findViewById(R.id.tv_forget_password).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        type(forget, R.id.forget_pwd_phone_edit, "13800000001");
        forget.findViewById(R.id.forget_pwd_code_button).performClick();
        waitUntil(() -> server.smsCode("13800000001") != null);
        type(forget, R.id.forget_pwd_code_edit, server.smsCode("13800000001"));
        type(forget, R.id.forget_pwd_password_edit, "new888");
        type(forget, R.id.forget_pwd_confirm_edit, "new889");
        forget.findViewById(R.id.forget_pwd_submit_button).performClick();
        assertEquals("两次密码不一致", error(forget, R.id.forget_pwd_confirm_layout));
        type(forget, R.id.forget_pwd_confirm_edit, "new888");
        forget.findViewById(R.id.forget_pwd_submit_button).performClick();
        waitUntil(forget::isFinishing);

        submitLogin("13800000001", "123456");
        waitUntil(() -> "密码错误".equals(lastToast()));
        waitUntil(submitLogin("13800000001", "new888")::isFinishing);
    }

    @Test
    public void aPlainApiMadeMeanwhileLeavesAnAuthRequestItsToken() {
        // The auth API is created first, then a plain one, and only blockingFirst sends the
        // request; the expected code 1 therefore comes from a request made after the plain client
        // was built.
        loginAs("13800000001", "123456");
        Observable<Map<String, Object>> count = ApiClient.createAuthApi("https://app.example").getCustomerCount();
        ApiClient.createApi("https://app.example");
        assertEquals(1, (int) ConvertUtil.toInteger(count.blockingFirst().get("code")));
    }
}
