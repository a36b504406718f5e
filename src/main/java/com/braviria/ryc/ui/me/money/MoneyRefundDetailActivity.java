/*
 * Shows the details of one refund and lets the user cancel it while it is still pending. The
 * refund id comes from the "uuid" intent extra or, failing that, from a "param" value read from
 * push-notification extras. Both the detail fetch (getData, run from each onStart) and
 * cancelRefund are sent with that id. Both store their subscription in the shared
 * requestDisposable. The cancel button's clickable flag marks a cancel in flight: the dialog's
 * confirm button clears it, each outcome of cancelRefund sets it back, and getData will not start
 * while it is cleared.
 */
package com.braviria.ryc.ui.me.money;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.sdk.android.push.popup.PopupNotifyClick;
import com.alibaba.sdk.android.push.popup.PopupNotifyClickListener;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.ui.CenterDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.schedulers.Schedulers;

public class MoneyRefundDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set from the intent extra, which may be null. TextUtils.isEmpty treats null and "" alike, so
     * either value makes the requests fall back to param.
     */
    private String uuid = "";
    private CenterDialog mCenterDialog;
    private TextView statusText, amountText, orderNumText, applyTimeText, firstTextTitle, receiveTimeText, secondTextTitle, remarkText, cancelText;
    private View firstRow, secondRow;
    /**
     * Fallback refund id. It is filled either by the push-popup callback in onCreate or by the
     * "extraMap" JSON in onStart, and it is only used when uuid is empty.
     */
    private String param;

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);//must store the new intent, otherwise getIntent() will return the old one
        // A reused instance switches to the refund named in the new intent. The "extraMap" that
        // onStart reads also comes from this stored intent.
        uuid = intent.getStringExtra("uuid");
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every return to the screen, so the detail is fetched again each time unless
        // a cancel is in flight. A
        // malformed "extraMap", or one without "param", throws JSONException. That is only logged,
        // param keeps its previous value, and getData still runs.
        if(!TextUtils.isEmpty(getIntent().getStringExtra("extraMap"))){
            try {
                JSONObject object = new JSONObject(getIntent().getStringExtra("extraMap"));
                param = object.getString("param");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        getData();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The push-popup handler runs here with the launching intent, before any view exists; its
        // callback only assigns param and touches no views.
        uuid = getIntent().getStringExtra("uuid");
        //从推送通知打开时读取 param
        new PopupNotifyClick(new PopupNotifyClickListener() {
            @Override
            public void onSysNoticeOpened(String title, String content, Map<String, String> extraMap) {
                // extraMap is the notification's extra map. If it has no "param" key, param becomes
                // null.
                param = extraMap.get("param");
            }
        }).onCreate(this, getIntent());
        setContentView(R.layout.activity_money_refund_detail);
        // initView must run before onStart, because getData reads cancelText.isClickable() and
        // would otherwise hit a null field.
        initView();
        // The dialog is built once here so that onClick can show it at any later point without a
        // null check.
        initCenterDialog();
    }

    private void initCenterDialog() {
        // A null parent is passed, so the confirm view is inflated without root layout params;
        // CenterDialog takes it as its content.
        View centerView = LayoutInflater.from(this).inflate(R.layout.view_confirm_dialog, null);
        TextView textView = centerView.findViewById(R.id.msgText);
        TextView submitTV = centerView.findViewById(R.id.submitTV);
        TextView cancelTV = centerView.findViewById(R.id.cancelTV);
        textView.setText("确定要取消退款吗，取消退款已回收的优惠券将不会退回？");
        submitTV.setText("确定");
        cancelTV.setText("取消");
        submitTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCenterDialog.dismiss();
                //发送取消退款请求
                cancelText.setClickable(false);
                // Clearing clickable before the request starts does two things: it blocks a second
                // cancel, and it makes getData skip refetching until cancelRefund reports back.
                cancelText.setBackgroundResource(R.drawable.bg_button_gray_line);
                cancelText.setTextColor(getResources().getColor(R.color.textColorGray));
                cancelRefund();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCenterDialog.dismiss();
            }
        });
        mCenterDialog = new CenterDialog(this, centerView, true, true);
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        initTitleToolbar("退款详情", toolbar);
        statusText = findViewById(R.id.status_text);
        amountText = findViewById(R.id.amount_text);
        orderNumText = findViewById(R.id.order_num_text);
        applyTimeText = findViewById(R.id.apply_time_text);
        firstTextTitle = findViewById(R.id.first_text_title);
        receiveTimeText = findViewById(R.id.receive_time_text);
        firstRow = findViewById(R.id.first_row);
        secondTextTitle = findViewById(R.id.second_text_title);
        remarkText = findViewById(R.id.remark_text);
        secondRow = findViewById(R.id.second_row);
        cancelText = findViewById(R.id.cancel_text);
        // The listener is attached now, but the button stays hidden until a fetched status is 0
        // (pending).
        cancelText.setOnClickListener(this);
        cancelText.setClickable(true);
        cancelText.setBackgroundResource(R.drawable.bg_button_blue_line);
        cancelText.setTextColor(getResources().getColor(R.color.colorPrimary));
        cancelText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_text:
                //弹出确认对话框
                mCenterDialog.show();
                break;
        }
    }

    private void getData() {
        // Only one request is tracked in requestDisposable. While a cancel is in flight no fetch
        // starts; any earlier fetch still running is dropped before this one starts.
        if (!cancelText.isClickable()) {
            return;
        }
        disposeRequest();
        // The same id rule as cancelRefund: uuid when present, otherwise param. If both are empty,
        // the request still goes out with that empty or null value.
        requestDisposable = ApiClient.createAuthApi("https://server.example")
                .getRefundOne(TextUtils.isEmpty(uuid) ? param : uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        // A missing or empty "result" becomes an empty map. Every field below then
                        // reads as its converted default instead of throwing.
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(data.get("result"), new HashMap<String, Object>());
                        int status = ConvertUtil.toInteger(result.get("status"));
                        // "money" is divided by 100 before display, so 1250 becomes 12.5, which
                        // formatDecimal is given with 2 and the label prefixes with "￥".
                        double money = ConvertUtil.toDouble(result.get("money")) / 100;
                        String number = ConvertUtil.toStringSafe(result.get("number"));
                        String ctime = ConvertUtil.toStringSafe(result.get("ctime"));
                        String utime = ConvertUtil.toStringSafe(result.get("utime"));
                        String remark = ConvertUtil.toStringSafe(result.get("remark"));
                        // This local shadows the TextView field of the same name, which is why the
                        // view is reached through MoneyRefundDetailActivity.this below.
                        String statusText = "";
                        amountText.setText("￥" + ConvertUtil.formatDecimal(money, 2));
                        orderNumText.setText(number);
                        applyTimeText.setText(ctime);
                        receiveTimeText.setText(utime);
                        remarkText.setText(remark);
                        // A status not listed here leaves the label text empty and leaves row and
                        // button visibility as earlier code set it. The time and remark texts were
                        // already updated above.
                        switch (status) {
                            case 0:
                                //待处理
                                MoneyRefundDetailActivity.this.statusText.setTextColor(getResources().getColor(R.color.textColorGray));
                                firstRow.setVisibility(View.GONE);
                                secondRow.setVisibility(View.GONE);
                                cancelText.setVisibility(View.VISIBLE);
                                statusText = "退款待处理";
                                break;
                            case 1:
                                //已处理，成功：则显示“通过时间和退款说明”
                                MoneyRefundDetailActivity.this.statusText.setTextColor(getResources().getColor(R.color.textColorGray));
                                firstRow.setVisibility(View.VISIBLE);
                                secondRow.setVisibility(View.VISIBLE);
                                cancelText.setVisibility(View.GONE);
                                firstTextTitle.setText("通过时间");
                                secondTextTitle.setText("退款说明");
                                statusText = "退款成功";
                                break;
                            case 2:
                            case 97:
                                //已处理，失败：则显示“处理时间和退款失败原因”
                                MoneyRefundDetailActivity.this.statusText.setTextColor(getResources().getColor(R.color.textColorGray));
                                firstRow.setVisibility(View.VISIBLE);
                                secondRow.setVisibility(View.VISIBLE);
                                cancelText.setVisibility(View.GONE);
                                firstTextTitle.setText("退款处理时间");
                                secondTextTitle.setText("退款失败原因");
                                statusText = "退款失败";
                                break;
                            case 3:
                                //已处理，已取消：则显示“退款取消时间”
                                MoneyRefundDetailActivity.this.statusText.setTextColor(getResources().getColor(R.color.textColorGray));
                                firstRow.setVisibility(View.VISIBLE);
                                // The second row is hidden, so the remark set above is not shown,
                                // and secondTextTitle keeps whatever text it had before.
                                secondRow.setVisibility(View.GONE);
                                cancelText.setVisibility(View.GONE);
                                firstTextTitle.setText("退款取消时间");
                                statusText = "退款取消";
                                break;
                            // The two rows are reused here with different titles. The utime and
                            // remark texts written above are overwritten by the payment channel
                            // and the refund order number.
                            case 98:
                                MoneyRefundDetailActivity.this.statusText.setTextColor(getResources().getColor(R.color.textColorGray));
                                firstRow.setVisibility(View.VISIBLE);
                                secondRow.setVisibility(View.VISIBLE);
                                cancelText.setVisibility(View.GONE);
                                firstTextTitle.setText("退款方式");
                                secondTextTitle.setText("退款订单号");
                                int automaticType = ConvertUtil.toInteger(result.get("automaticType"));
                                String automaticTypeStr = "";
                                // Only automaticType 0 or 1 gives a channel name; any other value
                                // leaves the first row's value empty.
                                switch (automaticType) {
                                    case 0:
                                        automaticTypeStr = "支付宝";
                                        break;
                                    case 1:
                                        automaticTypeStr = "微信";
                                        break;
                                }
                                receiveTimeText.setText(automaticTypeStr);
                                String automaticOrderNum = ConvertUtil.toStringSafe(result.get("automaticOrderNum"));
                                remarkText.setText(automaticOrderNum);
                                statusText = "退款成功";
                                break;
                            case 99:
                                //处理中
                                MoneyRefundDetailActivity.this.statusText.setTextColor(getResources().getColor(R.color.colorYellow));
                                firstRow.setVisibility(View.GONE);
                                secondRow.setVisibility(View.GONE);
                                cancelText.setVisibility(View.GONE);
                                statusText = "退款处理中";
                                break;
                        }
                        MoneyRefundDetailActivity.this.statusText.setText(statusText);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed fetch leaves the views showing whatever the last successful
                        // fetch, or the layout, put there.
                        showToast("网络错误", 0);
                    }
                });
    }

    private void cancelRefund() {
        // Because the same requestDisposable is reused, starting the cancel replaces the tracked
        // detail fetch, so only the cancel's result is tracked from here on.
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://server.example")
                .cancelRefund(TextUtils.isEmpty(uuid) ? param : uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void showError(Map<String, Object> data) {
                        // On the showError path the button is restored to blue and clickable, so
                        // the user can try again and onStart may fetch again. The base handling
                        // then runs.
                        cancelText.setClickable(true);
                        cancelText.setBackgroundResource(R.drawable.bg_button_blue_line);
                        cancelText.setTextColor(getResources().getColor(R.color.colorPrimary));
                        super.showError(data);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        // The button is restored even though the screen closes right after. The
                        // list screen's onStart then reloads and shows the new status.
                        cancelText.setClickable(true);
                        cancelText.setBackgroundResource(R.drawable.bg_button_blue_line);
                        cancelText.setTextColor(getResources().getColor(R.color.colorPrimary));
                        showToast("取消退款成功", 0);
                        //结束该页面
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A network failure restores the button exactly as the showError path
                        // does, then shows a toast.
                        cancelText.setClickable(true);
                        cancelText.setBackgroundResource(R.drawable.bg_button_blue_line);
                        cancelText.setTextColor(getResources().getColor(R.color.colorPrimary));
                        showToast("网络错误", 0);
                    }
                });
    }
}
