/*
 * Shows one exchange record, looked up by the "uuid" extra of the starting intent. onCreate reads
 * that extra, inflates the layout, finds the views and then starts the single detail request,
 * whose reply fills every view at once. When the screen is destroyed it posts a refresh event on
 * the default EventBus.
 */
package com.braviria.ryc.ui.member;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;

import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

public class MemberRecordDetailsActivity extends BaseActivity {

    /**
     * Read once in onCreate and sent as the only request parameter; getStringExtra gives null when
     * the intent has no such extra.
     */
    public String recordUuid;

    public ImageView productImage;
    public TextView productName;
    public TextView priceText;
    public TextView numberText;
    public TextView timeText;
    public TextView statusText;
    public TextView receiverText;
    public TextView addressText;

    public final void initViews() {
        initTitleToolbar("兑换详情", (Toolbar) this.findViewById(R.id.mToolbar));

        productImage = this.findViewById(R.id.productImage);
        productName = this.findViewById(R.id.productName);
        priceText = this.findViewById(R.id.priceText);
        numberText = this.findViewById(R.id.numberText);
        timeText = this.findViewById(R.id.timeText);
        statusText = this.findViewById(R.id.statusText);
        receiverText = this.findViewById(R.id.receiverText);
        addressText = this.findViewById(R.id.addressText);
    }

    /**
     * disposeRequest is called before the request starts, and the views are filled on the main
     * thread; error replies go to ResponseObserver's own handling, because showError is not
     * overridden here.
     */
    public final void loadDetails() {
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://app.example")
                .getEntityExchangeOne(recordUuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> responseData) {

                        Map<String, Object> result = ConvertUtil.firstNonEmpty(responseData.get("result"), new HashMap<>());

                        String imageUrl = ConvertUtil.toStringSafe(result.get("imageUrl"));
                        String name = ConvertUtil.toStringSafe(result.get("name"));
                        // The price is formatted with no decimals; the other values are shown as
                        // the strings toStringSafe returns.
                        String price = ConvertUtil.formatDecimal(result.get("price"), 0);
                        String number = ConvertUtil.toStringSafe(result.get("number"));
                        String time = ConvertUtil.toStringSafe(result.get("ctime"));
                        String status = ConvertUtil.toStringSafe(result.get("statusName"));
                        String receiverName = ConvertUtil.toStringSafe(result.get("receiverName"));
                        String mobile = ConvertUtil.toStringSafe(result.get("receiverMobile"));
                        String provinceName = ConvertUtil.toStringSafe(result.get("provinceName"));
                        String cityName = ConvertUtil.toStringSafe(result.get("cityName"));
                        String districtName = ConvertUtil.toStringSafe(result.get("districtName"));
                        String detail = ConvertUtil.toStringSafe(result.get("detail"));

                        Glide.with(MemberRecordDetailsActivity.this)
                                .load(imageUrl)
                                .into(productImage);
                        productName.setText(name);
                        priceText.setText(price);
                        numberText.setText(number);
                        timeText.setText(time);
                        statusText.setText(status);
                        // Name and mobile are joined with a full-width comma, while the four
                        // address parts are joined with nothing between them; parts P, C, D and
                        // detail X give PCDX.
                        receiverText.setText(receiverName + "，" + mobile);
                        addressText.setText(provinceName + cityName + districtName + detail);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a network failure only showToast is called, and no view is updated.
                        MemberRecordDetailsActivity.this.showToast("网络错误", Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView and loadDetails, since the request needs it.
        recordUuid = this.getIntent().getStringExtra("uuid");
        setContentView(R.layout.member_record_details_activity);

        initViews();
        loadDetails();
    }

    @Override
    public void onDestroy() {
        // Posted before super.onDestroy on every destroy, even when nothing about the record
        // changed; the tag string equals this class's simple name.
        EventBus.getDefault().post(new RefreshMessageEvent("MemberRecordDetailsActivity"));
        super.onDestroy();
    }
}
