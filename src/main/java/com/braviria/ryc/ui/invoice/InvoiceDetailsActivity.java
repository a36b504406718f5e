/*
 * Loads one invoice record by the "uuid" extra and fills the detail fields from the "result"
 * object of the reply. The fetched map is kept in details, and both click targets reuse it: one
 * passes it whole as JSON to InvoiceDetailsMoreActivity, the other passes its uuid to the order
 * list for that invoice. Because details stays null until the request succeeds, clicks before then
 * do nothing, and a network error leaves it null with only a toast.
 */
package com.braviria.ryc.ui.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;

/**
 * Description： 开票记录详情
 */
public class InvoiceDetailsActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Record key from the launching intent, used only for the fetch; the order screen later gets
     * the uuid from the reply instead.
     */
    public String uuid;
    /**
     * Null until loadDetails succeeds, then holds the reply's "result" map for the click handlers.
     */
    public Map<String, Object> details;

    public TextView tvPhone;
    public TextView tvEmail;
    public TextView tvType;
    public TextView tvHead;
    public TextView tvSocialCode;
    public TextView tvMoney;
    public TextView tvTime;
    public TextView tvState;
    public TextView tvOrderCount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        uuid = getIntent().getStringExtra("uuid");
        setContentView(R.layout.activity_invoice_details);
        initView();
        // Called after initView, since the success callback writes straight into the views that
        // initView looks up.
        loadDetails();
    }

    public final void initView()
    {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        initTitleToolbar("电子开票详情", mToolbar);

        tvPhone = findViewById(R.id.tv_phone);
        tvEmail = findViewById(R.id.tv_email);
        tvType = findViewById(R.id.tv_type);
        tvHead = findViewById(R.id.tv_head);
        tvSocialCode = findViewById(R.id.tv_social_code);
        tvMoney = findViewById(R.id.tv_money);
        tvTime = findViewById(R.id.tv_time);
        tvState = findViewById(R.id.tv_state);
        findViewById(R.id.ll_more).setOnClickListener(this);
        tvOrderCount = findViewById(R.id.tv_order_count);
        findViewById(R.id.check_order).setOnClickListener(this);
    }

    public final void loadDetails()
    {
        showLoading();
        requestDisposable = ApiClient
                .createAuthApi("https://app.example")
                .getInvoiceRecord(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this)
                {
                    @Override
                    public void onSuccess(Map<String, Object> map)
                    {
                        // An empty HashMap is the fallback passed to firstNonEmpty, so the lookups
                        // below have a map to read from when "result" is absent.
                        details = ConvertUtil.firstNonEmpty(map.get("result"), new HashMap<String, Object>());

                        tvPhone.setText(ConvertUtil.toStringSafe(details.get("mobile")));
                        tvEmail.setText(ConvertUtil.toStringSafe(details.get("email")));

                        int type = ConvertUtil.toInteger(details.get("type"));
                        // Every type other than 1 is shown as personal; 1 is shown as enterprise,
                        // matching the values the write screen sends.
                        if (type != 1)
                        {
                            tvType.setText("个人");
                        } else
                        {
                            tvType.setText("企业单位");
                        }
                        tvHead.setText(ConvertUtil.toStringSafe(details.get("companyName")));
                        tvSocialCode.setText(ConvertUtil.toStringSafe(details.get("taxNum")));
                        double faceMoney = ConvertUtil.toDouble(details.get("faceMoney"));
                        tvMoney.setText(ConvertUtil.formatDecimal(faceMoney, 2));
                        tvTime.setText(ConvertUtil.toStringSafe(details.get("cTime")));
                        int status = ConvertUtil.toInteger(details.get("status"));
                        // Status 1 is shown as issued and 2 as in progress; every other value is
                        // shown as failed.
                        switch (status)
                        {
                            case 1:
                                tvState.setText("已开票");
                                break;
                            case 2:
                                tvState.setText("开票中");
                                break;
                            default:
                                tvState.setText("开票失败");
                                break;
                        }
                        // orderCount arrives through Gson as a Double such as 3.0, so it is
                        // formatted with zero decimals before it is placed inside the fixed text.
                        String orderText = "1张发票，含" + ConvertUtil.formatDecimal(details.get("orderCount"), 0) + "条记录";
                        tvOrderCount.setText(orderText);
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        // On failure only a toast is shown; details stays null, so both click
                        // targets do nothing.
                        showToast("网络错误", Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    public void onClick(View v)
    {
        // 详情尚未加载成功时不跳转
        if (details == null)
        {
            return;
        }
        switch (v.getId())
        {
            case R.id.ll_more:
                Intent intent = new Intent(InvoiceDetailsActivity.this, InvoiceDetailsMoreActivity.class);
                // The whole record is forwarded as JSON under "map"; InvoiceDetailsMoreActivity
                // reads the bank, account, address and remark keys from it.
                String s = new Gson().toJson(details);
                intent.putExtra("map", s);
                startActivity(intent);
                break;
            case R.id.check_order:
                Intent intent1 = new Intent(InvoiceDetailsActivity.this, InvoiceDetailsRecordActivity.class);
                // Uses the uuid from the fetched record, not the uuid field taken from the intent.
                intent1.putExtra("uuid", ConvertUtil.toStringSafe(details.get("uuid")));
                startActivity(intent1);
                break;
        }

    }
}
