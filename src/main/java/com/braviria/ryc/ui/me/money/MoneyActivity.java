/*
 * Shows the user's wallet balances and lets them top up by Alipay or WeChat Pay. Each onStart
 * reloads the balance figures from the server, rebuilds the preset amounts and clears the input,
 * and a grid pick or typed text then sets amount, kept in hundredths of a yuan, which gates the
 * submit button. Submitting asks the server for an order. Alipay is then run on a worker thread,
 * and its result comes back to the main thread through PayResultHandler. WeChat Pay gets a pay
 * request, and the order details are left in WXPayEntryActivity's static fields. A "PayFragment"
 * or "MoneyRefundSuccessActivity" refresh event reloads the balances.
 */
package com.braviria.ryc.ui.me.money;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alipay.sdk.app.PayTask;
import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.ui.RulesExplainActivity;
import com.braviria.ryc.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.crash.list.BaseListAdapter;
import app.net.ApiClient;
import app.net.ResponseObserver;
import app.ui.CenterDialog;
import app.util.ConvertUtil;
import app.util.StringUtils;
import app.util.ToastHelper;
import app.util.WeChatUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户钱包
 */
public class MoneyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Balance figures written by loadAccountInfo, each converted from hundredths to yuan and shown
     * with two decimals.
     */
    private TextView availableText;
    private TextView incrementText;
    private TextView balanceText;
    private TextView cardText;
    private TextView freezeText;

    /**
     * Drop-down menu rows; each map holds an integer "id" that picks the target screen in the
     * popup click switch, and a "name" used as the row label.
     */
    private List<Map<String, Object>> popupItems = new ArrayList<>();
    private PopupWindow popupWindow;
    /**
     * Built once in initFreezeDialog with text from App.configMap, and closed by its own button.
     */
    private CenterDialog freezeDialog;
    private BaseListAdapter<Map<String, Object>> popupAdapter;

    private View selectLayout;

    /**
     * Preset top-up options; each map holds "money" in whole yuan and a "select" flag, and after a
     * grid tap exactly one flag is true.
     */
    private List<Map<String,Object>> amountItems = new ArrayList<>();
    private EditText amountInput;
    /**
     * Chosen top-up amount in hundredths of a yuan: picking 200 sets 20000, and typing 12.5 sets
     * 1250. Submit rejects values under 1000.
     */
    private double amount;
    private BaseListAdapter<Map<String,Object>> amountAdapter;

    private ImageView aliPayIcon;
    private ImageView weChatPayIcon;
    /**
     * Either "AliPay" or "WeChatPay"; submit dispatches on this string, and initViews starts it at
     * "AliPay".
     */
    private String payType;
    private TextView submitButton;
    /**
     * Kept apart from the order request so that a reload or onDestroy disposes only a pending
     * balance call.
     */
    private Disposable balanceDisposable;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so refresh events reach this instance for its
        // whole life, even while it is stopped.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_hint_button);
        initViews();
        initPopupWindow();
        initFreezeDialog();
        // Must come after initPopupWindow, which creates the popupAdapter this call fills; in the
        // other order setItems would run on a null adapter.
        initPopupItems();
    }

    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Disposing stops a late balance response from writing to views of a destroyed activity.
        if (balanceDisposable != null) balanceDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Runs on the main thread because the reload ends by writing TextViews. The two event names
     * lead to the same reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent event) {
        if ("PayFragment".equals(event.getRefreshName())) {
            loadAccountInfo();
        }
        if ("MoneyRefundSuccessActivity".equals(event.getRefreshName())) {
            loadAccountInfo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, so balances are fresh after a detail, refund or pay
        // screen closes.
        loadAccountInfo();
        // Rebuilds the options with fresh unselected maps, which also drops any earlier grid
        // choice and disables submit.
        initAmountOptions();
        // Clearing the text runs amountWatcher, which sets amount back to 0. clearFocus afterwards
        // means later text set by code is not treated as typing.
        amountInput.setText("");
        amountInput.clearFocus();
    }

    private void initViews() {
        initTitleToolbar("余额", findViewById(R.id.toolbar));
        amountInput = findViewById(R.id.amount_edit);

        findViewById(R.id.bill_settlement_layout).setOnClickListener(this);
        selectLayout = findViewById(R.id.group25);

        findViewById(R.id.group132).setOnClickListener(this);
        findViewById(R.id.amount_button).setOnClickListener(this);

        availableText = findViewById(R.id.amount_text); //可用余额
        incrementText = findViewById(R.id.group27_text); //赠送金额
        balanceText = findViewById(R.id.group1); //余额
        cardText = findViewById(R.id.group2);
        freezeText = findViewById(R.id.group26_text); //冻结金额

        GridView gridView = findViewById(R.id.gridView);
        // Draws each preset tile. A selected tile gets the theme background and colours, the price
        // shows with no decimals plus "元" (200 becomes "200元"), and the discount label is hidden
        // when "discounts" converts to 0.
        amountAdapter = new BaseListAdapter<Map<String, Object>>(amountItems,this, R.layout.select_money_item) {
            @Override
            public void bindView(ViewHolder holder, Map<String, Object> map) {
                View select_group16 = holder.findView(R.id.select_group16);
                TextView select_money_text = holder.findTextView(R.id.select_money_text);
                TextView select_discount_text = holder.findTextView(R.id.select_discount_text);
                if (ConvertUtil.toBoolean(map.get("select"))) {
                    select_group16.setBackgroundResource(R.drawable.background_input_theme2);
                    select_money_text.setTextColor(getResources().getColor(R.color.colorTheme));
                    select_discount_text.setTextColor(getResources().getColor(R.color.colorTheme));
                } else {
                    select_group16.setBackgroundResource(R.drawable.background_input_gay0);
                    select_money_text.setTextColor(getResources().getColor(R.color.gray2));
                    select_discount_text.setTextColor(getResources().getColor(R.color.gray5));
                }
                select_money_text.setText(ConvertUtil.formatDecimal(map.get("money"), 0) + "元");
                if (ConvertUtil.toDouble(map.get("discounts")) == 0) {
                    select_discount_text.setVisibility(View.GONE);
                } else {
                    select_discount_text.setVisibility(View.VISIBLE);
                }
            }
        };
        gridView.setAdapter(amountAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every flag before setting the tapped one, which keeps the
                // single-selection rule that updateSubmitButton relies on.
                for (Map<String, Object> map : amountItems) {
                    map.put("select", false);
                }
                Map<String, Object> map = amountItems.get(position);
                map.put("select", true);

                // The watcher is detached while the field is filled from the grid. If the field
                // had focus, afterTextChanged would otherwise clear the selection that was just
                // made.
                amountInput.removeTextChangedListener(amountWatcher);
                amountInput.setText(ConvertUtil.toStringSafe(map.get("money")));
                amountInput.clearFocus();
                // Set directly in hundredths rather than through the watcher: a 200 tile gives 200
                // * 100 = 20000.
                amount = ConvertUtil.toDouble(map.get("money")) * 100;

                amountAdapter.setItems(amountItems);
                // One tile is now selected, so this enables submit.
                updateSubmitButton();
                amountInput.addTextChangedListener(amountWatcher);
            }
        });

        amountInput.addTextChangedListener(amountWatcher);

        findViewById(R.id.group20).setOnClickListener(this);
        findViewById(R.id.group21).setOnClickListener(this);
        aliPayIcon = findViewById(R.id.imageView8);
        weChatPayIcon = findViewById(R.id.imageView9);
        payType = "AliPay";
        aliPayIcon.setImageResource(R.mipmap.selection);
        weChatPayIcon.setImageResource(R.mipmap.selection_default);

        submitButton = findViewById(R.id.textView35);
        submitButton.setOnClickListener(this);
        // Submit stays disabled until a tile is picked or a positive amount is typed.
        setSubmitEnabled(false);

        findViewById(R.id.textView42).setOnClickListener(this);
    }

    private void initFreezeDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.freeze_money_dialog, null);
        TextView title = dialogView.findViewById(R.id.textView33);
        TextView message = dialogView.findViewById(R.id.textView31);
        TextView knowButton = dialogView.findViewById(R.id.textView30);
        title.setText(App.configMap.get("freezeMoneyTitle"));
        message.setText(App.configMap.get("freezeMoneyRemark"));
        // Lets a long remark scroll inside the dialog's TextView.
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        knowButton.setText("知道了");
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                freezeDialog.dismiss();
            }
        });
        freezeDialog = new CenterDialog(this,dialogView, true, true);
    }

    private void initPopupWindow() {
        // 获取弹出窗口实例
        View popupView = LayoutInflater.from(this).inflate(R.layout.wallet_popup_window_layout, null, false);
        ListView listView = popupView.findViewById(R.id.popup_listView);
        popupAdapter = new BaseListAdapter<Map<String, Object>>(popupItems,this, R.layout.wallet_popup_item_layout) {
            @Override
            public void bindView(ViewHolder holder, Map<String, Object> map) {
                TextView itemText = holder.findTextView(R.id.popup_text0);
                itemText.setText(ConvertUtil.toStringSafe(map.get("name")));
            }
        };
        listView.setAdapter(popupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A missing or unconvertible id gives -1, which matches no case, so the menu only
                // closes.
                int type = ConvertUtil.toIntegerOrDefault(popupItems.get(position).get("id"), -1);
                Intent intent;
                switch (type) {
                    case 0:
                        //余额明细
                        intent = new Intent(MoneyActivity.this, MoneyDetailActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        //充值记录
                        intent = new Intent(MoneyActivity.this, MoneyRecordActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        //申请退款
                        intent = new Intent(MoneyActivity.this, MoneyRefundActivity.class);
                        startActivity(intent);
                        break;
                }
                popupWindow.dismiss();
            }
        });
        // Full-width popup. The last argument makes it focusable, so it takes touches and can be
        // dismissed from outside.
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // 点击其他地方消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Brings the window back to full opacity whenever the popup closes, however it was
                // dismissed.
                setWindowAlpha(1.0f);
            }
        });
    }

    private void initPopupItems() {
        // Clearing first keeps repeated calls from duplicating rows. The ids 0, 1 and 2 match the
        // cases in the popup click switch.
        popupItems.clear();
        Map<String,Object> map1 = new HashMap<>();
        map1.put("id", 0);
        map1.put("name", "余额明细");
        popupItems.add(map1);

        Map<String,Object> map2 = new HashMap<>();
        map2.put("id", 1);
        map2.put("name", "充值记录");
        popupItems.add(map2);

        Map<String,Object> map3 = new HashMap<>();
        map3.put("id", 2);
        map3.put("name", "申请退款");
        popupItems.add(map3);
        popupAdapter.setItems(popupItems);
    }

    /**
     * The balance load keeps its own disposable, so reloading never cancels a pending pay order
     * stored in requestDisposable.
     */
    private void loadAccountInfo() {
        // Disposing an earlier call keeps two overlapping loads, such as from onStart and a
        // refresh event, from both writing the views.
        if (balanceDisposable != null) balanceDisposable.dispose();
        balanceDisposable = ApiClient.createAuthApi("https://app.service.example")
                .getChargeBalance().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> dataFromResult) {
                        // A response without "result" falls back to an empty map, so the lookups
                        // below still have a map to read.
                        Map<String,Object> result = ConvertUtil.firstNonEmpty(dataFromResult.get("result"), new HashMap<String, Object>());
                        // The server sends hundredths of a yuan, and dividing by 100.0 gives yuan:
                        // 12345 becomes 123.45, shown as "123.45".
                        double yue = ConvertUtil.toDouble(result.get("available")) / 100.0; //可用余额
                        double freeze = ConvertUtil.toDouble(result.get("freeze")) / 100.0; //冻结金额
                        double zengsong = ConvertUtil.toDouble(result.get("increment")) / 100.0;
                        // This local amount shadows the field. It holds the "card" figure and does
                        // not touch the chosen top-up amount.
                        double amount = ConvertUtil.toDouble(result.get("card")) / 100.0;
                        double balance = ConvertUtil.toDouble(result.get("balance")) / 100.0; //账户总金额
                        String yueStr = ConvertUtil.formatDecimal(yue, 2);
                        String freezeStr = ConvertUtil.formatDecimal(freeze, 2);
                        availableText.setText(yueStr); //可用余额
                        incrementText.setText(ConvertUtil.formatDecimal(zengsong, 2)); //赠送金额
                        balanceText.setText(ConvertUtil.formatDecimal(balance, 2)); //余额
                        cardText.setText(ConvertUtil.formatDecimal(amount, 2));
                        freezeText.setText(freezeStr); //冻结金额
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a network failure only a toast appears, and the views keep their
                        // previous values.
                        showToast("网络错误", 0);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        switch (id) {
            case R.id.bill_settlement_layout:
                intent = new Intent(MoneyActivity.this, MoneySelectListActivity.class);
                startActivity(intent);
                break;
            case R.id.group132:
                popupWindow.showAsDropDown(v);
                break;
            case R.id.textView42:
                intent = new Intent(MoneyActivity.this, RulesExplainActivity.class);
                intent.putExtra("name", "充值协议");
                startActivity(intent);
                break;
            case R.id.amount_button:
                startActivity(new Intent(MoneyActivity.this, PayActivity.class));
                break;
            case R.id.group20:
                payType = "AliPay";
                aliPayIcon.setImageResource(R.mipmap.selection);
                weChatPayIcon.setImageResource(R.mipmap.selection_default);
                break;
            case R.id.group21:
                payType = "WeChatPay";
                aliPayIcon.setImageResource(R.mipmap.selection_default);
                weChatPayIcon.setImageResource(R.mipmap.selection);
                break;
            case R.id.textView35:
                // 1000 hundredths is 10 yuan, which matches the toast; a typed 9.99 gives 999 and
                // is rejected here.
                if (amount < 1000) {
                    showToast("充值金额最少应为10元", 0);
                    return;
                }
                if ("AliPay".equals(payType)) {
                    // Disabled before the order request so repeated taps cannot start a second
                    // order. Each request callback enables it again.
                    setSubmitEnabled(false);
                    startAliPay();
                } else if ("WeChatPay".equals(payType)) {
                    // When this check fails, no order is requested and the button stays enabled.
                    if (!WeChatUtil.isWeChatInstalled(this)) {
                        return;
                    }
                    setSubmitEnabled(false);
                    startWeChatPay();
                }
                break;
        }
    }

    /**
     * Enables submit when any tile is selected and disables it when none is. A typed amount is
     * handled by amountWatcher instead.
     */
    private void updateSubmitButton() {
        boolean isEnable = false;
        for (Map<String,Object> map : amountItems) {
            if (ConvertUtil.toBoolean(map.get("select"))) {
                isEnable = true;
            }
        }
        setSubmitEnabled(isEnable);
    }

    /**
     * Called when the user types, so no tile stays highlighted while the field holds a different
     * amount.
     */
    private void clearAmountSelection() {
        for (Map<String,Object> map : amountItems) {
            map.put("select", false);
        }
        amountAdapter.setItems(amountItems);
    }

    /**
     * Sets both the look and the clickability; with clickable false, taps on the submit view do
     * not reach onClick.
     */
    private void setSubmitEnabled(boolean ok) {
        if (ok) {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.background_input_theme1);
            submitButton.setTextColor(getResources().getColor(R.color.white0));
        } else {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.background_input_gray1);
            submitButton.setTextColor(getResources().getColor(R.color.gray5));
        }
    }

    /**
     * Rebuilds the grid list from fresh maps with every "select" false; the list ends up as 100,
     * 200 and 500 yuan, in that order.
     */
    private void initAmountOptions() {
        amountItems.clear();
        Map<String, Object> map10 = new HashMap<>();
        map10.put("select", false);
        map10.put("money", 10);

        Map<String, Object> map20 = new HashMap<>();
        map20.put("select", false);
        map20.put("money", 20);

        Map<String, Object> map30 = new HashMap<>();
        map30.put("select", false);
        map30.put("money", 30);

        Map<String, Object> map50 = new HashMap<>();
        map50.put("select", false);
        map50.put("money", 50);

        Map<String, Object> map100 = new HashMap<>();
        map100.put("select", false);
        map100.put("money", 100);
        amountItems.add(map100);

        Map<String, Object> map200 = new HashMap<>();
        map200.put("select", false);
        map200.put("money", 200);
        amountItems.add(map200);

        Map<String, Object> map300 = new HashMap<>();
        map300.put("select", false);
        map300.put("money", 300);

        Map<String, Object> map500 = new HashMap<>();
        map500.put("select", false);
        map500.put("money", 500);
        amountItems.add(map500);

        Map<String, Object> map1000 = new HashMap<>();
        map1000.put("select", false);
        map1000.put("money", 1000);

        amountAdapter.setItems(amountItems);
        // With nothing selected, this disables submit.
        updateSubmitButton();
    }

    private void startAliPay() {
        // Called before requestDisposable is given the new order subscription.
        disposeRequest();
        // The order amount goes to the server as an integer count of hundredths, so 1250.0 becomes
        // 1250.
        int money = ConvertUtil.toInteger(amount);
        requestDisposable = ApiClient.createAuthApi("https://app.service.example")
                .createAliOrder(money).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void showError(Map<String,Object> dataFromResult) {
                        super.showError(dataFromResult);
                        setSubmitEnabled(true);
                    }
                    @Override
                    public void onSuccess(Map<String, Object> dataFromResult) {
                        Map<String,Object> result = ConvertUtil.firstNonEmpty(dataFromResult.get("result"), new HashMap<String, Object>());
                        final String orderNo = ConvertUtil.toStringSafe(result.get("orderNo"));
                        final String orderString = ConvertUtil.toStringSafe(result.get("orderString"));
                        // payV2 blocks while the Alipay flow runs, so it runs on a new thread, and
                        // its result goes back to the main thread as a what = 200 message.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask aliPay = new PayTask(MoneyActivity.this);

                                Map<String, String> rs = aliPay.payV2(orderString, true);
                                // Converts the field back to yuan, so 1250 becomes 12.5 and is
                                // formatted as "12.50".
                                double payMoney = amount / 100;
                                // Adds the amount and the order number to the SDK result map so
                                // the handler can pass them to the success screen.
                                rs.put("money", ConvertUtil.formatDecimal(payMoney, 2));
                                rs.put("orderNum", orderNo);
                                Message msg = new Message();
                                msg.what = 200;
                                msg.obj = rs;
                                payResultHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();

                        // Enabled again as soon as the pay thread starts, not when payment ends.
                        setSubmitEnabled(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                        setSubmitEnabled(true);
                    }
                });
    }

    /**
     * Handles only what = 200 messages. On a 9000 status it opens PaySuccessActivity with type 1,
     * the money and the order number, finishes the context's activity and posts a refresh event;
     * on any other status it shows the SDK's "memo" text in a toast.
     */
    public static class PayResultHandler extends Handler {
        private Context context;
        public PayResultHandler(Context context) {
            this.context = context;
        }
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 200){
                // msg.obj is the payV2 result map with "money" and "orderNum" added; a null or
                // empty obj falls back to an empty map.
                final Map<String,Object> result = ConvertUtil.firstNonEmpty(msg.obj, new HashMap<String, Object>());
                int resultStatus = ConvertUtil.toInteger(result.get("resultStatus"));
                // 判断resultStatus 为9000则代表支付成功
                if (9000 == resultStatus) {
                    String money = ConvertUtil.toStringSafe(result.get("money"));
                    String orderNum = ConvertUtil.toStringSafe(result.get("orderNum"));
                    if(context!=null) {
                        Intent intent = new Intent(context, PaySuccessActivity.class);
                        intent.putExtra("type",1);
                        intent.putExtra("money",money);
                        intent.putExtra("orderNum",orderNum);
                        context.startActivity(intent);
                        ((Activity) context).finish();
                    }
                    // Posted even when context is null. Any registered MoneyActivity reloads its
                    // balances, including one that is finishing but not yet destroyed.
                    EventBus.getDefault().post(new RefreshMessageEvent("PayFragment"));
                } else {
                    // 代表支付失败
                    if(context!=null)
                        ToastHelper.showToast(ConvertUtil.toStringSafe(result.get("memo")));
                }
            }
        }
    }
    /**
     * Created during activity construction on the main thread, so this Handler uses the main
     * looper and handleMessage runs on the UI thread.
     */
    private PayResultHandler payResultHandler = new PayResultHandler(MoneyActivity.this);

    private void startWeChatPay() {
        // Same preparation as startAliPay: called before requestDisposable is reassigned.
        disposeRequest();
        int money = ConvertUtil.toInteger(amount);
        requestDisposable = ApiClient.createAuthApi("https://app.service.example")
                .createWxOrder(money).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void showError(Map<String,Object> dataFromResult) {
                        super.showError(dataFromResult);
                        setSubmitEnabled(true);
                    }
                    @Override
                    public void onSuccess(Map<String, Object> dataFromResult) {
                        Map<String,Object> result = ConvertUtil.firstNonEmpty(dataFromResult.get("result"), new HashMap<String, Object>());
                        final String orderNum = ConvertUtil.toStringSafe(result.get("orderNo"));
                        // The WeChat signing fields come in a nested "wx" map; when it is missing,
                        // every field below becomes the toStringSafe result of null.
                        Map<String,Object> wx = ConvertUtil.firstNonEmpty(result.get("wx"), new HashMap<String, Object>());
                        String appId =  ConvertUtil.toStringSafe(wx.get("appId"));
                        // The static appId, money and orderNo fields are how the WeChat result
                        // screen learns about this order, since sendReq returns no pay result
                        // here.
                        WXPayEntryActivity.appId = appId;
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(MoneyActivity.this,appId);
                        // Registers the app with the server-supplied appId before the request is
                        // sent.
                        msgApi.registerApp(appId);
                        PayReq request = new PayReq();
                        request.appId = appId;
                        request.partnerId = ConvertUtil.toStringSafe(wx.get("partnerId"));
                        request.prepayId = ConvertUtil.toStringSafe(wx.get("prepayId"));
                        request.packageValue = ConvertUtil.toStringSafe(wx.get("packageValue"));
                        request.nonceStr = ConvertUtil.toStringSafe(wx.get("nonceStr"));
                        request.timeStamp = ConvertUtil.toStringSafe(wx.get("timeStamp"));
                        request.sign = ConvertUtil.toStringSafe(wx.get("sign"));
                        msgApi.sendReq(request);

                        // Yuan as a double: 20000 / 100 gives 200.0.
                        WXPayEntryActivity.money = amount / 100;
                        WXPayEntryActivity.orderNo = orderNum;
                        // Enabled once the request has been handed to WeChat; the outcome arrives
                        // elsewhere.
                        setSubmitEnabled(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                        setSubmitEnabled(true);
                    }
                });
    }

    /**
     * Applies the alpha to the whole activity window, where 1.0 is fully opaque.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getWindow().setAttributes(layoutParams);
    }


    /**
     * Turns the typed text into hundredths: empty text gives 0, and "12.5" gives 1250.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void afterTextChanged(Editable editable) {
            String string = editable.toString();
            amount = StringUtils.isEmpty(editable) ? 0 : ConvertUtil.toDouble(string) * 100;
            // Only typing, with the field focused, clears the grid selection. Text set by code
            // while unfocused changes amount alone.
            if (amountInput.hasFocus()) {
                clearAmountSelection();
                // Any positive amount enables submit; the 10-yuan minimum is checked only when
                // submit is clicked.
                setSubmitEnabled(amount > 0);
            }
        }
    };

}
