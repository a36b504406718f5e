/*
 * Shows a finished charging session on a circular progress view with a 0–100 scale. initViews
 * builds the view at progress 0, and onStart sets the fixed value 66 each time the screen becomes
 * visible. Tapping the secondary button closes the screen.
 */
package com.braviria.ryc.ui.scan;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.widget.CircleProgressView;

import app.util.StatusBarUtils;

/**
 * <p>描述：充电完成</p>
 */
public class ChargeFinishActivity extends BaseActivity implements View.OnClickListener{

    public CircleProgressView progressView;
    public int progress = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before the layout is set, with false passed as the dark-mode flag for this
        // screen's status bar.
        StatusBarUtils.setStatusBarDarkMode(this,false);
        setContentView(R.layout.activity_charge_finish);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-applied on every start, so the ring shows 66 out of the max of 100, about two thirds
        // of the circle.
        progress = 66;
        progressView.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnSecondary:
                finish();
                break;
        }
    }

    public final void initViews(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        initTitleToolbar("教工路充场站",toolbar);

        progressView = findViewById(R.id.cpvChargeFinish);
        // With a max of 100, the progress value reads directly as a percentage.
        progressView.setMax(100);
        progressView.setProgress(progress);

        findViewById(R.id.tvChargeStatue_Restart).setOnClickListener(this);
        findViewById(R.id.btnSecondary).setOnClickListener(this);
    }

}
