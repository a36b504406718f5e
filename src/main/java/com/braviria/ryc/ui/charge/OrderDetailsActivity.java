/*
 * Shows the details of one charging order. The screen takes an order key from its launch intent, a
 * push-notification click or a JSON extra. It then fetches three server records in parallel and
 * fills text views, a discount list and a flow-laid-out payment list from them. onCreate stores
 * the keys and binds views through initViews, and onStart, which runs on every return to the
 * foreground, refreshes param from the extra and calls requestData. requestData cancels any
 * pending calls through disposeRequests before issuing new ones, and onDestroy cancels them again
 * so no callback reaches the views afterwards.
 */
package com.braviria.ryc.ui.charge;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.sdk.android.push.popup.PopupNotifyClick;
import com.alibaba.sdk.android.push.popup.PopupNotifyClickListener;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.widget.FlowLayoutManager;
import com.braviria.ryc.widget.NoScrollListView;
import com.braviria.ryc.widget.XRecyclerView;

import app.crash.list.BaseListAdapter;
import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.StringUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * 订单详情
 */
public class OrderDetailsActivity extends BaseActivity {

    /**
     * Runs on each return to the foreground, not only after creation, so the order is fetched
     * again every time the screen becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();

        String extraMap = getIntent().getStringExtra("extraMap");
        // An absent or empty extraMap leaves param as onCreate set it. Malformed JSON or a missing
        // "param" key throws JSONException, which is only logged, so the earlier value also stands
        // then.
        if (!TextUtils.isEmpty(extraMap)) {
            try {
                JSONObject object = new JSONObject(getIntent().getStringExtra("extraMap"));
                param = object.getString("param");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Relies on onCreate having run initViews, because the request callbacks write into the
        // views and adapters bound there.
        requestData();
    }

    /**
     * Order key used when uuid is empty. It is filled from the "param" intent extra, a
     * notification click's extra map, or the JSON extraMap extra, with the latest writer winning.
     */
    public String param;
    /**
     * Preferred order key. It is also the only key for the charge-detail request and the value
     * passed on to ChargeDetailsActivity.
     */
    public String uuid;
    public TextView totalPaid;
    public TextView orderNum;
    public TextView parkName;
    public TextView pileNum;//枪号
    public TextView pileType;//枪类型 1直流 2交流
    public TextView stopReason;//停止原因
    public TextView beginTime;//充电开始时间
    public TextView endTime;//充电结束时间
    public TextView duration;//充电时长
    public TextView degree;//充电度数
    public TextView num;
    public TextView payType;//支付方式
    public TextView payTime;//支付时间
    public TextView payStatus;//支付状态 0 支付成功
    public TextView chargeMoney;//充电费用
    public TextView paidMoney;//已收费用

    public RelativeLayout detailsLayout;

    /**
     * Replaced wholesale by the order callback and handed to discountAdapter through setItems.
     */
    public List<Map<String, Object>> discountList = new ArrayList<>();
    public BaseListAdapter<Map<String, Object>> discountAdapter;

    public XRecyclerView flowRecyclerView;
    /**
     * Filled in place by the order callback; this same list instance is given to payAdapter in
     * initViews.
     */
    public List<AdapterTypeBean> payList = new ArrayList<>();
    public XRecyclerView.XRecyclerViewAdapter payAdapter;

    /**
     * One handle per concurrent request in requestData, so disposeRequests can cancel each one
     * independently.
     */
    public Disposable infoDisposable;
    public Disposable payDisposable;
    public Disposable listDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        param = intent.getStringExtra("param");
        uuid = intent.getStringExtra("uuid");

        //推送通知点击时取出参数
        PopupNotifyClick popupNotifyClick = new PopupNotifyClick(new PopupNotifyClickListener() {
            @Override
            public void onSysNoticeOpened(String title, String content, Map<String, String> extraMap) {
                param = extraMap.get("param");
            }
        });
        // Hands the launch intent to the push helper so the listener above can pick param out of a
        // notification click's extras.
        popupNotifyClick.onCreate(this, getIntent());

