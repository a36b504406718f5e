/*
 * Confirms a finished parking payment. The primary button just closes the screen, while the
 * secondary button opens order details and also finishes this screen, so going back skips it.
 * initViews attaches the same scroll-to-bottom layout listener as the payment screen.
 */
package com.braviria.ryc.ui.park;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

/**
 * <p>描述：缴费成功</p>
 */
public class PaymentSuccessActivity extends BaseActivity implements View.OnClickListener{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_success);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnPrimary:
                finish();
                break;
            case R.id.btnSecondary:
                // Finishing after the start means back from order details does not return to this
                // confirmation.
                Intent intent = new Intent(PaymentSuccessActivity.this,OrderDetailsActivity.class);
                startActivity(intent);
                finish();
                break;
        }

    }

    public final void initViews(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        initTitleToolbar("缴费成功",toolbar);

        ScrollView scrollView = findViewById(R.id.sv);
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(final View scrollView, int left, int top, int right, int bottom,int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Both bottoms must be non-zero, which skips the first layout; e.g. a bottom
                // moving from 1800 to 1100 gives 700 > 100, so the scroll runs.
                if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > 100) {
                    final View decorView = getWindow().getDecorView();
                    // Posted so that it runs after the layout pass, when the decor and scroll view
                    // heights are final.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (scrollView != null && decorView != null) {
                                // The distance is the decor height minus the scroll view height,
                                // e.g. 2000 - 1300 = 700; it is clamped to zero when the scroll
                                // view is at least as tall as the window.
                                int scrollHeight = decorView.getMeasuredHeight() - scrollView.getHeight();
                                if (scrollHeight < 0) {
                                    scrollHeight = 0;
                                }
                                scrollView.scrollTo(0, scrollHeight);
                            }
                        }
                    });
                }
            }
        });

        findViewById(R.id.btnPrimary).setOnClickListener(this);
        findViewById(R.id.btnSecondary).setOnClickListener(this);
    }
}
