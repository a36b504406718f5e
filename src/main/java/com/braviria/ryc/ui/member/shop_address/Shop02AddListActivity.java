/*
 * Lists the user's delivery addresses from the server and lets the user pick, add, edit or delete
 * one, or make one the default. Tapping a row posts a RefreshMessageEvent whose name packs the
 * address as Shop02AddListActivity_uuid_name_mobile_address, then closes the screen. Leaving by
 * back or by the toolbar instead re-posts the address whose id came in the uuid extra, built from
 * its current list data. The list reloads in every onStart, on pull-to-refresh, and after a delete
 * or set-default succeeds. All four network calls keep their subscription in the shared
 * requestDisposable.
 */
package com.braviria.ryc.ui.member.shop_address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.widget.XRecyclerView;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 收货地址
 */
public class Shop02AddListActivity extends BaseActivity
        implements XRecyclerView.OnRefreshListener  ,View.OnClickListener{

//****************************************************域*************************************************************************

    public XRecyclerView recyclerView; // 地址列表
    /**
     * Built in initViews directly over addressList, so changes to that list appear after
     * notifyDataSetChanged.
     */
    public XRecyclerView.XRecyclerViewAdapter adapter; // 适配器
    /**
     * Each entry is a type 0 bean wrapping one address map from the server; type 0 is the only
     * type the adapter's click and bind code acts on.
     */
    public List<AdapterTypeBean> addressList = new ArrayList<>(); // 地址数据
    /**
     * Set from the uuid extra and read only by postSelectedAddress; it is null when the caller
     * gave no extra.
     */
    public String selectedUuid; // 选中的地址id


//****************************************************重构***********************************************************************************

    @Override
    public void onBackPressed() {
        // The post comes after super has finished the screen and carries the address the caller
        // passed in. Shop01Activity then gets the current data for that address, for example after
        // an edit here. Because the event sets its addressChosen, it does not replace that address
        // with the default on return.
        super.onBackPressed();
        postSelectedAddress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bottom_btn_text:
                // Opens the add-address screen; the list reloads when this screen starts again on
                // return.
                Intent intent = new Intent(this,Shop02AddressActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller passes the address it currently shows, which postSelectedAddress looks for on
        // leaving.
        selectedUuid = getIntent().getStringExtra("uuid");
        setContentView(R.layout.shop02_add_list_act_layout);
        initViews();
    }

    @Override
    public void onRefresh() {
        // Both pull-to-refresh and onStart go through here, so every reload uses loadAddressList.
        loadAddressList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on first show and on every return from Shop02AddressActivity, so added or edited
        // addresses appear.
        onRefresh();
    }


//****************************************************网络***********************************************************************************
    /**
     * 删除地址
     *
     * @param uuid 地址id
     */
    public final void requestDeleteAddress(String uuid) {

        // The delete shares requestDisposable with the list load, so a list request still held
        // there is disposed before this one starts.
        disposeRequest();

        requestDisposable = ApiClient
                .createAuthApi("https://shop.example").deleteAddress(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        // Reloads instead of removing the row locally, so the list follows the
                        // server's state after the delete.
                        loadAddressList();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * 请求地址列表
     */
    public final void loadAddressList() {
        disposeRequest();

        requestDisposable = ApiClient
                .createAuthApi("https://shop.example").getAllAddresses()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        // The refresh indicator is stopped on success, server error and network
                        // error alike.
                        recyclerView.stopRefresh();
                        // 地址列表
                        List<Map<String, Object>> addList = ConvertUtil
                                .firstNonEmpty(result.get("result"),
                                        new ArrayList<>());
                        /**
                         * 类型 0地址
                         */
                        addressList.clear();
                        // addressList is cleared before being refilled, and setProgressVisible
                        // gets true exactly when the server returned no addresses. For example, 3
                        // maps give 3 type 0 beans and false, while 0 maps give an empty list and
                        // true.
                        if (addList.size() > 0) {
                            setProgressVisible(false);
                        } else {
                            setProgressVisible(true);
                        }
                        for (Map<String, Object> addressMap : addList) {
                            AdapterTypeBean bean = new AdapterTypeBean();
                            bean.setType(0);
                            bean.setData(addressMap);
                            addressList.add(bean);
                        }

                        // One full notify follows the rebuild, since the list was cleared and
                        // refilled in place.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void showError(Map<String, Object> result) {
                        // On a server error the previous entries are kept, not cleared, and
                        // visibility is decided from them before super.showError runs.
                        recyclerView.stopRefresh();
                        if (addressList.size() > 0) {
                            setProgressVisible(false);
                        } else {
                            setProgressVisible(true);
                        }
                        adapter.notifyDataSetChanged();
                        super.showError(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // As in showError, the old entries stay and only a toast reports the
                        // failure.
                        recyclerView.stopRefresh();
                        if (addressList.size() > 0) {
                            setProgressVisible(false);
                        } else {
                            setProgressVisible(true);
                        }
                        adapter.notifyDataSetChanged();
                        showToast("网络错误", 0);
                    }
                });
    }


    /**
     * 请求设置默认
     *
     * @param uuid 地址id
     */
    public final void requestSetDefaultAddress(String uuid) {

        disposeRequest();

        // The server decides which address is default; the reload that follows redraws every row's
        // isDefault marker.
        requestDisposable = ApiClient
                .createAuthApi("https://shop.example").setDefaultAddress(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        // 重新查询地址列表
                        loadAddressList();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * 初始化view
     */
    public final void initViews() {
        ((TextView) findViewById(com.braviria.ryc.R.id.title)).setText("收货地址");

        Toolbar mToolbarSett = findViewById(R.id.title_toolbar);
        // The toolbar back arrow does not go through onBackPressed, so it posts the selected
        // address itself before finishing.
        mToolbarSett.setNavigationIcon(R.mipmap.back_icon);
        mToolbarSett.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postSelectedAddress();
                finish();
            }
        });

        findViewById(R.id.bottom_btn_text).setOnClickListener(this);

        recyclerView = findViewById(R.id.addaddress_list_recview);
        adapter = new XRecyclerView.XRecyclerViewAdapter(this, addressList,
                new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, AdapterTypeBean bean, int position) {
                        Map<String, Object> data = bean.getData();
                        switch (bean.getType()) {
                            case 0:
                                // The event name is built the same way as in postSelectedAddress,
                                // and Shop01Activity's onMessageEvent splits it on underscores
                                // into uuid, name, mobile and address.
                                String detail = ConvertUtil.toStringSafe(data.get("provinceName"))
                                        + ConvertUtil.toStringSafe(data.get("cityName"))
                                        + ConvertUtil.toStringSafe(data.get("districtName"))
                                        + ConvertUtil.toStringSafe(data.get("detail"));
                                // 地址选中
                                EventBus.getDefault().post(new RefreshMessageEvent("Shop02AddListActivity_" +
                                        ConvertUtil.toStringSafe(data.get("uuid")) + "_" +
                                        ConvertUtil.toStringSafe(data.get("name")) + "_" +
                                        ConvertUtil.toStringSafe(data.get("mobile")) + "_" +
                                        detail));
                                // Finishes without calling postSelectedAddress, so only the tapped
                                // address is posted, not the one passed in.
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                }, R.layout.shop02_address_item_layout) {

                    @Override
                    public void bindItem(XViewHolder holder, AdapterTypeBean bean,
                            int position) {
                        // bindItem runs again for each row after notifyDataSetChanged, so the
                        // listeners below are set again with the row's current data map each time.
                        Map<String, Object> data = bean.getData();
                        switch (bean.getType()) {
                            case 0:
                                holder.getTextView(R.id.addressitem_name_text)
                                        .setText(ConvertUtil.toStringSafe(data.get("name")));
                                holder.getTextView(R.id.addressitem_mob_text)
                                        .setText(ConvertUtil.toStringSafe(data.get("mobile")));
                                String addressStr = ConvertUtil.toStringSafe(data.get("provinceName"))
                                        + ConvertUtil.toStringSafe(data.get("cityName"))
                                        + ConvertUtil.toStringSafe(data.get("districtName"))
                                        + ConvertUtil.toStringSafe(data.get("detail"));
                                holder.getTextView(R.id.addressitem_address_text)
                                        .setText(addressStr);

                                TextView defText = holder
                                        .getTextView(R.id.addressitem_default_text);
                                // isDefault chooses both the text colour and the drawable,
                                // count_sel_icon or count_def_icon, so only rows the server marks
                                // as default get count_sel_icon.
                                if (ConvertUtil.toBoolean(data.get("isDefault"))) {
                                    defText.setTextColor(0xFFFB7319);
                                    defText.setCompoundDrawablesWithIntrinsicBounds(
                                            Shop02AddListActivity.this.getResources()
                                                    .getDrawable(R.mipmap.count_sel_icon),
                                            null, null, null);
                                } else {
                                    defText.setTextColor(0xFF1F1F1F);
                                    defText.setCompoundDrawablesWithIntrinsicBounds(
                                            Shop02AddListActivity.this.getResources()
                                                    .getDrawable(R.mipmap.count_def_icon),
                                            null, null, null);
                                }
                                defText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Sends this row's uuid, captured from its data map at
                                        // bind time.
                                        requestSetDefaultAddress(ConvertUtil.toStringSafe(data.get("uuid")));
                                    }
                                });

                                holder.getTextView(R.id.addressitem_change_lay)
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Each field goes out under the same key as in the
                                                // server map, with isDefault as a boolean, for
                                                // Shop02AddressActivity to read.
                                                Intent intent = new Intent(
                                                        Shop02AddListActivity.this,
                                                        Shop02AddressActivity.class);
                                                intent.putExtra("uuid",
                                                        ConvertUtil.toStringSafe(data.get("uuid")));
                                                intent.putExtra("name",
                                                        ConvertUtil.toStringSafe(data.get("name")));
                                                intent.putExtra("mobile",
                                                        ConvertUtil.toStringSafe(data.get("mobile")));
                                                intent.putExtra("provinceName",
                                                        ConvertUtil.toStringSafe(data.get("provinceName")));
                                                intent.putExtra("cityName",
                                                        ConvertUtil.toStringSafe(data.get("cityName")));
                                                intent.putExtra("districtName",
                                                        ConvertUtil.toStringSafe(data.get("districtName")));
                                                intent.putExtra("detail",
                                                        ConvertUtil.toStringSafe(data.get("detail")));
                                                intent.putExtra("isDefault",
                                                        ConvertUtil.toBoolean(data.get("isDefault")));
                                                Shop02AddListActivity.this.startActivity(intent);
                                            }
                                        });

                                holder.getTextView(R.id.addressitem_delete_lay)
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Sends the delete at once, with no confirmation
                                                // step; the row disappears when the reload after a
                                                // successful delete returns.
                                                requestDeleteAddress(ConvertUtil.toStringSafe(data.get("uuid")));
                                            }
                                        });
                                break;
                            default:
                                break;
                        }
                    }
                };
        recyclerView.setAdapter(adapter);
        // Pull-to-load-more is off; only pull-to-refresh is used, and it calls onRefresh on this
        // activity.
        recyclerView.setPullLoadEnable(false);
        recyclerView.setOnRefreshListener(this);
    }

    /**
     * 告知选中的地址
     */
    public final void postSelectedAddress() {
        // Each entry is checked, and an event is posted for each one whose uuid equals
        // selectedUuid, in the same name format as a row tap. If the list has not loaded yet or no
        // entry matches, nothing is posted.
        for (AdapterTypeBean bean : addressList) {
            Map<String, Object> data = bean.getData();
            String addressUuid = ConvertUtil.toStringSafe(data.get("uuid"));
            if (addressUuid.equals(selectedUuid)) {
                String detail = ConvertUtil.toStringSafe(data.get("provinceName"))
                        + ConvertUtil.toStringSafe(data.get("cityName"))
                        + ConvertUtil.toStringSafe(data.get("districtName"))
                        + ConvertUtil.toStringSafe(data.get("detail"));
                // 地址选中
                EventBus.getDefault().post(new RefreshMessageEvent("Shop02AddListActivity_" +
                        ConvertUtil.toStringSafe(data.get("uuid")) + "_" +
                        ConvertUtil.toStringSafe(data.get("name")) + "_" +
                        ConvertUtil.toStringSafe(data.get("mobile")) + "_" +
                        detail));
            }
        }

    }

}