        // The layout must be set before initViews, whose findViewById calls depend on it.
        setContentView(R.layout.activity_order_details);

        initViews();
    }

    /**
     * Binds every text view and both adapters once; the request callbacks only write into what is
     * set up here.
     */
    public final void initViews() {
        initTitleToolbar("订单详情", (Toolbar) findViewById(R.id.mainToolbar));

        totalPaid = findViewById(R.id.totalPaid);

        orderNum = findViewById(R.id.orderNum);

        parkName = findViewById(R.id.parkName);

        pileNum = findViewById(R.id.pileNum);

        pileType = findViewById(R.id.pileType);

        stopReason = findViewById(R.id.stopReason);

        beginTime = findViewById(R.id.beginTime);

        endTime = findViewById(R.id.endTime);

        duration = findViewById(R.id.duration);

        degree = findViewById(R.id.degree);

        num = findViewById(R.id.num);

        payType = findViewById(R.id.payType);

        payTime = findViewById(R.id.payTime);

        payStatus = findViewById(R.id.payStatus);

        chargeMoney = findViewById(R.id.chargeMoney);

        paidMoney = findViewById(R.id.paidMoney);

        NoScrollListView discountListView = findViewById(R.id.discountList);
        discountAdapter = new BaseListAdapter<Map<String, Object>>(discountList, this, R.layout.item_order_discount) {
            @Override
            public void bindView(ViewHolder holder, Map<String, Object> item) {

                String name = ConvertUtil.toStringSafe(item.get("name"));
                // The amount arrives in cents and is shown as a deduction with two decimals, e.g.
                // money 250 gives "-￥2.50".
                String money = "-￥" + ConvertUtil.formatDecimal(ConvertUtil.toDouble(item.get("money")) / 100, 2);

                TextView nameText = holder.findTextView(R.id.dName);
                TextView moneyText = holder.findTextView(R.id.dMoney);

                nameText.setText(name);
                moneyText.setText(money);

            }
        };
        discountListView.setAdapter(discountAdapter);

        flowRecyclerView = findViewById(R.id.flowRecyclerView);
        FlowLayoutManager layoutManager = new FlowLayoutManager(this, true);
        flowRecyclerView.setLayoutManager(layoutManager);
        payAdapter = new XRecyclerView.XRecyclerViewAdapter(this, payList, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, AdapterTypeBean item, int position) {

            }
        }, R.layout.item_order_pay) {
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean item, int position) {
                Map<String, Object> payItem = item.getData();
                TextView pName = holder.getView(R.id.dName);
                TextView pMoney = holder.getView(R.id.dMoney);

                // Same cents convention but without the currency sign, e.g. 1999 gives "19.99".
                double money = ConvertUtil.toDouble(payItem.get("money")) / 100;

                pName.setText(ConvertUtil.toStringSafe(payItem.get("name")));
                pMoney.setText(ConvertUtil.formatDecimal(money, 2));
            }
        };
        flowRecyclerView.setAdapter(payAdapter);

        // Payment rows form a fixed list, so the pull-to-refresh and load-more gestures are turned
        // off.
        flowRecyclerView.setPullRefreshEnable(false);
        flowRecyclerView.setPullLoadEnable(false);

        detailsLayout = findViewById(R.id.detailsLayout);
        detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailsActivity.this, ChargeDetailsActivity.class);
                intent.putExtra("uuid", uuid);
                startActivity(intent);
            }
        });

    }

    /**
     * Fires three independent requests at once. Their callbacks arrive on the main thread in any
     * order, and each fills its own part of the screen.
     */
    public final void requestData() {

        setProgressVisible(true);

        // Cancels calls left from an earlier onStart so stale responses cannot overwrite the views
        // once a new round starts.
        disposeRequests();

        // Uses uuid when it is non-empty, else param. The call runs on the IO scheduler and its
        // result is delivered on the main thread, where the views can be updated.
        infoDisposable = ApiClient.createAuthApi("https://app.example").getChargeRecordOne(TextUtils.isEmpty(uuid) ? param : uuid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<Map<String, Object>>(this) {
            @Override
            public void onSuccess(Map<String, Object> response) {
                Object result = response.get("result");
                // A null or blank result leaves the screen unchanged, including the progress
                // indicator.
                if (null == result || StringUtils.isEmpty(ConvertUtil.toStringSafe(result))) {
                    return;
                }
                // Either this callback or the order callback hides the progress shown at the
                // start, whichever first arrives with data.
                setProgressVisible(false);
                Map<String, Object> infoMap = ConvertUtil.firstNonEmpty(result, new HashMap<>());

                String totalPrice = "-" + ConvertUtil.formatDecimal(ConvertUtil.toDouble(infoMap.get("totalMoney")) / 100, 2) + "元";
                orderNum.setText(ConvertUtil.toStringSafe(infoMap.get("orderNum")));
                parkName.setText(ConvertUtil.toStringSafe(infoMap.get("parkName")));
                pileNum.setText(ConvertUtil.toStringSafe(infoMap.get("pileNum")));

                // Only codes 1 and 2 have labels; any other value shows an empty string.
                int pileTypeValue = ConvertUtil.toInteger(infoMap.get("pileType"));
                String pileTypeString = "";
                switch (pileTypeValue) {
                    case 1:
                        pileTypeString = "直流";
                        break;
                    case 2:
                        pileTypeString = "交流";
                        break;
                }
                pileType.setText(pileTypeString);

                int stopReasonValue = ConvertUtil.toInteger(infoMap.get("stopReason"));
                String stopReasonString;
                // Codes 0 to 4 each get their own text, and any other value falls to the default
                // label, so this view never stays empty.
                switch (stopReasonValue) {
                    case 0:
                        stopReasonString = "用户手动停止充电";
                        break;
                    case 1:
                        stopReasonString = "客户归属运营商停止充电";
                        break;
                    case 2:
                        stopReasonString = "停止充电";
                        break;
                    case 3:
                        stopReasonString = "充电器设备故障";
                        break;
                    case 4:
                        stopReasonString = "连接器断开";
                        break;
                    default:
                        stopReasonString = "其它";
                        break;
                }
                stopReason.setText(stopReasonString);

                beginTime.setText(ConvertUtil.toStringSafe(infoMap.get("beginTime")));
                endTime.setText(ConvertUtil.toStringSafe(infoMap.get("endTime")));

                // Duration is divided by 60, shown with no decimals and labelled in minutes, e.g.
                // 5400 becomes 90.
                String timeDuration = ConvertUtil.formatDecimal(ConvertUtil.toDouble(infoMap.get("duration")) / 60, 0) + "分钟";
                duration.setText(timeDuration);

                // Energy is divided by 1000 and shown with three decimals, e.g. 12345 becomes
                // 12.345.
                String timeDegree = ConvertUtil.formatDecimal(ConvertUtil.toDouble(infoMap.get("degree")) / 1000, 3) + "度";
                degree.setText(timeDegree);

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showToast("网络错误", 0);
            }
        });

        // Uses the same key choice as the record request; this response fills the payment section.
        payDisposable = ApiClient.createAuthApi("https://app.example").getChargeOrderOne(TextUtils.isEmpty(uuid) ? param : uuid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<Map<String, Object>>(this) {
            @Override
            public void onSuccess(Map<String, Object> response) {
                Object result = response.get("result");
                if (null == result || StringUtils.isEmpty(ConvertUtil.toStringSafe(result))) {
                    return;
                }
                setProgressVisible(false);
                Map<String, Object> infoMap = ConvertUtil.firstNonEmpty(result, new HashMap<>());

                num.setText(ConvertUtil.toStringSafe(infoMap.get("num")));

                int payTypeValue = ConvertUtil.toInteger(infoMap.get("payType"));
                String payTypeString = "";
                // Only code 0 has a label; any other payType shows blank, and payStatus below
                // follows the same rule.
                switch (payTypeValue) {
                    case 0:
                        payTypeString = "余额支付";
                        break;
                }
                payType.setText(payTypeString);

                payTime.setText(ConvertUtil.toStringSafe(infoMap.get("payTime")));

                int payStatusValue = ConvertUtil.toInteger(infoMap.get("payStatus"));
                String payStatusString = "";
                switch (payStatusValue) {
                    case 0:
                        payStatusString = "支付成功";
                        break;
                }
                payStatus.setText(payStatusString);

                String chargeMoneyValue = "￥" + ConvertUtil.formatDecimal(ConvertUtil.toDouble(infoMap.get("chargeMoney")) / 100, 2);
                chargeMoney.setText(chargeMoneyValue);

                // Discount rows appear only when isDiscount is positive. Otherwise an empty list
                // replaces any rows left from an earlier refresh.
                if (ConvertUtil.toInteger(infoMap.get("isDiscount")) > 0) {
                    discountList = ConvertUtil.firstNonEmpty(infoMap.get("discountDetails"), new ArrayList<>());
                } else {
                    discountList = new ArrayList<>();
                }
                discountAdapter.setItems(discountList);

                double paidMoneyValue = ConvertUtil.toDouble(infoMap.get("paidMoney")) / 100;
                String paidMoneyString = "￥" + ConvertUtil.formatDecimal(paidMoneyValue, 2);
                paidMoney.setText(paidMoneyString);

                // The header total repeats the paid amount, e.g. paidMoney 4500 shows "￥45.00" in
                // both views.
                String totalPaidValue = "￥" + ConvertUtil.formatDecimal(paidMoneyValue, 2);
                totalPaid.setText(totalPaidValue);

                List<Map<String, Object>> payItems = ConvertUtil.firstNonEmpty(infoMap.get("payDetails"), new ArrayList<>());

                // The list is cleared and refilled rather than reassigned, because payAdapter was
                // built around this list instance, and notifyDataSetChanged then redraws it. Each
                // payDetails map is wrapped in an AdapterTypeBean, which bindItem unwraps with
                // getData.
                payList.clear();
                for (Map<String, Object> item : payItems) {
                    AdapterTypeBean bean = new AdapterTypeBean();
                    bean.setData(item);
                    payList.add(bean);
                }
                payAdapter.notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showToast("网络错误", 0);
            }
        });

        // Unlike the other two requests, this one uses uuid alone. Its result only decides whether
        // the row leading to ChargeDetailsActivity is shown.
        listDisposable = ApiClient.createAuthApi("https://app.example").getChargeRecordDetail(uuid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<Map<String, Object>>(this) {
            @Override
            public void onSuccess(Map<String, Object> response) {
                Object result = response.get("result");
                if (null == result || StringUtils.isEmpty(ConvertUtil.toStringSafe(result))) {
                    detailsLayout.setVisibility(View.GONE);
                    return;
                }
                detailsLayout.setVisibility(View.VISIBLE);
                // The result is read as a list; an empty list hides the row just as a blank result
                // does.
                List<Object> infoMap = ConvertUtil.firstNonEmpty(result, new ArrayList<>());
                if (infoMap.size() == 0) {
                    detailsLayout.setVisibility(View.GONE);
                } else {
                    detailsLayout.setVisibility(View.VISIBLE);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On error the row is hidden and no toast is shown, so a failure here leaves the
                // rest of the screen as it is.
                detailsLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Each handle is null-checked, so this can run before the first request. Handles that are
     * already disposed are skipped.
     */
    public void disposeRequests() {
        if (null != infoDisposable && !infoDisposable.isDisposed()) {
            infoDisposable.dispose();
        }
        if (null != payDisposable && !payDisposable.isDisposed()) {
            payDisposable.dispose();
        }
        if (null != listDisposable && !listDisposable.isDisposed()) {
            listDisposable.dispose();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels before super.onDestroy so no pending callback writes to the views of a destroyed
        // activity.
        disposeRequests();

        super.onDestroy();
    }
}
