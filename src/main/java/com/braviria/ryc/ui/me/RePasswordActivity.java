/*
 * Lets the user change their password: three input fields drive a submit button that stays
 * disabled until all three hold text. A tap validates the entries and sends the old and new
 * password to the auth API. onCreate sets the layout and then calls initViews, which must run
 * before any watcher or click can fire because the fields are only assigned there. On success the
 * new password is stored through App.setPassword and the screen closes; on any error only a toast
 * is shown and the inputs stay in place.
 */
package com.braviria.ryc.ui.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Map;
import io.reactivex.schedulers.Schedulers;

/**
 * 修改密码页面
 */
public class RePasswordActivity extends BaseActivity implements View.OnClickListener {

    public TextView submitButton;
    public EditText oldPassword;
    public EditText newPassword;
    public EditText confirmPassword;

    /**
     * Switches the clickable state, background drawable and text colour together, so the button
     * always looks the way it behaves.
     */
    public final void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.rect_fill_round_default24_l_5_pressed);
            submitButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.rect_fill_round_default24_l_5_nor);
            submitButton.setTextColor(getResources().getColor(R.color.txt_black_999));
        }
    }


    public final void initViews() {
        //初始化标题
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        initTitleToolbar("修改密码", toolbar);

        //确定
        submitButton = (TextView) findViewById(R.id.id_button_submit);
        submitButton.setOnClickListener(this);
        setSubmitEnabled(false); // 默认禁用,三个输入框都有内容才可以点击

        //旧密码
        oldPassword = findViewById(R.id.id_old_password);

        //新密码
        newPassword = findViewById(R.id.id_new_password);

        //再次输入新密码
        confirmPassword = findViewById(R.id.id_confirm_password);


        //旧密码输入框校验
        oldPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // Enables submit only when this field and the other two (trimmed) are all
                // non-empty. Each of the three watchers repeats this test with its own field as s,
                // so the button state follows whichever field changed last.
                setSubmitEnabled(!StringUtils.isEmpty(text)
                        && (!StringUtils.isEmpty(newPassword.getText().toString().trim()))
                        && (!StringUtils.isEmpty(confirmPassword.getText().toString().trim())));
            }
        });

        //新密码输入框校验
        newPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                setSubmitEnabled(!StringUtils.isEmpty(text)
                        && (!StringUtils.isEmpty(oldPassword.getText().toString().trim()))
                        && (!StringUtils.isEmpty(confirmPassword.getText().toString().trim())));
            }
        });

        //重复密码输入框校验
        confirmPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                setSubmitEnabled(!StringUtils.isEmpty(text)
                        && (!StringUtils.isEmpty(oldPassword.getText().toString().trim()))
                        && (!StringUtils.isEmpty(newPassword.getText().toString().trim())));
            }
        });


    }


    /**
     * Sends the request on the io scheduler and handles the reply on the main thread.
     * disposeRequest runs first, so a repeat tap replaces the subscription kept in
     * requestDisposable. newPassword is final because the success callback reads it to update the
     * stored password.
     */
    public final void changePassword(String oldPassword, final String newPassword) {
        disposeRequest();


        requestDisposable = ApiClient.createAuthApi("https://app.service.example").updatePassword(oldPassword, newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        //密码修改成功,修改本地用户密码
                        App.setPassword(newPassword);
                        showToast("密码修改成功", 0);
                        // finish runs only on success, so after a failure the entered values
                        // remain for another try.
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Every error reaches this consumer and shows the same message, whatever
                        // its cause.
                        showToast("网络错误", 0);
                    }
                });


    }


    @Override
    public void onClick(View v) {
        String oldPasswordText;
        String newPasswordText;
        String confirmPasswordText;
        int id = v.getId();
        // Checks run in field order and stop at the first failure; for example, with all three
        // fields empty only the old-password message is shown.
        if (id == R.id.id_button_submit) {
            //校验输入后调用修改密码接口
            oldPasswordText = oldPassword.getText().toString().trim();
            if (StringUtils.isEmpty(oldPasswordText)) {
                showToast("请输入旧密码", 0);
                return;
            }

            newPasswordText = newPassword.getText().toString().trim();
            if (StringUtils.isEmpty(newPasswordText)) {
                showToast("请输入新密码", 0);
                return;
            }

            confirmPasswordText = confirmPassword.getText().toString().trim();
            if (StringUtils.isEmpty(confirmPasswordText)) {
                showToast("请再次输入新密码", 0);
                return;
            }
            // The comparison uses trimmed text, so "abc " and "abc" count as equal, and the
            // trimmed value is what changePassword sends.
            if (!newPasswordText.equals(confirmPasswordText)) {
                showToast("两次新密码不一致", 0);
                return;
            }
            //这里调用修改密码接口
            changePassword(oldPasswordText, newPasswordText);
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_update);

        // The layout must be set before this call because initViews looks up every view by id.
        initViews();


    }
}
