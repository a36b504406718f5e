/*
 * Lets the user top up an account balance by picking one of nine preset amounts from a grid,
 * choosing Alipay or WeChat, and paying. A grid pick stores the amount times 100 in cash. When the
 * pay button is pressed, that value goes to the server as totalFee to create an order. For Alipay,
 * the returned order string is paid through PayTask on a worker thread, and the result comes back
 * to the main thread through PayHandler. For WeChat, a PayReq is sent and the amount and order
 * number are left in WXPayEntryActivity static fields; the fragment then reacts to the "wxPay"
 * EventBus event. A separate request fetches the current recharge promotion, which fills the
 * shared dialog and shows or hides its entry view.
 */
package com.braviria.ryc.fragment.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alipay.sdk.app.PayTask;
import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.ui.RulesExplainActivity;
import com.braviria.ryc.ui.me.money.PaySuccessActivity;
import com.braviria.ryc.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.crash.list.BaseListAdapter;
import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.WeChatUtil;
import app.ui.CenterDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static app.util.ConvertUtil.firstNonEmpty;
import static app.util.ConvertUtil.formatDecimal;
import static app.util.ConvertUtil.toBoolean;
import static app.util.ConvertUtil.toDouble;
import static app.util.ConvertUtil.toInteger;
import static app.util.ConvertUtil.toStringSafe;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 充值
 */
