/*
 * Shows the result screen after a refund request: onCreate reads status, amount, page type and
 * refund count from the launching Intent, then initView fills the layout from them. The status
 * picks the title and the remark text looked up in App.configMap. A pageType of 1 switches to a
 * mode where the toolbar is hidden, the center button is shown, the remark is replaced by a
 * message naming the refund count, and back presses are ignored. In every other mode the left
 * button simply closes the screen.
 */
package com.braviria.ryc.ui.me.money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

/**
 * 退款成功
 */
public class MoneyRefundSuccessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Defaults to -1 when the extra is missing; any value other than 0 or 1 matches no switch
     * case, so the title, toolbar title and remark keep whatever the layout supplies.
     */
    public int status = -1;
    public String money;
    public int pageType = -1;
    /**
     * Only read when pageType is 1, where it is inserted into the remark message.
     */
    public int refundsCount = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        status = intent.getIntExtra("status", -1);
        money = intent.getStringExtra("money");
        pageType = intent.getIntExtra("pageType", -1);
        refundsCount = intent.getIntExtra("refundsCount",1);
        // The layout must be inflated before initView, since every findViewById there expects
        // these views to exist.
        setContentView(R.layout.activity_refund_success);
        initView();
    }

    public final void initView() {
        TextView titleTextView = findViewById(R.id.title);
        TextView contentTextView = findViewById(R.id.content);
        TextView centerTextView = findViewById(R.id.center);
        centerTextView.setOnClickListener(this);
        String content;
        switch (status) {
            case 1:
                initTitleToolbar("退款成功", findViewById(R.id.toolbar));
                titleTextView.setText("退款成功");
                content = App.configMap.get("automaticSuccessRemark");
                contentTextView.setText(content);
                break;
            case 0:
                initTitleToolbar("提交成功", findViewById(R.id.toolbar));
                titleTextView.setText("提交成功");
                content = App.configMap.get("personalSuccessRemark");
                contentTextView.setText(content);
                break;
        }
        ((TextView)findViewById(R.id.money)).setText("¥"+money);
        TextView leftTextView = findViewById(R.id.left);
        leftTextView.setOnClickListener(this);
        // In this mode the message built here overwrites the remark chosen by the switch; with
        // refundsCount 3 it says the refund comes back in 3 payments.
        if(pageType==1){
            leftTextView.setText(R.string.txt_back_pay);
            centerTextView.setVisibility(View.VISIBLE);
            contentTextView.setText("您的退款申请将分"+refundsCount+"笔退回，您可前往退款记录查看，相应的退款结果，若退款失败可重新提交人工处理。");
            findViewById(R.id.toolbar).setVisibility(View.GONE);
        }else {
            leftTextView.setText(R.string.txt_back);
            centerTextView.setVisibility(View.GONE);
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left:
                // Opens the refund list on top without finishing, so this screen stays in the back
                // stack.
                if(pageType==1){
                    startActivity(new Intent(this,MoneyRefundListActivity.class));
                }else {
                    finish();
                }
                break;
            case R.id.center:
                Intent intentMoney = new Intent(this, MoneyActivity.class);
                // With CLEAR_TOP, an existing MoneyActivity in the task is brought forward and the
                // activities above it, this one included, are closed.
                intentMoney.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentMoney);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When pageType is 1 the back press is swallowed, so the user can only leave through the
        // left or center button.
        if(pageType!=1){
            super.onBackPressed();
        }
    }
}
