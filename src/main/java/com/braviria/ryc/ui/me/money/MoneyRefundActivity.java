/*
 * Shows the user's stored balance and lets them ask for a refund of it. onStart and refresh events
 * from the success screen call loadBalance, which fetches amounts in hundredths, divides them by
 * 100 and fills three text views. The refund button reads the shown balance back, refuses when it
 * is zero or less, and otherwise opens a confirmation dialog whose confirm button calls
 * startRefund. startRefund routes on the response code and status to a manual-review screen, a
 * success screen, a confirmation screen listing per-payment refunds, or a refusal dialog. The
 * confirm and notice dialogs are built once in onCreate, while the refusal dialog is rebuilt for
 * each message.
 */
package com.braviria.ryc.ui.me.money;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.ui.CenterDialog;
import app.util.ConvertUtil;
import app.util.PhoneCallSpan;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class MoneyRefundActivity extends BaseActivity implements View.OnClickListener {
    /**
     * balanceText holds the formatted balance without a currency sign, which onClick parses and
     * startRefund forwards; availableText and differenceText show the sign-prefixed available
     * amount and available minus balance.
     */
    private TextView differenceText,balanceText,availableText;
    /**
     * confirmDialog and noticeDialog are built once in onCreate; refusedDialog is replaced each
     * time showRefusedMessage runs.
     */
    private CenterDialog confirmDialog, noticeDialog,refusedDialog;
    /**
     * Tracks the in-flight balance fetch so a new load or onDestroy can cancel it.
     */
    private Disposable balanceDisposable;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_me_moneyrefund);
        // initViews must run before the dialogs and before onStart, because it assigns the text
        // fields that loadBalance and onClick write and read.
        initViews();
        initConfirmDialog();
        initNoticeDialog();
    }

    @Override
    public void onDestroy() {
        // Unregistering and disposing here stops refresh events and a late balance response from
        // reaching views of a destroyed screen.
        EventBus.getDefault().unregister(this);
        if (balanceDisposable != null) balanceDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so loadBalance's view updates run where views may be changed;
     * only events named MoneyRefundSuccessActivity trigger a reload, others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent message) {
        if("MoneyRefundSuccessActivity".equals(message.getRefreshName())){
            loadBalance();
        }

    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id == R.id.money_refund_btn) {
            // The check parses the displayed text, so it relies on loadBalance having written a
            // plain number without a currency sign; for example "0.00" gives 0 and the confirm
            // dialog never opens.
            if (ConvertUtil.toDouble(balanceText.getText().toString().trim()) <= 0) {
                showToast("余额不足，无法退款", Toast.LENGTH_SHORT);
                return;
            }
            confirmDialog.show();
        } else if (id == R.id.refund_query_lay) {
            startActivity(new Intent(MoneyRefundActivity.this, MoneyRefundListActivity.class));
        } else if (id == R.id.refund_notice_btn) {
            noticeDialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start refreshes the figures whenever the user comes back from a
        // screen this activity opened.
        loadBalance();
    }

    private void initNoticeDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialog = inflater.inflate(R.layout.dialog_two_function_layout, null);
        TextView title = dialog.findViewById(R.id.dialog_two_function_layout_title);
        TextView remark = dialog.findViewById(R.id.dialog_two_function_layout_sub_title);
        TextView funcTwo = dialog.findViewById(R.id.sure_Button);
        title.setText(App.configMap.get("notRefusedMoneyTitle"));
        remark.setText(App.configMap.get("notRefusedMoneyRemark"));
        // Scrolling movement lets a long configured remark scroll inside the dialog.
        remark.setMovementMethod(ScrollingMovementMethod.getInstance());
        funcTwo.setText("知道了");
        funcTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
        noticeDialog = new CenterDialog(this, dialog, true, true);

    }
    private void initConfirmDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialog = inflater.inflate(R.layout.dialog_common_delete_layout, null);
        TextView remark = dialog.findViewById(R.id.dialog_two_function_layout_sub_title);
        TextView funcOne = dialog.findViewById(R.id.sure_Button);
        TextView funcTwo = dialog.findViewById(R.id.cancel_returns_btn);
        remark.setText("退款成功将收回充值赠送的优惠，确定要退款吗？");
        funcOne.setText("确定");
        funcTwo.setText("取消");
        funcOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before startRefund runs; the cancel button below only
                // closes it.
                confirmDialog.dismiss();
                startRefund();
            }
        });
        funcTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog = new CenterDialog(this, dialog, true, true);
    }
    /**
     * Builds a new refusal dialog around message and stores it in refusedDialog without showing
     * it, so callers must call refusedDialog.show() afterwards, as startRefund does.
     */
    private void showRefusedMessage(String message){
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialog = inflater.inflate(R.layout.dialog_two_function_layout, null);
        TextView title = dialog.findViewById(R.id.dialog_two_function_layout_title);
        TextView remark = dialog.findViewById(R.id.dialog_two_function_layout_sub_title);
        TextView funcTwo = dialog.findViewById(R.id.sure_Button);
        title.setText("温馨提示");
        remark.setText(message);
        funcTwo.setText("好的");
        funcTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refusedDialog.dismiss();
            }
        });
        refusedDialog = new CenterDialog(this, dialog, true, true);
    }
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        initTitleToolbar("申请退款",toolbar);
        TextView refusedText=findViewById(R.id.refused_text);
        String before= App.configMap.get("refusedBeforeRemark");
        String phone=App.configMap.get("servicePhone");
        String after=App.configMap.get("refusedEndRemark");
        SpannableString spannable = new SpannableString(before+phone+after);
        if(before!=null && phone!=null){
            // The span covers only the phone segment: with before of length 5 and phone of length
            // 11 it spans characters 5 to 16; it is skipped when before or phone is missing from
            // configMap.
            spannable.setSpan(new PhoneCallSpan(this,true), before.length(), (before+phone).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        refusedText.setText(spannable);
        // LinkMovementMethod is needed for the phone span to receive taps.
        refusedText.setMovementMethod(LinkMovementMethod.getInstance());
        refusedText.setHighlightColor(getResources().getColor(R.color.link_highlight));

        ScrollView scrollView=findViewById(R.id.money_refund_lay);
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                 // Acts only when both old and new bottoms are non-zero and the bottom moved up by
                 // more than 100 pixels, so the first layout and small shifts are ignored.
                 if(oldBottom!=0 && bottom!=0 && ((oldBottom - bottom) > 100)){
                    //获取activity的布局，判断空间
                    final View decorView = getWindow().getDecorView();
                    // Posting defers the scroll until the current layout pass has finished and the
                    // heights are settled.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if(view==null)return;
                            // Scrolls to the window height minus the scroll view height, clamped
                            // at zero; for example 1920 minus 1200 scrolls to 720, while a view
                            // taller than the window scrolls to 0.
                            int offset = decorView.getMeasuredHeight() - view.getHeight();
                            if (offset < 0) offset = 0;
                            view.scrollTo(0, offset);
                        }
                    });
                }

            }
        });
        findViewById(R.id.refund_query_lay).setOnClickListener(this);
        findViewById(R.id.money_refund_btn).setOnClickListener(this);
        balanceText=findViewById(R.id.income_money_text);
        availableText=findViewById(R.id.available_money_text);
        differenceText=findViewById(R.id.difference_money_text);
        findViewById(R.id.refund_notice_btn).setOnClickListener(this);
    }
    //获取余额
    private void loadBalance(){
        // Cancels any earlier balance fetch so an older response does not overwrite a newer one.
        if (balanceDisposable != null) balanceDisposable.dispose();
        // The balance load keeps its own disposable, so reloading never cancels a pending refund
        // submission stored in requestDisposable.
        balanceDisposable = ApiClient.createAuthApi("https://app.example").getChargeBalance()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        Map<String, Object> resultMap = ConvertUtil.firstNonEmpty(response.get("result"), new HashMap<>());
                        // Server amounts are in hundredths: available 12345 and balance 10000
                        // become 123.45 and 100.00, and the difference text then reads 23.45 after
                        // the sign.
                        double availableValue = ConvertUtil.toDouble(resultMap.get("available"))/100d;
                        double balanceValue= ConvertUtil.toDouble(resultMap.get("balance")) /100d;
                        // No currency sign here because onClick parses this text and startRefund
                        // forwards it.
                        balanceText.setText(ConvertUtil.formatDecimal(balanceValue, 2));
                        String availableValueText="\uffe5"+ConvertUtil.formatDecimal(availableValue, 2);
                        availableText.setText(availableValueText);
                        String diffText="\uffe5"+ConvertUtil.formatDecimal(availableValue-balanceValue, 2);
                        differenceText.setText(diffText);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", Toast.LENGTH_SHORT);
                    }
                });
    }
    //提交退款申请
    private void startRefund(){
        // Clears the earlier request held in the inherited requestDisposable before a new one is
        // stored there.
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://app.example").doRefund()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, Object>>() {
                    @Override
                    public void accept(Map<String, Object> response) throws Exception {
                        // Code 1 means the request was handled and result.status picks the next
                        // screen; code 0 is a refusal whose msg goes into a dialog; any other code
                        // leaves the screen unchanged.
                        Integer code = ConvertUtil.toInteger(response.get("code"));
                        if (1 == code) {
                            Map<String,Object> result= ConvertUtil.firstNonEmpty(response.get("result"),new HashMap<>());
                            Integer status = ConvertUtil.toInteger(result.get("status"));
                            // Status 0 opens the manual-review screen with the server's errorMsg
                            // and the currently displayed balance rather than an amount from the
                            // response.
                            if(status==0){
                                //需要人工介入
                                Intent intent=new Intent(MoneyRefundActivity.this,RefundManualReviewActivity.class);
                                intent.putExtra("errorMsg",ConvertUtil.toStringSafe(result.get("errorMsg")));
                                intent.putExtra("money",balanceText.getText().toString().trim());
                                startActivity(intent);
                            }else if(status==1){
                                showToast("申请退款成功", Toast.LENGTH_SHORT);
                                // Status 1 carries the refunded amount in hundredths, so 5000
                                // becomes 50.00; the success screen receives status 1.
                                double hasRefundMoney= ConvertUtil.toDouble(result.get("money")) /100d;
                                Intent intent=new Intent(MoneyRefundActivity.this, MoneyRefundSuccessActivity.class);
                                intent.putExtra("money", ConvertUtil.formatDecimal(hasRefundMoney, 2));
                                intent.putExtra("status", 1);
                                startActivity(intent);

                            }else if(status==2){
                                //交易确认
                                double balanceMoney= ConvertUtil.toDouble(result.get("money")) /100d;
                                Intent intent=new Intent(MoneyRefundActivity.this, MoneyRefundConfirmActivity.class);
                                intent.putExtra("money", ConvertUtil.formatDecimal(balanceMoney, 2));
                                // Status 2 forwards the raw refunds list, which
                                // MoneyRefundConfirmActivity shows and posts back when the user
                                // confirms.
                                intent.putExtra("refunds", (Serializable) result.get("refunds"));
                                startActivity(intent);
                            }

                        }else if(code==0){
                            // showRefusedMessage must run first because it creates the dialog that
                            // the next line shows.
                            showRefusedMessage(ConvertUtil.toStringSafe(response.get("msg")));
                            refusedDialog.show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures only show a toast and change no state, so the user can press
                        // the refund button again.
                        showToast("网络错误", Toast.LENGTH_SHORT);
                    }
                });

    }
}