public class CashPayFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Preset amounts, each a map with "money" in whole yuan and a "select" flag. The grid adapter
     * renders this same list, and after any grid click at most one entry has select set to true.
     */
    public List<Map<String, Object>> cashs = new ArrayList<>();
    /**
     * Holds "AliPay" or "WeChatPay". It starts as "AliPay" in initViews, and the two payment rows
     * switch it. With any other value, a pay click requests no order.
     */
    public String payType;    // AliPay   WeChatPay

    /**
     * Shows a bare label until a "PayActivity_" event supplies the balance.
     */
    public TextView cashAccount;
    public BaseListAdapter<Map<String, Object>> cashAdapter;
    public ImageView alipay, wxpay;
    public TextView pay;

    /**
     * Built once in initPromotionDialog. Its title and content first hold the agreement text and
     * are overwritten by getCashActivity whenever a promotion is running.
     */
    public CenterDialog dialog;
    public TextView dialogTitle;
    public TextView dialogContent;

    /**
     * The selected amount times 100; for example, picking 50 gives 5000.0. It is 0 before any
     * pick, and getActivities does not reset it, but the pay button stays disabled until a new
     * pick.
     */
    public double cash;
    /**
     * Entry to the promotion dialog, visible only after getCashActivity reports status 1.
     */
    public View activityLayout;
    /**
     * Kept apart from the order request, so refreshing the promotion never disposes an order call
     * in flight.
     */
    private Disposable activityDisposable;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_pay, container, false);
        // Registration here pairs with the unregister in onDestroyView, so events arrive only
        // while cashAccount and the other views exist.
        EventBus.getDefault().register(this);

        initViews(view);
        // Must run before any getCashActivity response, which writes into dialogTitle and
        // dialogContent; onStart always follows onCreateView, so this order holds.
        initPromotionDialog();
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        if (activityDisposable != null) {
            // Stops a pending promotion request so its callbacks do not touch views that are being
            // destroyed.
            activityDisposable.dispose();
        }
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent event) {
        // On "wxPay", the fragment rebroadcasts a "PayFragment" refresh and closes the screen, the
        // same steps PayHandler takes after an Alipay success.
        if ("wxPay".equals(event.getRefreshName())) {
            EventBus.getDefault().post(new RefreshMessageEvent("PayFragment"));

            activity.onBackPressed();

        } else if (event.getRefreshName().startsWith("PayActivity_")) {
            // Only the text after the first underscore is read, so senders must append the balance
            // there. For example, "PayActivity_35.5" gives split[1] = "35.5" and the label
            // 当前账户（当前可用余额35.5元）.
            String[] split = event.getRefreshName().split("_");
            String s = "当前账户（当前可用余额" + split[1] + "元）";
            cashAccount.setText(s);
        }
    }

    /**
     * Runs on every start, so returning to the fragment rebuilds the amount list with nothing
     * selected and silently refetches the promotion.
     */
    @Override
    public void onStart() {
        super.onStart();

        // 获取充值列表
        getActivities();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the promotion entry, the agreement link, both payment rows and the
        // pay button, all registered in initViews.
        switch (v.getId()) {
            case R.id.cash_activity_layout:
                // Passing true means the user sees the result: the dialog if a promotion is
                // running, a toast if not.
                getCashActivity(true);
                break;
            case R.id.cash_tips:
                Intent intent = new Intent(activity, RulesExplainActivity.class);
                intent.putExtra("name", "充值协议");
                startActivity(intent);
                break;
            case R.id.cash_item_alipay:
                // 支付宝
                payType = "AliPay";
                // The two rows act like radio buttons: each checks its own image and unchecks the
                // other.
                alipay.setImageResource(R.mipmap.icon_checked);
                wxpay.setImageResource(R.mipmap.icon_unchecked);
                break;
            case R.id.cash_item_wxpay:
                // 微信
                payType = "WeChatPay";
                alipay.setImageResource(R.mipmap.icon_unchecked);
                wxpay.setImageResource(R.mipmap.icon_checked);
                break;
            // The button is disabled before the request so that a second tap cannot start another
            // order. Every response path of both order requests enables it again.
            case R.id.pay:
                // 支付
                if (cash <= 0) {
                    // Reached only if pay is clicked with cash still 0, since the button is
                    // otherwise disabled until a pick.
                    showToast("充值金额必须大于0", 0);
                    return;
                }

                if ("AliPay".equals(payType)) {
                    setPayEnabled(false);
                    requestAliOrder();

                } else if ("WeChatPay".equals(payType)) {
                    // If the check returns false, no order is requested and the button stays
                    // enabled.
                    if (WeChatUtil.isWeChatInstalled(activity)) {
                        setPayEnabled(false);
                        getWxOrder();
                    }
                }
                break;
        }
    }

    /**
     * Changes clickability as well as looks; while disabled, taps on the button do not reach
     * onClick.
     */
    public final void setPayEnabled(boolean flag) {
        if (flag) {
            pay.setClickable(true);
            pay.setBackgroundResource(R.drawable.btn_corner_rectangle_yellow);
            pay.setTextColor(getResources().getColor(R.color.colorWhite));
        } else {
            pay.setClickable(false);
            pay.setBackgroundResource(R.drawable.btn_corner_rectangle_gray);
            pay.setTextColor(getResources().getColor(R.color.colorGrayDarkC));
        }
    }

    public final void initPromotionDialog() {
        // Inflated without a parent because the view is handed to CenterDialog rather than
        // attached here.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_center_import, null);
        dialogTitle = contentView.findViewById(R.id.dialog_title);
        dialogContent = contentView.findViewById(R.id.dialog_content);
        // Start gravity and the scrolling movement method below let the long multi-line text be
        // read inside the dialog.
        dialogContent.setGravity(Gravity.START);

        TextView saveBtn = contentView.findViewById(R.id.dialog_btn_1);

        // 优惠明细
        dialogTitle.setText("优惠明细");
        // The default content. Once getCashActivity sees status 1, it replaces the title and
        // content, and this text does not return until the view is recreated.
        String violation = "尊敬的用户，为保障您的合法权益，请您在点击“确认充值”按钮前，完整、仔细地阅读本充值协议，当您点击“确认充值”按钮，即视为您已阅读、理解本协议， 并同意按照本协议约定的规则进行充值和使用余额行为。如您不接受协议的部分或全部内容，请您不要点击“确认充值”按键。 \n" +
                "1.1“示例平台”是指" +
                "示例甲企业【以下简称“示例甲”）" +
                "所有并负责运营的充电服务平台，致力于为用户提供充值充电信息服务。";
        dialogContent.setText(violation);
        dialogContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        saveBtn.setText("知道了");
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog field is assigned after this listener is built, but the listener only
                // runs on a click, by which time the dialog exists.
                dialog.dismiss();
            }
        });

        dialog = new CenterDialog(activity, contentView, true, true);
    }

    public final void initViews(View view) {
        TextView mobile = view.findViewById(R.id.cash_mobile);
        mobile.setText(App.getMobile());

        cashAccount = view.findViewById(R.id.cash_account);
        // Placeholder until a "PayActivity_" event supplies the balance.
        cashAccount.setText("当前账户");

        activityLayout = view.findViewById(R.id.cash_activity_layout);
        activityLayout.setOnClickListener(this);

        GridView cashGrid = view.findViewById(R.id.cash_grid);
        // The adapter renders the cashs list itself, so every change to it is followed by
        // setItems(cashs) to redraw.
        cashAdapter = new BaseListAdapter<Map<String, Object>>(cashs, activity, R.layout.item_grid_cash) {
            @Override
            public void bindView(ViewHolder viewHolder, Map<String, Object> item) {
                View layout = viewHolder.findView(R.id.item_cash_layout);
                TextView value = viewHolder.findTextView(R.id.item_cash_value);
                TextView activity = viewHolder.findTextView(R.id.item_cash_activity);

                // Highlight colors follow the item's "select" flag, so redrawing after a click
                // moves the highlight.
                if (toBoolean(item.get("select"))) {
                    layout.setBackgroundResource(R.drawable.grid_cash_selected);
                    value.setTextColor(getResources().getColor(R.color.colorCashSelected));
                    activity.setTextColor(getResources().getColor(R.color.colorCashSelected));
                } else {
                    layout.setBackgroundResource(R.drawable.grid_cash_unselected);
                    value.setTextColor(getResources().getColor(R.color.colorGrayDark));
                    activity.setTextColor(getResources().getColor(R.color.colorGrayDarkC));
                }
                // Formatted with no decimals; for example, money 50 shows as "50元".
                String money = formatDecimal(item.get("money"), 0) + "元";
                value.setText(money);

                // The promotion tag is shown only when the item's "discounts" value is nonzero.
                if (toDouble(item.get("discounts")) == 0) {
                    activity.setVisibility(View.GONE);
                } else {
                    activity.setVisibility(View.VISIBLE);
                }
            }
        };
        cashGrid.setAdapter(cashAdapter);
        cashGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag first keeps the selection to a single item.
                for (Map<String, Object> item : cashs) {
                    item.put("select", false);
                }
                Map<String, Object> item = cashs.get(position);
                item.put("select", true);
                // Converts whole yuan to hundredths: 20 becomes 2000.0, which the order requests
                // send through toInteger as totalFee.
                cash = 100 * toDouble(item.get("money"));
                cashAdapter.setItems(cashs);

                // Enables pay now that one item is selected.
                refreshPayButton();
            }
        });

        alipay = view.findViewById(R.id.cash_pay_img1);
        view.findViewById(R.id.cash_item_alipay).setOnClickListener(this);
        wxpay = view.findViewById(R.id.cash_pay_img2);
        view.findViewById(R.id.cash_item_wxpay).setOnClickListener(this);

        // Alipay is the default, and the check images are set to match.
        payType = "AliPay";
        alipay.setImageResource(R.mipmap.icon_checked);
        wxpay.setImageResource(R.mipmap.icon_unchecked);

        pay = view.findViewById(R.id.pay);
        pay.setOnClickListener(this);
        // Stays disabled until an amount is chosen; refreshPayButton enables it.
        setPayEnabled(false);

        // 充值协议
        TextView cash_tips = view.findViewById(R.id.cash_tips);
        cash_tips.setOnClickListener(this);
    }

    // 获取充值列表
    public final void getActivities() {
        // 获取折扣活动
        getCashActivity(false);

        // Clearing drops any previous selection. All nine presets are created unselected, so the
        // refreshPayButton call below disables pay.
        cashs.clear();
        Map<String, Object> cash;
        cash = new HashMap<>();
        cash.put("select", false);
        cash.put("money", 10);
        cashs.add(cash);
        cash = new HashMap<>();
        cash.put("select", false);
        cash.put("money", 20);
        cashs.add(cash);
        cash = new HashMap<>();
        cash.put("select", false);
        cash.put("money", 30);
        cashs.add(cash);
        cash = new HashMap<>();
        cash.put("select", false);
        cash.put("money", 50);
        cashs.add(cash);
        cash = new HashMap<>();
        cash.put("select", false);
        cash.put("money", 100);
        cashs.add(cash);
        cash = new HashMap<>();
        cash.put("select", false);
        cash.put("money", 200);
        cashs.add(cash);
        cash = new HashMap<>();
        cash.put("select", false);
        cash.put("money", 300);
        cashs.add(cash);
        cash = new HashMap<>();
        cash.put("select", false);
        cash.put("money", 500);
        cashs.add(cash);
        cash = new HashMap<>();
        cash.put("select", false);
        cash.put("money", 1000);
        cashs.add(cash);

        cashAdapter.setItems(cashs);

        refreshPayButton();
    }

    /**
     * Enables the button if any item has select set to true, and disables it otherwise, including
     * when the list is empty.
     */
    public final void refreshPayButton() {
        boolean enabled = false;
        for (Map<String, Object> item : cashs) {
            if (toBoolean(item.get("select"))) {
                enabled = true;
            }
        }
        setPayEnabled(enabled);
    }


    /**
     * 阿里原生支付
     */
    public final void requestAliOrder() {
        disposeRequest();

        // For example, cash 5000.0 gives totalFee 5000.
        int totalFee = toInteger(cash);
        // The disposable field is shared by the order requests. Each assignment
        // replaces whatever request it held, which is why disposeRequest runs first.
        disposable = ApiClient.createAuthApi("https://app.example").createAliOrder(totalFee)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        // Falls back to an empty map when the response has no usable result, so
                        // the lookups below still run.
                        Map<String, Object> result = firstNonEmpty(response.get("result"), new HashMap<>());

                        String orderNo = toStringSafe(result.get("orderNo"));
                        String orderString = toStringSafe(result.get("orderString"));

                        // The SDK call runs on a new thread. Its result is handed to handler as a
                        // message rather than touching views from that thread.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(activity);
                                // 调用支付接口，获取支付结果
                                Map<String, String> result = alipay.payV2(orderString, true);
                                // Adds the amount in yuan for the success screen: 5000 / 100.0
                                // gives "50.00". The order number is added as well.
                                result.put("money", formatDecimal(cash / 100.0, 2));
                                result.put("orderNum", orderNo);

                                Message msg = new Message();
                                // 200 is the tag that PayHandler switches on.
                                msg.what = 200;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        new Thread(payRunnable).start();

                        // Enabled again as soon as the thread starts, not when payment finishes.
                        setPayEnabled(true);
                    }

                    @Override
                    public void showError(Map<String, Object> response) {
                        super.showError(response);
                        // Error and network-failure paths restore the button so the user can
                        // retry.
                        setPayEnabled(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                        setPayEnabled(true);
                    }
                });
    }

    public PayHandler handler = new PayHandler(this);

    /**
     * Static, and holds the fragment only through a WeakReference, so queued messages do not keep
     * a destroyed fragment alive.
     */
    public static class PayHandler extends Handler {
        public WeakReference<CashPayFragment> fragmentRef;

        public PayHandler(CashPayFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // May be null once the fragment is gone. The success branch then skips the screen
            // steps but still posts the refresh event.
            CashPayFragment fragment = fragmentRef.get();

            switch (msg.what) {
                case 200:
                    Object object = msg.obj;
                    Map<String, Object> result = firstNonEmpty(object, new HashMap<>());

                    int resultStatus = toInteger(result.get("resultStatus"));
                    // Only status 9000 opens the success screen. Any other value shows the "memo"
                    // text from the result map as a toast.
                    if (resultStatus == 9000) {
                        String money = toStringSafe(result.get("money"));
                        String orderNum = toStringSafe(result.get("orderNum"));

                        if (fragment != null) {
                            Intent intent = new Intent(fragment.activity, PaySuccessActivity.class);
                            intent.putExtra("type", 1);
                            intent.putExtra("money", money);
                            intent.putExtra("orderNum", orderNum);
                            fragment.activity.startActivity(intent);
                            // Closes the recharge screen after starting the success screen.
                            fragment.activity.onBackPressed();
                        }
                        // Posted whether or not the fragment still exists, so "PayFragment"
                        // subscribers refresh after any status 9000 result.
                        EventBus.getDefault().post(new RefreshMessageEvent("PayFragment"));

                    } else {
                        if (fragment != null) {
                            fragment.showToast(toStringSafe(result.get("memo")), 1);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 微信支付
     */
    public final void getWxOrder() {
        disposeRequest();

        // Same conversion as the Alipay path: cash in hundredths becomes the integer totalFee.
        int totalFee = toInteger(cash);
        disposable = ApiClient.createAuthApi("https://app.example").createWxOrder(totalFee)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        Map<String, Object> result = firstNonEmpty(response.get("result"), new HashMap<>());

                        String orderNo = toStringSafe(result.get("orderNo"));

                        Map<String, Object> payInfo = firstNonEmpty(result.get("wx"), new HashMap<>());

                        String appId = toStringSafe(payInfo.get("appId"));
                        // The payment leaves through the WeChat SDK with no callback into this
                        // fragment, so the app id, amount and order number are kept in
                        // WXPayEntryActivity static fields.
                        WXPayEntryActivity.appId = appId;
                        // The API is created and registered with the app id from this response
                        // before the request is built.
                        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
                        api.registerApp(appId);
                        PayReq req = new PayReq();
                        req.appId = appId;
                        req.partnerId = toStringSafe(payInfo.get("partnerId"));
                        req.prepayId = toStringSafe(payInfo.get("prepayId"));
                        req.packageValue = toStringSafe(payInfo.get("packageValue"));
                        req.nonceStr = toStringSafe(payInfo.get("nonceStr"));
                        req.timeStamp = toStringSafe(payInfo.get("timeStamp"));
                        req.sign = toStringSafe(payInfo.get("sign"));
                        // Hands the request off; this fragment reacts later only through the
                        // "wxPay" event in onMessageEvent.
                        api.sendReq(req);

                        // Back to yuan: 2000.0 becomes 20.0.
                        WXPayEntryActivity.money = cash / 100.0;
                        WXPayEntryActivity.orderNo = orderNo;
                        setPayEnabled(true);
                    }

                    @Override
                    public void showError(Map<String, Object> response) {
                        super.showError(response);
                        setPayEnabled(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                        setPayEnabled(true);
                    }
                });
    }

    /**
     * showDialog is false for the silent refresh from getActivities and true when the user taps
     * the promotion entry.
     */
    public final void getCashActivity(final boolean showDialog) {
        // Cancels an earlier promotion request so that two responses cannot both update the views.
        if (activityDisposable != null) {
            activityDisposable.dispose();
        }

        activityDisposable = ApiClient.createAuthApi("https://app.example").getRechargeActivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        Map<String, Object> result = firstNonEmpty(response.get("result"), new HashMap<>());

                        // 活动状态（0表示无活动，1表示活动中）
                        int status = toInteger(result.get("status"));

                        // Status values other than 0 and 1 change nothing; the entry and the
                        // dialog keep their previous state.
                        switch (status) {
                            case 0:
                                activityLayout.setVisibility(View.INVISIBLE);
                                // The expiry toast appears only when the user asked for the
                                // dialog.
                                if (showDialog) {
                                    // 活动已过期
                                    showToast("活动已过期", 0);
                                }
                                break;
                            case 1:
                                activityLayout.setVisibility(View.VISIBLE);
                                // 活动名称
                                dialogTitle.setText(toStringSafe(result.get("name")));

                                // 活动时间
                                String content = "活动时间：" + toStringSafe(result.get("beginTime"))
                                        + " 至\n\u3000\u3000\u3000\u3000\u3000" + toStringSafe(result.get("endTime")) + "\n\n";
                                // Each entry in "detail" is a tier with "threshold" and
                                // "totalCount" in hundredths; if there is no list, only the
                                // headers are written.
                                List<Map<String, Object>> combos = firstNonEmpty(result.get("detail"), new ArrayList<>());

                                content += "活动详情：";
                                for (Map<String, Object> combo : combos) {
                                    // For example, threshold 10000 and totalCount 1500 produce
                                    // "充值满100.00元赠送总额15.00元优惠券；".
                                    double threshold = toDouble(combo.get("threshold")) / 100.0;
                                    double discounts = toDouble(combo.get("totalCount")) / 100.0;

                                    content += "充值满" + formatDecimal(threshold, 2)
                                            + "元赠送总额" + formatDecimal(discounts, 2) + "元优惠券；";
                                }
                                content += "详情请到活动专区查看详细介绍";

                                dialogContent.setText(content);

                                // In silent mode the dialog text is still refreshed, but the
                                // dialog is not shown.
                                if (showDialog) {
                                    dialog.show();
                                }
                                break;
                        }
                    }

                    @Override
                    public void showError(Map<String, Object> response) {
                        super.showError(response);
                        // Errors hide the entry, just as status 0 does.
                        activityLayout.setVisibility(View.INVISIBLE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                        // Network failures also hide the entry, so a tap cannot open stale
                        // promotion text.
                        activityLayout.setVisibility(View.INVISIBLE);
                    }
                });
    }
}
