/*
 * Shows a parking-fee payment screen for the car number passed in the "carNumber" intent extra.
 * initViews disables the pay button, and onStart enables it after one second; tapping it opens the
 * success screen and finishes this one. Two pay-way rows set the payMethod string and swap the
 * check icons between them. A layout listener on the scroll view scrolls to the bottom when the
 * view's bottom edge moves up by more than 100 pixels, for example when the window shrinks.
 */
package com.braviria.ryc.ui.park;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

/**
 * <p>描述：缴费详情</p>
 */
public class PaymentDetailsActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Holds "AliPay" or "WeChatPay"; initViews and the two pay-way clicks always set it together
     * with the matching pair of check icons.
     */
    public String payMethod = "AliPay";//默认选择支付宝
    public String carNumber;
    public TextView payButton;
    public ImageView aliPayIcon,weChatPayIcon;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews so tvCarNum can show it; a missing extra gives null, which setText
        // shows as empty text.
        carNumber = getIntent().getStringExtra("carNumber");
        setContentView(R.layout.activity_payment_details);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start posts a new one-second enable; because initViews disabled the button, the
        // first possible tap comes only after this delay.
        enablePayAfterDelay();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnPrimary:
                Intent intent = new Intent(this,PaymentSuccessActivity.class);
                startActivity(intent);
                // Finishing here means going back from the success screen does not return to this
                // payment page.
                finish();
                break;
            case R.id.llPayWayAli:
                payMethod = "AliPay";
                aliPayIcon.setImageResource(R.mipmap.open_debit_check_yes);
                weChatPayIcon.setImageResource(R.mipmap.open_debit_check_not);
                break;
            case R.id.llPayWayWeChat:
                payMethod = "WeChatPay";
                aliPayIcon.setImageResource(R.mipmap.open_debit_check_not);
                weChatPayIcon.setImageResource(R.mipmap.open_debit_check_yes);
                break;
        }
    }

    public final void initViews(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        initTitleToolbar("缴费详情",toolbar);

        ScrollView scrollView = findViewById(R.id.sv);
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(final View scrollView, int left, int top, int right, int bottom,int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Zero bottoms are skipped, which excludes the first layout pass; e.g. a bottom
                // that moves from 1800 to 1000 gives 800 > 100, so the scroll is posted, while a
                // move of 60 pixels is ignored.
                if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > 100) {
                    final View decorView = getWindow().getDecorView();
                    // Posting defers the scroll until the current layout pass is over, so the
                    // heights read in run are the new ones.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (scrollView != null && decorView != null) {
                                // Example: a decor height of 2000 and a scroll view height of 1200
                                // scroll to y = 800; if the scroll view is taller than the decor
                                // view, the value is clamped to 0.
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

        payButton = findViewById(R.id.btnPrimary);
        payButton.setOnClickListener(this);
        // This must come after setOnClickListener, which makes the view clickable again; reversing
        // the two would leave the button tappable before the delay.
        setPayButtonState(false);

        TextView tvCarNum = findViewById(R.id.tvCarNum);
        tvCarNum.setText(carNumber);

        findViewById(R.id.llPayWayAli).setOnClickListener(this);
        findViewById(R.id.llPayWayWeChat).setOnClickListener(this);
        aliPayIcon = findViewById(R.id.ivPayWayAli_Yes);
        weChatPayIcon = findViewById(R.id.ivPayWayWeChat_Yes);
        // Resets the selection to the first option so that the field and both icons agree whenever
        // the views are rebuilt.
        payMethod = "AliPay";
        aliPayIcon.setImageResource(R.mipmap.open_debit_check_yes);
        weChatPayIcon.setImageResource(R.mipmap.open_debit_check_not);
    }

    public final void enablePayAfterDelay(){
        // The Handler is bound to the looper of the thread that creates it, the main thread here,
        // so the button is changed on the UI thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setPayButtonState(true);
            }
        },1000);
    }

    /**
     * The disabled state both blocks clicks with setClickable(false) and shows the gray style; the
     * enabled state restores the green background and white text.
     */
    public final void setPayButtonState(boolean isEnable){
        if(isEnable){
            payButton.setClickable(true);
            payButton.setBackgroundResource(R.drawable.btn_green_bg);
            payButton.setTextColor(getResources().getColor(R.color.white));
        }else{
            payButton.setClickable(false);
            payButton.setBackgroundResource(R.drawable.btn_gray_bg);
            payButton.setTextColor(getResources().getColor(R.color.gray));
        }
    }

}
