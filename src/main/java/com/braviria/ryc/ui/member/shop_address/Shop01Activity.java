/*
 * Shows a product, passed as a JSON string in the result extra, as an order paid in points. The
 * user picks a delivery address, and the exchange is sent after a confirmation dialog. onCreate
 * parses the product and builds the views and the dialog; onStart then fetches the default address
 * unless one was picked meanwhile. Picks arrive as RefreshMessageEvent posts from
 * Shop02AddListActivity, which set addressChosen and addressUuid. The add and change rows clear
 * addressChosen before leaving, so returning without a pick reloads the default. The dialog's
 * confirm button calls submitExchange, and a success code opens Shop03SccActivity.
 */
package com.braviria.ryc.ui.member.shop_address;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.ui.CenterDialog;
import app.util.ConvertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提交订单
 */
public class Shop01Activity extends BaseActivity implements View.OnClickListener {

//****************************************************域*************************************************************************

    public Map<String, Object> productMap; // 产品信息
    /**
     * productUuid comes from the product map's uuid in onCreate. addressUuid is filled either by
     * the default-address response or by a picked-address event. It is what submitExchange sends
     * and what the change-address row passes on as the uuid extra.
     */
    public String productUuid, addressUuid; // 产品id,地址id
    /**
     * Only one of these two rows is visible at a time: initViews shows the add row, and loading or
     * picking an address swaps to the selected row.
     */
    public View addAddressView, selectedAddressView; // 添加地址,已选地址
    public CenterDialog confirmDialog; // 兑换提示
    /**
     * Set by onMessageEvent and read by onStart. While it is true, onStart skips fetching the
     * default address, which would otherwise overwrite the address just picked with the server
     * default.
     */
    public boolean addressChosen = false; // 地址已选择

//****************************************************方法************************************************************************************

