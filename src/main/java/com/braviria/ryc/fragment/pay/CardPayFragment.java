/*
 * Lets the user enter a card id and card password and submits them as a card recharge request,
 * then shows the result. onCreateView subscribes the fragment to EventBus, binds the views and
 * builds the agreement dialog, and onDestroyView unsubscribes it. Text watchers on both fields
 * keep the pay button active only while neither trimmed field is empty. A tap on the pay button
 * deactivates it, turns the fields into an encrypted one-line payload and sends it on an io
 * thread. Every callback runs on the main thread and reactivates the button; success also opens
 * PaySuccessActivity, posts a refresh event and leaves the screen.
 */
package com.braviria.ryc.fragment.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.ui.RulesExplainActivity;
import com.braviria.ryc.ui.me.money.PaySuccessActivity;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.CryptoUtil;
import app.util.KeyboardUtils;
import app.util.StringUtils;
import app.ui.CenterDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardPayFragment extends BaseFragment implements View.OnClickListener {
    public View backView;

    public EditText cardIdEdit;
    public EditText cardPwdEdit;

    public TextView accountLabel;
    public TextView payButton;

    /**
     * Built by initTipDialog; the dialog's own button dismisses it.
     */
    public CenterDialog tipDialog;
    public TextView dialogTitle;
    public TextView dialogContent;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_card_pay, container, false);
        // Paired with the unregister in onDestroyView, so each created view registers once;
        // EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);
        initViews(inflate);
        initTipDialog();
        return inflate;
    }

    @Override
    public void onDestroyView() {
        // Stops events reaching accountLabel once the view it belongs to is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Runs on the main thread because it writes to a view. For the name "PayActivity_12.50",
     * split("_")[1] gives "12.50", which goes into the balance label; any text after a second
     * underscore is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent event) {
        if (event.getRefreshName().startsWith("PayActivity_")) {
            String textString = "当前账户（当前可用余额" + event.getRefreshName().split("_")[1] + "元）";
            accountLabel.setText(textString);
        }
    }

    /**
     * 初始化提示对话框
     */
    public final void initTipDialog() {
        // Inflated without a parent because the CenterDialog built below holds this view.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_card_tip, null);
        dialogTitle = view.findViewById(R.id.title_text);
        dialogContent = view.findViewById(R.id.content_text);
        // START gravity left-aligns the long multi-line agreement text.
        dialogContent.setGravity(Gravity.START);
        TextView buttonText = view.findViewById(R.id.rightButtonText);
        dialogTitle.setText("优惠明细");
        dialogContent.setText("" +
                "尊敬的用户，为保障您的合法权益，请您在点击“确认充值”按钮前，完整、仔细地阅读本充值协议，当您点击“确认充值”按钮，即视为您已阅读、理解本协议， " +
                "并同意按照本协议约定的规则进行充值和使用余额行为。如您不接受协议的部分或全部内容，请您不要点击“确认充值”按键。 " +
                "\n1.1“示例充电”是指示例电力公司【以下简称“示例电力”）所有并负责运营的充电服务平台，致力于为用户提供充值充电信息服务。");

        // Lets the TextView scroll its own text when the agreement is taller than the dialog.
        dialogContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        buttonText.setText("知道了");
        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tipDialog is read when the click happens, so it is already assigned even though
                // the dialog is created after this listener.
                tipDialog.dismiss();
            }
        });
        tipDialog = new CenterDialog(activity, view, true, true);
    }

    public final void initViews(View inflate) {
        TextView userName = inflate.findViewById(R.id.user_name);
        String name = App.getUserName();
        userName.setText(name);

        accountLabel = inflate.findViewById(R.id.account_label);
        accountLabel.setText("当前账户");
        ScrollView scrollView = inflate.findViewById(R.id.scroll);

        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, int left, int top, int right, final int bottom, int oldLeft, int oldTop, int oldRight, final int oldBottom) {
                // A shrink of more than 100 px is treated as the soft keyboard opening, and zero
                // bounds from the first layout are ignored. For example, oldBottom 1800 and bottom
                // 1000 give a difference of 800, so the scroll runs.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > 100) {//UP
                    final View decorView = activity.getWindow().getDecorView();
                    // Posting defers the scroll until the current layout pass ends, so the heights
                    // read below are the new ones.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (v == null) {
                                return;
                            }
                            // Scrolls by the gap between the window height and the shrunken scroll
                            // view, e.g. 1920 - 1000 = 920 px, clamped at 0 so it never scrolls
                            // upward.
                            int dy = decorView.getMeasuredHeight() - v.getHeight();
                            if (dy < 0) {
                                dy = 0;
                            }
                            v.scrollTo(0, dy);
                        }
                    });
                }
            }
        });

        backView = inflate.findViewById(R.id.back_view);
        backView.setOnClickListener(this);

        cardIdEdit = inflate.findViewById(R.id.card_id_edit);
        cardPwdEdit = inflate.findViewById(R.id.card_pwd_edit);
        cardIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both watchers call the same check, so an edit in either field re-evaluates the
                // button.
                refreshPayButtonState();
            }
        });
        cardPwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshPayButtonState();
            }
        });

        payButton = inflate.findViewById(R.id.pay_running_button);
        payButton.setOnClickListener(this);
        // Starts inactive because both fields are empty when the view is first built.
        updatePayButtonStyle(false);

        View xieyiView = inflate.findViewById(R.id.pay_xieyi);
        xieyiView.setOnClickListener(this);
    }

    public final void refreshPayButtonState() {
        String payId = cardIdEdit.getText().toString().trim();
        String payPwd = cardPwdEdit.getText().toString().trim();
        // Trimming means whitespace-only input counts as empty.
        boolean payEnabled = !StringUtils.isEmpty(payId) && !StringUtils.isEmpty(payPwd);
        updatePayButtonStyle(payEnabled);
    }

    public final void updatePayButtonStyle(boolean enabled) {
        if (enabled) {
            // Clickability controls whether taps register; the background and text colour only
            // show the state.
            payButton.setClickable(true);
            payButton.setBackgroundResource(R.drawable.btn_enabled_bg);
            payButton.setTextColor(getResources().getColor(R.color.button_text));
        } else {
            payButton.setClickable(false);
            payButton.setBackgroundResource(R.drawable.btn_disabled_bg);
            payButton.setTextColor(getResources().getColor(R.color.button_text_disabled));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_running_button:
                // Deactivated before the request to block repeat submissions; every callback of
                // submitCardPay reactivates it.
                updatePayButtonStyle(false);
                String payId = cardIdEdit.getText().toString().trim();
                String payPwd = cardPwdEdit.getText().toString().trim();
                submitCardPay(payId, payPwd);
                break;
            case R.id.pay_xieyi:
                Intent intent = new Intent(activity, RulesExplainActivity.class);
                // The agreement page receives its label under the "name" extra.
                intent.putExtra("name", "充值协议");
                startActivity(intent);
                break;
        }

    }

    public final void submitCardPay(String payId, String payPwd) {
        // 创建Map用于存放请求参数
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("id", payId);
        jsonParams.put("cardPwd", payPwd);
        // 将Map转换为Json字符串
        Gson gson = new Gson();
        String json = gson.toJson(jsonParams);
        // 将密文转换成一行
        String ret = CryptoUtil.encryptDes(json);
        // The encrypted text may contain line breaks, so the pieces are joined into one line
        // before sending, e.g. "AB\nCD" becomes "ABCD".
        String[] lines = ret.split("\\n");
        int length = lines.length;
        String str = "";
        for (int i = 0; i < length; i++) {
            str += lines[i];
        }

        Map<String, String> map = new HashMap<>();

        map.put("data", str);

        // disposeRequest is called before the new subscription is stored in disposable.
        disposeRequest();
        disposable = ApiClient.createAuthApi("https://api.charging.example").rechargeByCard(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void showError(Map<String, Object> map) {
                        super.showError(map);
                        // Server-side rejection: the base observer handles the error, then the
                        // user can retry.
                        updatePayButtonStyle(true);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        // An empty map is offered as the fallback for "result", so the lookups
                        // below still have a map to read from.
                        Map result = ConvertUtil.firstNonEmpty(response.get("result"), new HashMap<>());
                        // The server amount is divided by 100, so 1250 becomes 12.5, which is
                        // passed to formatDecimal with 2 decimal places.
                        double money = ConvertUtil.toDouble(result.get("money")) / 100.0;
                        String uuid = ConvertUtil.toStringSafe(result.get("uuid"));

                        Intent intent = new Intent(activity, PaySuccessActivity.class);
                        // Type 3 is the value this screen passes to PaySuccessActivity.
                        intent.putExtra("type", 3);
                        intent.putExtra("money", ConvertUtil.formatDecimal(money, 2));
                        intent.putExtra("orderNum", uuid);
                        startActivity(intent);

                        // 付款成功后，更新费用
                        EventBus.getDefault().post(new RefreshMessageEvent("PayFragment"));

                        // Leaves the recharge screen after the success screen has been launched.
                        activity.onBackPressed();
                        updatePayButtonStyle(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable functionThrowable) throws Exception {
                        // Any thrown error, such as a network failure, shows a toast and
                        // reactivates the button for a retry.
                        showToast("网络错误", 0);
                        updatePayButtonStyle(true);
                    }
                });

    }

    /**
     * 不可见时收起软键盘
     *
     * @param isVisibleToUser 是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //这里可以判断 该fragment为隐藏状态时，做一些操作
        if (!isVisibleToUser && cardIdEdit != null && cardPwdEdit != null) {
            KeyboardUtils.hideSoftInputFor(activity, cardIdEdit);
            KeyboardUtils.hideSoftInputFor(activity, cardPwdEdit);
        }
    }

    @Override
    public void onStart() {
        // Only delegates to the base class; no extra start-up work is done here.
        super.onStart();
    }
}
