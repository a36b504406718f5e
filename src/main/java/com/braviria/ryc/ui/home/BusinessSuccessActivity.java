/*
 * Confirms a submitted merchant application with a single button that closes the screen. The
 * button reuses the submit button id from the form layout.
 */
package com.braviria.ryc.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

public class BusinessSuccessActivity extends BaseActivity implements View.OnClickListener {
    public TextView finishButton;

    /**
     * Toggles clickability together with the green or gray styling, in the same way as the form
     * screen's submit button.
     */
    public final void setButtonEnabled(boolean enabled) {
        if (enabled) {
            finishButton.setClickable(true);
            finishButton.setBackgroundResource(R.drawable.shape_item_bg_green);
            finishButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            finishButton.setClickable(false);
            finishButton.setBackgroundResource(R.drawable.shape_item_bg_gray);
            finishButton.setTextColor(getResources().getColor(R.color.color_aeaeae));
        }
    }

    public final void initViews(){
        // ToolBar
        Toolbar toolbar = findViewById(R.id.default_toolbar);
        initTitleToolbar("申请成功",toolbar);
        // 提交按钮
        finishButton = findViewById(R.id.activity_business_apply_submit);
        finishButton.setOnClickListener(this);
        // Called after setOnClickListener, which leaves the button clickable with the green
        // enabled style.
        setButtonEnabled(true);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_apply_success);
        initViews();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_business_apply_submit:
                // The form screen finished itself when it opened this one, so closing here returns
                // to the screen that came before the form.
                finish();
            default:
        }
    }
}
