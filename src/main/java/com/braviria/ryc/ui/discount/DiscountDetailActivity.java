/*
 * Shows one coupon's details from a JSON map passed in the launching Intent, then fetches its
 * usage and official explanation texts from the server. onCreate parses the "data" extra into
 * couponInfo, sets the layout and calls initViews. initViews fills in the price, threshold, name,
 * scope and validity from that map and keeps the two explanation views. onStart then calls
 * loadCouponDetail each time the screen starts, so the request always runs after initViews has
 * stored the views that its success callback writes to.
 */
package com.braviria.ryc.ui.discount;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.net.ApiClient;
import app.net.ApiService;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class DiscountDetailActivity extends BaseActivity {
    /**
     * onCreate replaces this with the parsed Intent extra. initViews reads it for display, and
     * loadCouponDetail reads its "couponUuid" key.
     */
    public Map<String,Object> couponInfo = new HashMap<>();
    public TextView useExplainView;
    public TextView officialExplainView;

    public final void loadCouponDetail(){
        // Called before requestDisposable is reassigned, because onStart calls this method every
        // time the screen restarts and an earlier request may still be held there.
        disposeRequest();
        ApiService requestApi= ApiClient.createAuthApi("https://app.example");
        requestDisposable =
                requestApi.getCouponExplain(ConvertUtil.toStringSafe(couponInfo.get("couponUuid")))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                            @Override
                            public void onSuccess(Map<String, Object> map) {
                                // A response without "result" yields an empty map, so each text
                                // below comes from toStringSafe on a missing key rather than from
                                // a null map.
                                Map<String,Object> result =
                                        ConvertUtil.firstNonEmpty(map.get("result"),new HashMap<String, Object>());
                                String useExplain =
                                        ConvertUtil.toStringSafe(result.get("useExplain"));
                                String officialExplain =
                                        ConvertUtil.toStringSafe(result.get("officialExplain"));
                                // Both texts get the same bullet prefix that initViews uses for
                                // the scope and validity lines.
                                useExplain = " • "+useExplain;
                                officialExplain = " • "+officialExplain;
                                useExplainView.setText(useExplain);
                                officialExplainView.setText(officialExplain);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                showToast("网络错误",0);
                            }
                        });
    }
    public final void initViews(){
        // ToolBar
        Toolbar toolbar = findViewById(R.id.default_toolbar);
        initTitleToolbar("优惠券详情",toolbar);
        // 优惠券数据
        double r = ConvertUtil.toDouble(couponInfo.get("reduction")) / 100.0;
        double t = ConvertUtil.toDouble(couponInfo.get("threshold")) / 100.0;
        String couponName = ConvertUtil.toStringSafe(couponInfo.get("couponName"));
        int parkType = ConvertUtil.toInteger(couponInfo.get("applyParkType"));
        String beginTime = ConvertUtil.toStringSafe(couponInfo.get("beginTime"));
        String endTime = ConvertUtil.toStringSafe(couponInfo.get("endTime"));
        // 数据赋值
        TextView reductionView = findViewById(R.id.activity_discount_detail_price);
        TextView thresholdView = findViewById(R.id.activity_discount_detail_threshold);
        String rp = "￥"+ConvertUtil.formatDecimal(r,2);
        // A threshold of exactly 0 leaves the threshold text empty. A stored 5000 becomes 50.0 and
        // is wrapped in the spend-over label.
        boolean showThreshold = 0.0 != t;
        String tp = showThreshold ? "满"+ConvertUtil.formatDecimal(t,2)+"元可用" : "";
        reductionView.setText(rp);
        thresholdView.setText(tp);
        TextView titleView = findViewById(R.id.activity_discount_detail_title);
        titleView.setText(couponName);
        TextView scopeView = findViewById(R.id.activity_discount_detail_scope);
        String scope;
        // applyParkType 0 shows the all-stations label and 1 shows the designated-stations label.
        // Any other value shows only the bullet.
        switch (parkType) {
            case 0:
                scope = " • "+"全部场站";
                break;
            case 1:
                scope = " • "+"指定场站";
                break;
            default:
                scope = " • ";
        }
        scopeView.setText(scope);
        TextView timeQualifierView = findViewById(R.id.activity_discount_detail_qualifier);
        TextView timeView = findViewById(R.id.activity_discount_detail_time);
        String timeText;
        // Without a begin time the line reads as an expiry only, the "valid until" qualifier plus
        // endTime. Otherwise it shows the range from beginTime to endTime.
        if(StringUtils.isEmpty(beginTime)){
            timeQualifierView.setText("有效期至：");
            timeText = " • "+endTime;
        }
        else{
            timeQualifierView.setText("有效期：");
            timeText = " • "+beginTime+" 至 "+endTime;
        }
        timeView.setText(timeText);
        // 说明
        useExplainView = findViewById(R.id.activity_discount_detail_blank_up);
        officialExplainView = findViewById(R.id.activity_discount_detail_blank_down);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must hold a JSON object. Gson maps it to a Map whose numeric values arrive as
        // Double, so initViews converts every field through ConvertUtil.
        String data = getIntent().getStringExtra("data");
        Gson gson = new Gson();
        this.couponInfo =
                gson.fromJson(data,new TypeToken<Map<String,Object>>(){}.getType());
        // setContentView must come before initViews, since every findViewById there searches this
        // layout.
        setContentView(R.layout.activity_discount_detail);
        initViews();
    }
    @Override
    public void onStart() {
        super.onStart();
        loadCouponDetail();
    }
}
