/*
 * Shows the itemized charging records of one charge, identified by the "uuid" intent extra.
 * onCreate builds the list adapter first and then starts the request. On success, the "result"
 * entry replaces records and is handed to the adapter. bindView turns each record's begin and end
 * timestamps into a time range. It also scales the money fields down by 100 and the energy field
 * down by 1000 for display.
 */
package com.braviria.ryc.ui.charge;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.crash.list.BaseListAdapter;
import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChargeDetailsActivity extends BaseActivity {
    public List<Map<String, Object>> records = new ArrayList<>();
    public String chargeUuid = "";
    public BaseListAdapter adapter;
    /**
     * Holds the current details request so cancelRequest can dispose it before a new one starts.
     */
    public Disposable disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_details);
        // getStringExtra returns null when the "uuid" extra is absent, replacing the "" default.
        chargeUuid = getIntent().getStringExtra("uuid");
        initList();
        loadDetails();
    }

    /**
     * 加载收费明细请求
     */
    public final void loadDetails() {
        // The progress indicator is cleared only when a non-empty result arrives; on a thrown
        // error only a toast is shown.
        setProgressVisible(true);
        cancelRequest();
        disposable = ApiClient
                .createAuthApi("https://server.example")
                .getChargeRecordDetail(chargeUuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        Object obj = result.get("result");
                        if (obj != null) {
                            // A result whose string form is empty is treated like a missing one:
                            // records stay as they were and the progress indicator stays on.
                            if (!StringUtils.isEmpty(ConvertUtil.toStringSafe(obj))) {
                                setProgressVisible(false);
                                records = ConvertUtil.firstNonEmpty(obj, new ArrayList<Map<String, Object>>());
                                // The new list is handed to the adapter through setItems because
                                // records is reassigned here, not refilled.
                                adapter.setItems(records);
                                if (records.size() == 0) {
                                    // An empty record list turns the progress indicator back on
                                    // after it was cleared above.
                                    setProgressVisible(true);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * 初始化收费明细列表
     */
    public final void initList() {
        initTitleToolbar("收费明细", (Toolbar) findViewById(R.id.toolbar));
        ListView list = findViewById(R.id.list);
        adapter = new BaseListAdapter<Map<String, Object>>(records, this, R.layout.charge_details_item_layout) {
            @Override
            public void bindView(BaseListAdapter.ViewHolder holder, Map<String, Object> data) {
                // The input pattern must match the server's full timestamps, for example a time
                // part of 08:05:00 becomes "08:05" through the second format.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                Date d1;
                Date d2;
                TextView time = holder.findTextView(R.id.time);
                String t1 = "";
                String t2 = "";
                try {
                    d1 = sdf1.parse(ConvertUtil.toStringSafe(data.get("beginTime")));
                    d2 = sdf1.parse(ConvertUtil.toStringSafe(data.get("endTime")));
                    t1 = sdf2.format(d1);
                    t2 = sdf2.format(d2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                time.setText(t1 + "-" + t2);
                TextView money = holder.findTextView(R.id.money);
                // Amounts arrive in hundredths, so an electMoney of 1234 becomes 12.34.
                double electMoney = ConvertUtil.toDouble(data.get("electMoney")) / 100.0;
                double electPrice = ConvertUtil.toDouble(data.get("electPrice")) / 100.0;
                double serviceMoney = ConvertUtil.toDouble(data.get("serviceMoney")) / 100.0;
                double servicePrice = ConvertUtil.toDouble(data.get("servicePrice")) / 100.0;
                // Energy arrives in thousandths, so a degree value of 12500 becomes 12.5 and is
                // shown as 12.500.
                double degree = ConvertUtil.toDouble(data.get("degree")) / 1000.0;
                // The total is the sum of the scaled amounts, so service 566 and electricity 1234
                // show as 18.00.
                money.setText(ConvertUtil.formatDecimal(serviceMoney + electMoney, 2));
                holder.findTextView(R.id.elecMoney).setText("电费：" + ConvertUtil.formatDecimal(electMoney, 2) + "元");
                // Unit prices are joined as raw doubles without formatDecimal, so a price of 120
                // shows as "(1.2元/度)".
                holder.findTextView(R.id.elecPrice).setText("(" + electPrice + "元/度)");
                holder.findTextView(R.id.serviceMoney).setText("服务费：" + ConvertUtil.formatDecimal(serviceMoney, 2) + "元");
                holder.findTextView(R.id.servicePrice).setText("(" + servicePrice + "元/度)");
                holder.findTextView(R.id.degree).setText("充电度数：" + ConvertUtil.formatDecimal(degree, 3) + "度");
            }
        };
        list.setAdapter(adapter);
    }

    /**
     * Disposes the previous request only if one exists and is still active, so calling it before
     * the first request or twice in a row does nothing.
     */
    public void cancelRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
