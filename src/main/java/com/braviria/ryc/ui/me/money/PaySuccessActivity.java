/*
 * Result screen shown after a recharge or payment, driven by the type, money and orderNum extras.
 * initViews shows the amount with a yuan suffix. Each onStart, type 1 queries the Alipay payment
 * and type 2 queries the WeChat payment for the order number, and the returned result string is
 * stored. An empty result switches the screen to a processing state. The detail button opens
 * MoneyRecordDetailActivity: types 1 and 2 pass the stored result as the uuid, type 3 passes the
 * order number, and the screen then finishes.
 */
package com.braviria.ryc.ui.me.money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.net.ApiClient;
import app.net.ResponseObserver;

import app.util.ConvertUtil;
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * 支付成功
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Type 1 and type 2 trigger a status query; type 3 only changes what the detail button sends;
     * the default 0 does neither.
     */
    public int type;
    public String money;
    public String orderNum;
    public TextView titleView;
    public TextView detailButton;
    public TextView statusView;
    public TextView progressView;
    public TextView amountView;
    /**
     * Written by either status query and read by onClick; it stays null until a query succeeds.
     */
    public String result;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        money = intent.getStringExtra("money");
        orderNum = intent.getStringExtra("orderNum");
        setContentView(R.layout.activity_pay_success);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        //检查支付状态
        switch (type) {
            case 1:
                loadPaymentStatus();
                break;
            case 2:
                loadRechargeStatus();
                break;
        }
    }

    public final void initViews() {
        titleView = findViewById(com.braviria.ryc.R.id.title);
        initTitleToolbar("充值成功", findViewById(R.id.toolbar));

        statusView = findViewById(R.id.status);
        progressView = findViewById(R.id.progress_bar);

        findViewById(R.id.left).setOnClickListener(this);

        detailButton = findViewById(R.id.detail);
        detailButton.setOnClickListener(this);

        amountView = findViewById(R.id.amount);
        // A missing money extra would show as "null元".
        amountView.setText(money + "元");
    }

    public final void loadRechargeStatus() {
        disposeRequest();
        // Same flow as loadPaymentStatus, but it calls the WeChat query for the order number.
        requestDisposable = ApiClient.createAuthApi("https://app.service.example")
                .queryWxPayment(orderNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {

                        result = ConvertUtil.toStringSafe(response.get("result"));

                        // An empty result is treated as still pending: the title changes, the
                        // detail button is hidden but keeps its space, a processing status and a
                        // progress bar appear, and the amount is removed. A non-empty result
                        // leaves the initial layout unchanged.
                        if (StringUtils.isEmpty(result)) {

                            titleView.setText("充值完成");
                            detailButton.setVisibility(View.INVISIBLE);
                            statusView.setText("充值处理中......");
                            progressView.setVisibility(View.VISIBLE);
                            amountView.setVisibility(View.GONE);

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    public final void loadPaymentStatus() {
        disposeRequest();
        // Alipay counterpart of loadRechargeStatus; the response handling is identical.
        requestDisposable = ApiClient.createAuthApi("https://app.service.example")
                .queryAliPayment(orderNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {

                        result = ConvertUtil.toStringSafe(response.get("result"));

                        if (StringUtils.isEmpty(result)) {

                            titleView.setText("充值完成");
                            detailButton.setVisibility(View.INVISIBLE);
                            statusView.setText("充值处理中......");
                            progressView.setVisibility(View.VISIBLE);
                            amountView.setVisibility(View.GONE);

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.left) {
            finish();
        } else if (id == R.id.detail) {
            Intent intent = new Intent(this, MoneyRecordDetailActivity.class);
            switch (type) {
                case 1:
                    // Until a query has returned a non-empty result, tapping detail does nothing
                    // and the screen stays open.
                    if(StringUtils.isEmpty(result)){
                        return;
                    }
                    intent.putExtra("type", 0);
                    intent.putExtra("uuid", result);
                    break;
                case 2:
                    if(StringUtils.isEmpty(result)){
                        return;
                    }
                    intent.putExtra("type", 0);
                    intent.putExtra("uuid", result);
                    break;
                // Type 3 needs no query; the order number itself is the uuid, sent with detail
                // type 1.
                case 3:
                    intent.putExtra("type", 1);
                    intent.putExtra("uuid", orderNum);
                    break;
            }
            // For any other type the detail screen starts with no extras.
            startActivity(intent);
            // Finishing after the launch means back from the detail screen skips this one.
            finish();
        }
    }
}
