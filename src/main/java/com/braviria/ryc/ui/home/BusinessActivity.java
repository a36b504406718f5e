/*
 * Collects a merchant cooperation application (company, phone, contact name and address) and
 * submits it to the server. The submit button starts disabled. Three text watchers enable it only
 * while phone, name and address are all non-empty; the company field is not checked. Tapping
 * submit disables the button again and sends the trimmed values through submitApply, and every
 * response path enables it again. On success the server's message is shown in a toast, the success
 * screen opens and this form closes.
 */
package com.braviria.ryc.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.net.ApiClient;
import app.net.ApiService;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class BusinessActivity extends BaseActivity implements View.OnClickListener {
    public TextView submitButton;
    /**
     * All four are read trimmed on submit; phone, name and address also control whether the submit
     * button is enabled.
     */
    public EditText companyEdit, phoneEdit, nameEdit, addressEdit;

    /**
     * The parameters arrive as company, phone, name, address, but uploadBusinessInfo receives them
     * as company, name, phone, address.
     */
    public void submitApply(String company,String phone,String name,String address){
        disposeRequest();
        ApiService requestApi= ApiClient.createAuthApi("https://app.example");
        requestDisposable =
                requestApi.uploadBusinessInfo(company,name,phone,address)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                            @Override
                            public void showError(Map<String, Object> map) {
                                // Server-reported failures re-enable the button so the user can
                                // resubmit, then defer to the base handling.
                                setSubmitEnabled(true);
                                super.showError(map);
                            }
                            @Override
                            public void onSuccess(Map<String, Object> map) {
                                setSubmitEnabled(true);
                                // The toast shows whatever "msg" the server returned.
                                String msg = ConvertUtil.toStringSafe(map.get("msg"));
                                showToast(msg,0);
                                // 跳转申请成功界面
                                Intent intent = new Intent(BusinessActivity.this, BusinessSuccessActivity.class);
                                startActivity(intent);
                                // Finishing after starting the success screen removes the form
                                // from the back stack.
                                finish();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                setSubmitEnabled(true);
                                showToast("网络错误",0);
                            }
                        });
    }

    /**
     * Clickability and look change together. Enabled means clickable with a green background and
     * white text; disabled means not clickable with a gray background and gray text.
     */
    public final void setSubmitEnabled(boolean enabled) {
        if (enabled) {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.shape_item_bg_green);
            submitButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.shape_item_bg_gray);
            submitButton.setTextColor(getResources().getColor(R.color.color_aeaeae));
        }
    }
    public final void initViews(){
        // ToolBar
        Toolbar toolbar = findViewById(R.id.default_toolbar);
        initTitleToolbar("商家合作",toolbar);
        // 滚动
        ScrollView scrollView = findViewById(R.id.activity_business_scroll);
        // 提交按钮
        submitButton = findViewById(R.id.activity_business_apply_submit);
        submitButton.setOnClickListener(this);
        // Must come after setOnClickListener, because setting a click listener makes the view
        // clickable again. In this order the button starts disabled.
        setSubmitEnabled(false);
        // 编辑框
        companyEdit = findViewById(R.id.activity_business_company);
        phoneEdit = findViewById(R.id.activity_business_phone);
        nameEdit = findViewById(R.id.activity_business_name);
        addressEdit = findViewById(R.id.activity_business_address);
        // 监听手机号变化
        phoneEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                    @Override
                    public void afterTextChanged(Editable editable) {
                        String phone = editable.toString();
                        boolean value = true;
                        // The field being edited is tested as typed, while the other two are
                        // trimmed first. For example, typing a phone number while name and address
                        // are filled enables submit, and clearing the phone number disables it.
                        value = value && !StringUtils.isEmpty(phone);
                        value = value && !StringUtils.isEmpty(nameEdit.getText().toString().trim());
                        value = value && !StringUtils.isEmpty(addressEdit.getText().toString().trim());
                        setSubmitEnabled(value);
                    }
                }
        );
        // 监听姓名变化
        nameEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                    @Override
                    public void afterTextChanged(Editable editable) {
                        String name = editable.toString();
                        boolean value = true;
                        // Same rule as the phone watcher, with the name as the field being edited.
                        value = value && !StringUtils.isEmpty(name);
                        value = value && !StringUtils.isEmpty(phoneEdit.getText().toString().trim());
                        value = value && !StringUtils.isEmpty(addressEdit.getText().toString().trim());
                        setSubmitEnabled(value);
                    }
                }
        );
        // 监听地址变化
        addressEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                    @Override
                    public void afterTextChanged(Editable editable) {
                        String address = editable.toString();
                        boolean value = true;
                        // Same rule again, with the address as the field being edited.
                        value = value && !StringUtils.isEmpty(address);
                        value = value && !StringUtils.isEmpty(phoneEdit.getText().toString().trim());
                        value = value && !StringUtils.isEmpty(nameEdit.getText().toString().trim());
                        setSubmitEnabled(value);
                    }
                }
        );
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_apply);
        initViews();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_business_apply_submit:
                // The button is disabled before the request starts, so repeated taps cannot send
                // duplicate applications while one is pending.
                setSubmitEnabled(false);
                submitApply(
                        companyEdit.getText().toString().trim(),
                        phoneEdit.getText().toString().trim(),
                        nameEdit.getText().toString().trim(),
                        addressEdit.getText().toString().trim()
                );
            default:
        }
    }
}
