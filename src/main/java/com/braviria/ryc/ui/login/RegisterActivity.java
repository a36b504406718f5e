/*
 * Runs the phone-number registration screen: the user enters a number and a verification code and
 * ticks the agreement box, then the code is checked on the server and, on success,
 * PasswordActivity is opened with the number and code. Requesting a code starts a one-second Timer
 * countdown whose task updates countdownSeconds and codeSending on the Timer thread and posts
 * messages to TimerHandler, which updates the send button on the main thread. Network calls run
 * through ApiClient with RxJava on the io scheduler and deliver results on the main thread, and
 * disposeRequest is called before each new subscription is stored in requestDisposable. onCreate
 * registers with EventBus and builds the views before the handler exists, and onDestroy stops the
 * countdown, clears queued messages and unregisters.
 */
package com.braviria.ryc.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.braviria.ryc.App;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.ui.WebViewActivity;
import com.braviria.ryc.R;

import app.net.ApiClient;
import app.util.ConvertUtil;
import app.util.LogUtils;
import app.util.StringUtils;
import app.util.ToastHelper;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {



    public TextInputLayout phoneLayout;
    public EditText phoneInput;
    public TextInputLayout codeLayout;
    public EditText codeInput;
    public TextView sendCodeButton;
    public TextView registerButton;
    public CheckBox agreeCheckBox;

    // 变量
    // 时间，1分钟
    public volatile double countdownSeconds = 60;
    // 同意条款
    public boolean agreedToTerms = false;
    // 验证码是否发送中
    public volatile boolean codeSending;
    // 计时器
    public Timer timer = new Timer();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.setToken("");
        // Must stay paired with the unregister in onDestroy so the bus stops delivering to a
        // destroyed screen.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_register);
        initViews();
        // Stored in a static field, so the countdown task reaches whichever handler the most
        // recently created instance installed.
        this.timerHandler = new TimerHandler(this);

    }

    @Override
    public void onDestroy() {
        // Stopping the Timer first prevents new tick messages, and removing callbacks afterwards
        // drops any already queued before the screen goes away.
        cancelTimer();
        cancelCountdown(this.countdownTask);
        this.timerHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 取消定时器
     */
    public synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent messageEvent) {
        // Any other refresh name is ignored; delivery happens on the main thread, so finishing
        // here is allowed.
        if (messageEvent.getRefreshName().equals("CarCodeActivity")) {
            this.finish();
        }

    }

    @Override
    public void onClick(View v) {
        // Read once and trimmed, so a number made only of spaces counts as empty for both buttons.
        String mobile = phoneInput.getText().toString().trim();
        switch (v.getId()) {
            case R.id.txtGetCheckCode:
                if (StringUtils.isEmpty(mobile)) {
                    phoneLayout.setError("请输入注册手机号码");
                    return;
                }
                phoneLayout.setError("");
                // Prevents a second request and a second countdown task while one is still
                // running.
                if (!this.codeSending) {
                    this.sendVerifyCode(mobile);
                }
                break;
            case R.id.txtBtnRegist:
                if (StringUtils.isEmpty(mobile)) {
                    phoneLayout.setError("请输入注册手机号码");
                    return;
                }
                phoneLayout.setError("");
                String code = codeInput.getText().toString().trim();
                if (StringUtils.isEmpty(code)) {
                    codeLayout.setError("请输入验证码");
                    return;
                }
                codeLayout.setError("");
                // The shake moves the container up to 5 px sideways; CycleInterpolator(7) repeats
                // it seven times over 700 ms, about 100 ms per swing.
                if (!agreedToTerms) {
                    LinearLayout container = findViewById(R.id.agreementContainer);
                    TranslateAnimation shakeAnimation = new TranslateAnimation(0f, 5f, 0f,
                            0f);
                    shakeAnimation.setDuration(700L);
                    shakeAnimation.setInterpolator(new CycleInterpolator(7f));
                    container.startAnimation(shakeAnimation);
                    ToastHelper.showToast("需勾选同意相关协议");
                    return;
                }
                this.register(mobile, code);
                break;
            case R.id.tvTerms:
                Intent  cIntent = new Intent(this, WebViewActivity.class);
                // WebViewActivity receives 5 here for the terms link and 4 for the privacy link.
                cIntent.putExtra("urlType", 5);
                startActivity(cIntent);
                break;
            case R.id.tvPrivacy:
                Intent  dIntent = new Intent(this, WebViewActivity.class);
                dIntent.putExtra("urlType", 4);
                startActivity(dIntent);
                break;
        }
    }

    /**
     * Changes only clickability, background and text colour; the text watchers call it so the
     * button becomes usable once both fields hold text.
     */
    public final void updateRegisterButton(boolean available) {
        if (available) {
            this.registerButton.setClickable(true);
            this.registerButton.setBackgroundResource(R.drawable.btn_register_bg);
            this.registerButton.setTextColor(getResources().getColor(R.color.picker_title));
        } else {
            this.registerButton.setClickable(false);
            this.registerButton.setBackgroundResource(R.drawable.btn_register_disabled_bg);
            this.registerButton.setTextColor(getResources().getColor(R.color.button_text));
        }
    }

    // 注册
    public final void register(final String mobile, final String code) {
        this.disposeRequest();
        this.requestDisposable = ApiClient.createCookieApi("https://app.service.example").checkCode(mobile, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, Object>>() {
                    @Override
                    public void accept(Map<String, Object> map) throws Exception {
                        showToast(ConvertUtil.toStringSafe(map.get("msg")), 0);
                        if (1 == ConvertUtil.toInteger(map.get("code"))) {
                            Intent intent = new Intent(RegisterActivity.this, PasswordActivity.class);
                            intent.putExtra("mobile", mobile);
                            intent.putExtra("code", code);
                            startActivity(intent);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed call shows only a generic network error; the entered values
                        // stay in place for a retry.
                        showToast("网络错误", 0);
                    }
                });
    }


    /**
     * Must run after setContentView, since every view is looked up here, and before any click can
     * arrive.
     */
    public final void initViews() {
        this.initTitleToolbar("", this.<Toolbar>findViewById(R.id.toolbar));
        ScrollView scrollView = this.findViewById(R.id.scrollview);
        // 软键盘弹出导致布局变矮时，滚动内容
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A shrink of more than 100 px is treated as the soft keyboard appearing, for
                // example bottom going from 1800 to 1000 (800 px); zero values from the first
                // layout pass are skipped.
                if (oldBottom != 0 && bottom != 0 &&
                        (oldBottom - bottom > 100)) {
                    View decorView = getWindow().getDecorView();
                    scrollOnKeyboardShown(decorView, v);
                }
            }
        });

        this.sendCodeButton = this.findViewById(R.id.txtGetCheckCode);
        this.sendCodeButton.setOnClickListener(this);
        this.sendCodeButton.setClickable(true);
        this.registerButton = this.findViewById(R.id.txtBtnRegist);
        this.registerButton.setOnClickListener(this);
        // The register button starts disabled because both fields are empty at this point.
        this.updateRegisterButton(false);

        this.phoneLayout = this.findViewById(R.id.inputPhoneLayout);
        this.phoneInput = this.findViewById(R.id.inputPhone);
        this.codeLayout = this.findViewById(R.id.inputCodeLayout);
        this.codeInput = this.findViewById(R.id.inputCode);
        this.agreeCheckBox = (CheckBox) findViewById(R.id.checkbox);
        this.phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();
                String checkCode = codeInput.getText().toString().trim();
                // The phone text is taken untrimmed here while the code is trimmed, so spaces
                // alone in the phone field still enable the button.
                updateRegisterButton(!StringUtils.isEmpty(phone) && !StringUtils.isEmpty(checkCode));
                // Eleven or more characters only turn the send button to the active colour; its
                // clickability is unchanged and onClick only checks for an empty number.
                if (phone.length() >= 11) {
                    sendCodeButton.setTextColor(getResources().getColor(R.color.code_active));
                } else {
                    sendCodeButton.setTextColor(getResources().getColor(R.color.button_text_disabled));
                }
            }
        });
        this.codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String checkCode = s.toString();
                String phone = phoneInput.getText().toString().trim();
                updateRegisterButton(!StringUtils.isEmpty(checkCode) && !StringUtils.isEmpty(phone));
            }
        });
        this.agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreedToTerms = isChecked;
            }
        });
        this.findViewById(R.id.tvPrivacy).setOnClickListener(this);
        this.findViewById(R.id.tvTerms).setOnClickListener(this);
    }

    /**
     * Posting defers the scroll until the pending layout pass has finished, so the measured sizes
     * are current.
     */
    public final void scrollOnKeyboardShown(final View parentLayout, final View rootView) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (rootView != null && parentLayout != null) {
                    // Scroll distance is the window's measured height minus the scroll view's
                    // height, floored at zero; a 1920 px window over a 1100 px view scrolls to
                    // 820.
                    int scrollHeight = parentLayout.getMeasuredHeight() - rootView.getHeight();
                    if (scrollHeight < 0) {
                        scrollHeight = 0;
                    }
                    rootView.scrollTo(0, scrollHeight);
                }
            }
        });
    }

    /**
     * The countdown starts before any network reply, then the code is requested in two steps:
     * sendCodeBefore returns a token in result, and that token goes with the number to
     * sendRegistrationCode.
     */
    public final void sendVerifyCode(final String mobile) {
        this.disposeRequest();
        this.codeSending = true;
        // 启动计时器
        this.countdownTask = new CountdownTask(this);
        // Zero delay makes the first tick run at once, so the button shows 59 seconds immediately,
        // then counts down every 1000 ms.
        this.scheduleCountdown(this.countdownTask, 0, 1000);
        this.requestDisposable = ApiClient.createCookieApi("https://app.service.example").sendCodeBefore()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, Object>>() {
                    @Override
                    public void accept(Map<String, Object> map) throws Exception {
                        if (1 == ConvertUtil.toInteger(map.get("code"))) {
                            final String token = ConvertUtil.toStringSafe(map.get("result"));
                            // The inner request replaces requestDisposable, so a later
                            // disposeRequest targets this second step rather than the finished
                            // first one.
                            requestDisposable = ApiClient.createCookieApi("https://app.service.example")
                                    .sendRegistrationCode(token, mobile)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Map<String, Object>>() {
                                        @Override
                                        public void accept(Map<String, Object> map) throws Exception {
                                            // Only a code other than 1 ends the sending state; the
                                            // server's msg is shown in both cases.
                                            if (1 != ConvertUtil.toInteger(map.get("code"))) {
                                                codeSending = false;
                                            }
                                            showToast(ConvertUtil.toStringSafe(map.get("msg")), 0);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            showToast("网络错误", 0);
                                            codeSending = false;
                                        }
                                    });
                        } else {
                            // A first step without code 1 ends the sending state silently, and the
                            // countdown resets the button on its next tick.
                            codeSending = false;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                        codeSending = false;
                    }
                });

    }

    public static TimerHandler timerHandler;
    public CountdownTask countdownTask;

    /**
     * Runs on the main thread's looper; message 0 ends the countdown by showing resend text,
     * resetting the seconds to 60 and enabling the button, and message 1 disables the button and
     * shows the remaining seconds.
     */
    public static class TimerHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a finished activity in memory.
         */
        public WeakReference<RegisterActivity> byRegisterActivity;

        public TimerHandler(RegisterActivity registerActivity) {
            this.byRegisterActivity = new WeakReference<>(registerActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                final RegisterActivity registerActivity = this.byRegisterActivity.get();
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        RegisterActivity.getSendCodeButton(registerActivity).setText("重新发送");
                        RegisterActivity.setCountdownSeconds(registerActivity, 60);
                        RegisterActivity.getSendCodeButton(registerActivity).setEnabled(true);
                        break;
                    case 1:
                        RegisterActivity.getSendCodeButton(registerActivity).setEnabled(false);
                        // Formats with zero decimals and appends the seconds suffix, so 59.0 is
                        // shown as 59秒.
                        String s = ConvertUtil.formatDecimal(RegisterActivity.getCountdownSeconds(registerActivity), 0) + "秒";
                        RegisterActivity.getSendCodeButton(registerActivity).setText(s);
                        break;
                }

            } catch (Exception dex) {
                // Any exception while updating the button is only logged, so a failed update does
                // not reach the looper.
                LogUtils.logVerbose("TimerHandler", dex.getMessage());
            }
        }
    }

    /**
     * Recreates the Timer if cancelTimer has released it, so a second code request after a
     * finished countdown can still be scheduled.
     */
    public synchronized void scheduleCountdown(TimerTask task, long delay, long period) {
        if (null == timer) {
            timer = new Timer();
        }
        timer.schedule(task, delay, period);
    }

    public void cancelCountdown(TimerTask task) {
        if (null != task) {
            task.cancel();
        }
    }

    /**
     * Runs on the Timer thread once a second; starting from 60, the tick at zero delay makes it
     * 59, the tick after about 59 seconds makes it 0, and the next tick sees 0, stops the timer
     * and posts the finish message.
     */
    public class CountdownTask extends TimerTask {
        public WeakReference<RegisterActivity> byRegisterActivity;

        public CountdownTask(RegisterActivity registerActivity) {
            this.byRegisterActivity = new WeakReference<>(registerActivity);
        }

        @Override
        public void run() {
            final RegisterActivity registerActivity = this.byRegisterActivity.get();
            // Both conditions are checked so a failed send, which clears codeSending, stops the
            // countdown early even with seconds left.
            if (RegisterActivity.getCountdownSeconds(registerActivity) > 0 && RegisterActivity.isCodeSending(registerActivity)) {
                RegisterActivity.setCountdownSeconds(registerActivity, RegisterActivity.getCountdownSeconds(registerActivity) - 1);
                RegisterActivity.getTimerHandler().sendEmptyMessage(1);
            } else {
                // Cancelling the Timer and this task, then clearing codeSending, lets the next tap
                // on the send button start a new countdown.
                registerActivity.cancelTimer();
                registerActivity.cancelCountdown(RegisterActivity.getCountdownTask(registerActivity));
                RegisterActivity.setCodeSending(registerActivity, false);
                RegisterActivity.getTimerHandler().sendEmptyMessage(0);
            }
        }
    }

    /**
     * These static accessors let the nested handler and task read and change the activity's fields
     * through the instance they are given.
     */
    public static double getCountdownSeconds(RegisterActivity registerActivity) {
        return registerActivity.countdownSeconds;
    }

    public static double setCountdownSeconds(RegisterActivity registerActivity, double value) {
        registerActivity.countdownSeconds = value;
        return registerActivity.countdownSeconds;
    }

    public static boolean isCodeSending(RegisterActivity registerActivity) {
        return registerActivity.codeSending;
    }

    public static boolean setCodeSending(RegisterActivity registerActivity, boolean value) {
        registerActivity.codeSending = value;
        return registerActivity.codeSending;
    }

    public static TimerHandler getTimerHandler() {
        return timerHandler;
    }

    public static CountdownTask getCountdownTask(RegisterActivity registerActivity) {
        return registerActivity.countdownTask;
    }

    public static TextView getSendCodeButton(RegisterActivity registerActivity) {
        return registerActivity.sendCodeButton;
    }

    public static void scrollOnKeyboardShown(RegisterActivity registerActivity, View parentLayout, View rootView) {
        registerActivity.scrollOnKeyboardShown(parentLayout, rootView);
    }

    public static EditText getCodeInput(RegisterActivity registerActivity) {
        return registerActivity.codeInput;
    }

    public static void setRegisterButtonEnabled(RegisterActivity registerActivity, boolean enabled) {
        registerActivity.updateRegisterButton(enabled);
    }

    public static EditText getPhoneInput(RegisterActivity registerActivity) {
        return registerActivity.phoneInput;
    }

    public static boolean setAgreedToTerms(RegisterActivity registerActivity, boolean value) {
        registerActivity.agreedToTerms = value;
        return registerActivity.agreedToTerms;
    }
}
