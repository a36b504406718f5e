/*
 * Shows a single recharge record. The intent's type extra, 0 by default, picks the label text in
 * initViews and, on each onStart, which request runs. Type 0 loads a cash recharge by its uuid and
 * type 1 a card recharge; any other value loads nothing and leaves the label at its layout text.
 * Both loaders fill the same views, showing the amount divided by 100 twice, and differ only in
 * what goes into the extra field.
 */
package com.braviria.ryc.ui.me.money;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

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

public class MoneyRecordDetailActivity extends BaseActivity {

    public TextView moneyView, totalView;
    public TextView orderNumView;
    public TextView payTimeView;
    public TextView extraView;

    /**
     * Read in onCreate before initViews, which uses it to choose the label.
     */
    public int payType;
    public String recordUuid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payType = getIntent().getIntExtra("type", 0);
        recordUuid = getIntent().getStringExtra("uuid");

        setContentView(R.layout.activity_money_record_detail);
        initViews();
    }

    @Override
    public void onStart() {
        // Runs on every start, so the record is fetched again after the user comes back to this
        // screen.
        super.onStart();
        switch (payType) {
            case 0:
                loadCashRecord();
                break;
            case 1:
                loadCardRecord();
                break;
        }
    }

    /**
     * money is divided by 100, so 2500 becomes 25.00, then passed to formatDecimal with 2 and
     * given the unit suffix; the result goes into both moneyView and totalView. The reply's type 0
     * or 1 picks one of two payment-method labels for the extra field, and any other value leaves
     * that field unchanged. Errors only show a toast.
     */
    public final void loadCashRecord() {
        // disposeRequest runs before the new subscription is stored in the shared
        // requestDisposable.
        disposeRequest();
        requestDisposable = ApiClient
                .createAuthApi("https://service.example")
                .getChargeOne(recordUuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(MoneyRecordDetailActivity.this) {
                    @Override
                    public void onSuccess(Map<String, Object> responseMap) {
                        Map map = ConvertUtil.firstNonEmpty(responseMap.get("result"), new HashMap<>());
                        String text = ConvertUtil.formatDecimal(
                                ConvertUtil.toDouble(map.get("money")) / 100, 2
                        ) + "元";

                        getMoneyView(MoneyRecordDetailActivity.this).setText(text);
                        getTotalView(MoneyRecordDetailActivity.this).setText(text);
                        getOrderNumView(MoneyRecordDetailActivity.this).setText(
                                ConvertUtil.toStringSafe(map.get("num"))
                        );
                        getPayTimeView(MoneyRecordDetailActivity.this).setText(
                                ConvertUtil.toStringSafe(map.get("payTime"))
                        );
                        int type = ConvertUtil.toInteger(map.get("type"));
                        switch (type) {
                            case 0:
                                getExtraView(MoneyRecordDetailActivity.this).setText("支付宝支付");
                                break;
                            case 1:
                                getExtraView(MoneyRecordDetailActivity.this).setText("微信支付");
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MoneyRecordDetailActivity.this.showToast("网络错误", 0);
                    }
                });
    }

    /**
     * Fills the same fields as loadCashRecord, except that the extra field shows the reply's
     * outNum as text, under the card-number label set in initViews.
     */
    public final void loadCardRecord() {
        disposeRequest();
        requestDisposable = ApiClient
                .createAuthApi("https://service.example")
                .getChargeCard(recordUuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(MoneyRecordDetailActivity.this) {
                    @Override
                    public void onSuccess(Map<String, Object> responseMap) {
                        Map map = ConvertUtil.firstNonEmpty(responseMap.get("result"), new HashMap<>());
                        String text = ConvertUtil.formatDecimal(
                                ConvertUtil.toDouble(map.get("money")) / 100, 2
                        ) + "元";

                        getMoneyView(MoneyRecordDetailActivity.this).setText(text);
                        getTotalView(MoneyRecordDetailActivity.this).setText(text);
                        getOrderNumView(MoneyRecordDetailActivity.this).setText(
                                ConvertUtil.toStringSafe(map.get("num"))
                        );
                        getPayTimeView(MoneyRecordDetailActivity.this).setText(
                                ConvertUtil.toStringSafe(map.get("payTime"))
                        );
                        getExtraView(MoneyRecordDetailActivity.this).setText(
                                ConvertUtil.toStringSafe(map.get("outNum"))
                        );
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MoneyRecordDetailActivity.this.showToast("网络错误", 0);
                    }
                });
    }

    public final void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        initTitleToolbar("充值详情", toolbar);

        moneyView = findViewById(R.id.money_view);
        orderNumView = findViewById(R.id.num_view);
        payTimeView = findViewById(R.id.time_view);
        totalView = findViewById(R.id.total_view);

        TextView labelView = findViewById(R.id.label_view);
        extraView = findViewById(R.id.extra_view);

        // The label above the extra field follows payType to match what onStart loads into it: the
        // payment method for 0 and the card number for 1.
        switch (payType) {
            case 0:
                labelView.setText("充值方式");
                break;
            case 1:
                labelView.setText("充值卡卡号");
                break;
        }
    }

    /**
     * These static accessors are how the anonymous observers reach the views.
     */
    public static TextView getMoneyView(MoneyRecordDetailActivity activity) {
        return activity.moneyView;
    }

    public static TextView getTotalView(MoneyRecordDetailActivity activity) {
        return activity.totalView;
    }

    public static TextView getOrderNumView(MoneyRecordDetailActivity activity) {
        return activity.orderNumView;
    }

    public static TextView getPayTimeView(MoneyRecordDetailActivity activity) {
        return activity.payTimeView;
    }

    public static TextView getExtraView(MoneyRecordDetailActivity activity) {
        return activity.extraView;
    }

}
