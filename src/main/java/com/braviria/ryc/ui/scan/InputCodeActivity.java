/*
 * Lets the user type a charging pile code, sends it to the server and opens ConfirmChargeActivity
 * with the pile details from the response. A text watcher keeps the submit button disabled while
 * the field is blank, and a tap passes the trimmed code to queryChargeCode. That method runs the
 * request on an IO thread and handles the result on the main thread. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, and closes itself when a RefreshMessageEvent
 * named "ConfirmChargeActivity" arrives.
 */
package com.braviria.ryc.ui.scan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.StatusBarUtils;
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;

/**
 * 输入充电桩编号，查询后进入确认充电
 */
public class InputCodeActivity extends BaseActivity implements View.OnClickListener {
    public TextView submit;
    public EditText codeInput;
    public Camera camera;

    /**
     * Sets clickability and look together: clickable with the yellow background and terra text
     * when enabled, not clickable with the gray background and gray text otherwise, so a disabled
     * button neither reacts nor looks active.
     */
    public final void updateSubmitButton(boolean enabled) {
        if (enabled) {
            submit.setClickable(true);
            submit.setBackgroundResource(R.drawable.button_selector_yellow);
            submit.setTextColor(getResources().getColor(R.color.btn_terra));
        } else {
            submit.setClickable(false);
            submit.setBackgroundResource(R.drawable.button_selector_gray);
            submit.setTextColor(getResources().getColor(R.color.btn_gray_text));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submitBn:
                // Input is trimmed here as in the text watcher, so text made only of spaces
                // never enables the button.
                queryChargeCode(codeInput.getText().toString().trim());
                break;
        }
    }

    public final void queryChargeCode(String chargingCode) {
        // Disposes any earlier request first, so repeated taps leave only the latest request live
        // in requestDisposable.
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://app.example")
                .beginCharge(chargingCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(InputCodeActivity.this) {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        // An empty map is given as the fallback for a missing result, so a missing
                        // field below reaches ConvertUtil as null instead of a lookup on a null
                        // map.
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(
                                data.get("result"), new HashMap<String, Object>());
                        // Copies six pile fields into extras for ConfirmChargeActivity: pileType
                        // goes as an integer and the rest as strings, so the receiving screen has
                        // to read each with the matching type.
                        Intent intent = new Intent(InputCodeActivity.this, ConfirmChargeActivity.class);
                        intent.putExtra("parkName", ConvertUtil.toStringSafe(result.get("parkName")));
                        intent.putExtra("pileNum", ConvertUtil.toStringSafe(result.get("pileNum")));
                        intent.putExtra("pileType", ConvertUtil.toInteger(result.get("pileType")));
                        intent.putExtra("operatorId", ConvertUtil.toStringSafe(result.get("operatorId")));
                        intent.putExtra("gunId", ConvertUtil.toStringSafe(result.get("gunId")));
                        intent.putExtra("otherStr", ConvertUtil.toStringSafe(result.get("otherStr")));
                        startActivity(intent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A network failure only shows a toast; the field and button keep their
                        // state, so the user can tap again.
                        showToast("网络错误", 0);
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this, false);
        // Paired with the unregister in onDestroy; while registered, onMessageEvent can close this
        // screen.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_input_code);
        initViews();
    }

    public final void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        initTitleToolbar("输入编号", toolbar);
        toolbar.setNavigationIcon(R.mipmap.back);

        submit = (TextView) findViewById(R.id.btn_submitBn);
        submit.setOnClickListener(this);
        // Starts disabled. The text watcher enables it once the field holds non-blank text.
        updateSubmitButton(false);

        codeInput = (EditText) findViewById(R.id.ed_code);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trims before testing, so for example "  12 " enables the button while "   "
                // keeps it disabled.
                String text = s.toString().trim();
                updateSubmitButton(!StringUtils.isEmpty(text));
            }
        });
    }

    @Override
    public void onDestroy() {
        // The camera is released only if one was set, and before unregistering and
        // super.onDestroy.
        if (camera != null) {
            camera.release();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread because it calls finish(). Any other refresh name is ignored, so
     * this screen closes only when the confirm step posts its event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent event) {
        if (event.getRefreshName().equals("ConfirmChargeActivity")) {
            finish();
        }
    }
}