    /**
     * 请求默认地址
     */
    public final void loadDefaultAddress() {

        // loadDefaultAddress and submitExchange keep their subscriptions in the same
        // requestDisposable, so disposeRequest is called before a new subscription replaces it.
        disposeRequest();

        requestDisposable = ApiClient
                .createAuthApi("https://shop.example").getDefaultAddress()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        // The response's result entry holds the default address as a map; an empty
                        // map, passed as the fallback, is read as no default address.
                        Map<String, Object> itemMap = ConvertUtil
                                .firstNonEmpty(result.get("result"),
                                        new HashMap<>());
                        // With no default address, the add row is shown and addressUuid keeps
                        // whatever value it had before.
                        if (itemMap.isEmpty()) {
                            addAddressView.setVisibility(View.VISIBLE);
                            selectedAddressView.setVisibility(View.GONE);
                        } else {
                            selectedAddressView.setVisibility(View.VISIBLE);
                            addAddressView.setVisibility(View.GONE);
                            TextView nameText = findViewById(R.id.addressitem_name_text),
                                    mobileText = findViewById(R.id.addressitem_mob_text),
                                    addressText = findViewById(R.id.addressitem_address_text);
                            nameText.setText(ConvertUtil.toStringSafe(itemMap.get("name")));
                            mobileText.setText(ConvertUtil.toStringSafe(itemMap.get("mobile")));
                            // Parts are joined with no separator: provinceName P, cityName C,
                            // districtName D and detail X give PCDX. Shop02AddListActivity builds
                            // the same string for picked addresses.
                            String address = ConvertUtil.toStringSafe(itemMap.get("provinceName"))
                                    + ConvertUtil.toStringSafe(itemMap.get("cityName"))
                                    + ConvertUtil.toStringSafe(itemMap.get("districtName"))
                                    + ConvertUtil.toStringSafe(itemMap.get("detail"));
                            addressText.setText(address);
                            addressUuid = ConvertUtil.toStringSafe(itemMap.get("uuid"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A network failure only shows a toast; the address rows stay as they
                        // were.
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * 创建兑换提示对话框
     */
    public final void showConfirmDialog() {
        View confirmView = LayoutInflater.from(this)
                .inflate(R.layout.layout_base_tips_dialog, null);
        TextView titleText = confirmView.findViewById(R.id.basetipsdialog_title1_text),
                         okText		= confirmView.findViewById(R.id.basetipsdialog_confirm_text),
                         cancelText = confirmView.findViewById(R.id.basetipsdialog_cancle_text);
        // Formats price the same way initViews does, so the point count in the prompt matches the
        // amounts on the page.
        titleText.setText("本次兑换将消耗"+ ConvertUtil.formatDecimal(productMap.get("price"),0)+"积分，提交后不可取消！");
        okText.setText("确定");
        cancelText.setText("取消");

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the exchange is sent, so the dialog is not left attached to the
                // activity that finishes on success.
                confirmDialog.dismiss();

                submitExchange();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        // Built once in onCreate. It is shown by the submit button, and its confirm button sends
        // the exchange.
        confirmDialog = new CenterDialog(this , confirmView ,true , true);
    }

    /**
     * 初始化视图
     */
    public final void initViews() {
        Toolbar mToolbarSett = findViewById(R.id.title_toolbar);
        initTitleToolbar("提交订单", mToolbarSett);

        // showConfirmDialog must have run before this button is tapped, which onCreate ensures by
        // calling it right after initViews.
        View mCommitText = findViewById(R.id.bottom_btn_text);
        mCommitText.setOnClickListener(this);
        addAddressView = findViewById(R.id.shop01act_add_lay);
        addAddressView.setOnClickListener(this);
        // The add row starts visible and the selected row hidden until an address is loaded or
        // picked.
        addAddressView.setVisibility(View.VISIBLE);

        selectedAddressView = findViewById(R.id.shop01act_address_lay);
        selectedAddressView.setOnClickListener(this);
        selectedAddressView.setVisibility(View.GONE);

        ImageView proImg = findViewById(R.id.shop01act_product_img);
        Glide.with(this).load(ConvertUtil.toStringSafe(productMap.get("imageUrl")))
                .into(proImg);
        TextView proNameText = findViewById(R.id.shop01act_product_name_text),
                riceText      = findViewById(R.id.shop01act_product_rice_text),
                pointText    = findViewById(R.id.shop01act_product_point_text),
                freightText  = findViewById(R.id.shop01act_product_freight_text),
                totalText    = findViewById(R.id.shop01act_pay_point_text);
        proNameText.setText(ConvertUtil.toStringSafe(productMap.get("name")));
        // One formatted price fills the unit price, the point amount and the total, and freight is
        // a fixed ¥0.00, so the total always equals the price. A price shown as 100 appears as
        // 100, 100积分 and 100.
        String price = ConvertUtil.formatDecimal(productMap.get("price"),0);
        riceText.setText(price);
        pointText.setText(price+"积分");
        freightText.setText("¥0.00");
        totalText.setText(price);
    }

    /**
     * 兑换产品
     */
    public final void submitExchange() {
        // Shares requestDisposable with loadDefaultAddress, so a default-address request still
        // held there is disposed before the exchange is sent.
        disposeRequest();

        requestDisposable = ApiClient
                .createAuthApi("https://shop.example")
                .exchangeEntity(productUuid, addressUuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        // Only code 1 counts as success. Any other code shows the server's msg
                        // text and keeps this screen open.
                        if(1 == ConvertUtil.toInteger(result.get("code"))){
                            // 兑换成功
                            Intent intent = new Intent(Shop01Activity.this,Shop03SccActivity.class);
                            startActivity(intent);
                            // Finishing removes the order form, so going back from the success
                            // screen does not return to an order already sent.
                            finish();
                        }else{
                            String msg = ConvertUtil.toStringSafe(result.get("msg"));
                            Shop01Activity.this.showToast(msg, 0);
                        }
                    }
                },  new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }


//****************************************************重构***********************************************************************************

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // 提交订单
            case R.id.bottom_btn_text:
                confirmDialog.show();
                break;
            // 添加地址
            case R.id.shop01act_add_lay:
                // Cleared so that onStart reloads the default address if the user returns without
                // picking; a pick posted while away sets it back to true first.
                addressChosen = false;
                Intent intent = new Intent(this,Shop02AddressActivity.class);
                startActivity(intent);
                break;
            case R.id.shop01act_address_lay:
                addressChosen = false;
                Intent intent1 = new Intent(this,Shop02AddListActivity.class);
                // Passes the address currently shown, so the list screen can re-post it when the
                // user leaves without tapping a row.
                intent1.putExtra("uuid",addressUuid);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays registered until onDestroy, so picks posted while Shop02AddListActivity is on top
        // are received even though this screen is stopped.
        EventBus.getDefault().register(this);
        addressChosen = false;

        // 产品信息
        String proStr = getIntent().getStringExtra("result");
        // productMap must be set before initViews and showConfirmDialog, which read its imageUrl,
        // name and price.
        productMap = new Gson().fromJson(proStr,new TypeToken<Map<String,Object>>(){}.getType());
        productUuid = ConvertUtil.toStringSafe(productMap.get("uuid"));

        setContentView(R.layout.shpo01act_layout);

        initViews();

        showConfirmDialog();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 收到地址选择事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent event) {
        // Other events on the bus are ignored; only names that start with the
        // Shop02AddListActivity_ prefix are handled here.
        if (event.getRefreshName().startsWith("Shop02AddListActivity_")) {
            addressChosen = true;
            selectedAddressView.setVisibility(View.VISIBLE);
            addAddressView.setVisibility(View.GONE);
            // The name has the form prefix_uuid_name_mobile_address. For example,
            // Shop02AddListActivity_u1_n1_m1_PCDX splits so that indexes 1 to 4 hold u1, n1, m1
            // and PCDX.
            String[] addressArray = event.getRefreshName().split("_");
            addressUuid = addressArray[1];
            String name = addressArray[2];
            String mobile = addressArray[3];
            String detail = addressArray[4];
            TextView nameText = findViewById(R.id.addressitem_name_text),
                    mobileText = findViewById(R.id.addressitem_mob_text),
                    addressText = findViewById(R.id.addressitem_address_text);
            nameText.setText(name);
            mobileText.setText(mobile);
            addressText.setText(detail);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart also runs on return from the address screens; skipping the fetch after a pick
        // keeps the picked address on screen.
        if(!addressChosen){
            loadDefaultAddress();
        }
    }

}
