/*
 * Runs an account-cancellation form with a reason spinner, a verification-code field and a
 * get-code button whose label turns into a 60-second countdown. A java.util.Timer ticks once a
 * second on its own thread and posts each update back to the button's UI thread. The shared timer
 * and countdown fields tell whether a countdown is running. The submit button is enabled only
 * while the code field holds exactly four characters, and submitting shows a toast and closes the
 * screen.
 */
package com.braviria.ryc.ui.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.util.ToastHelper;

import java.util.Timer;
import java.util.TimerTask;

public class AccountCancelActivity extends BaseActivity implements View.OnClickListener{

    public Spinner spinner;
    public TextView codeButton;
    public EditText codeInput;
    public TextView submitButton;
    /**
     * Label of the idle code button; onClick compares the current text against it to tell whether
     * a countdown is running.
     */
    public String  defaultCodeText = "获取验证码";
    /**
     * Seconds left. It is pre-decremented on each tick, so the first tick at time zero already
     * shows 59, and the tick that reaches 0 restores the label.
     */
    public int countdown = 60; // 倒计时时间
    /**
     * Non-null only while a countdown runs; startCountdown and the tick body both use it as the
     * running flag.
     */
    public Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_cancel);
        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_getCode:

                // During a countdown the button shows digits instead of the default label, so
                // repeat taps are ignored here.
                if (!codeButton.getText().equals(defaultCodeText)){
                    return;
                }
                startCountdown();
                break;
            case R.id.btn_submit:
                ToastHelper.showToast("提交成功");
                finish();
                break;
        }
    }

    /**
     * Schedules ticks with delay 0 and period 1000 ms. For example, ticks at 0 s, 1 s and 2 s show
     * 59, 58 and 57, and the sixtieth tick, about 59 s in, reaches 0 and restores the label.
     */
    public final void startCountdown(){
        if (timer != null){
            return;
        }
        timer = new Timer();
        ToastHelper.showToast("验证码发送成功");
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so view changes are posted to the UI
                // thread. The null check drops ticks that were already queued when onDestroy or
                // the final tick cleared timer.
                codeButton.post(() -> {
                    if (timer == null) {
                        return;
                    }
                    codeButton.setText("" + (--countdown)); // 更新按钮文本为剩余秒数
                    if (countdown == 0) {
                        // Cancelling and nulling timer lets the next tap build a fresh Timer,
                        // because a cancelled Timer cannot schedule tasks again.
                        timer.purge();
                        timer.cancel(); // 当倒计时结束时，取消定时器
                        timer = null;
                        codeButton.setText(defaultCodeText); // 恢复按钮文本
                        countdown = 60; // 重置倒计时时间
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 1000); // 立即开始执行，每隔1秒执行一次
    }

    @Override
    public void onDestroy() {
        // Stops the timer thread when the screen goes away. Ticks that were already posted still
        // arrive, but they see timer as null and return.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }




    public final void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        initTitleToolbar("账号设置", toolbar);
        ((TextView)findViewById(R.id.tv_reason)).setText("申请理由");

        spinner = (Spinner) findViewById(R.id.spinner);
        codeButton = (TextView) findViewById(R.id.btn_getCode);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        codeInput =(EditText) findViewById(R.id.et_code);

        submitButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);

        // Submit starts disabled; only afterTextChanged can enable it.
        submitButton.setClickable(false);
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable){
                // Exactly four characters enable submit. Any other length, including empty or
                // longer input, restores the disabled look and clickability.
                if (editable.toString().length()==4)
                {
                    submitButton.setClickable(true);
                    submitButton.setTextColor(getResources().getColor(R.color.colorWhite));
                    submitButton.setBackgroundResource(R.drawable.shape_btn);
                }else
                {
                    submitButton.setClickable(false);
                    submitButton.setBackgroundResource(R.drawable.shape_btn_cancel);
                    submitButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }
}
