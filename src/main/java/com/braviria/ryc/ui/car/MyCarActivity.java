/*
 * Shows the signed-in user's cars in a pull-to-refresh list and lets the user add, edit or delete
 * them. The car list is fetched again on every onStart, on each pull-down refresh, after a
 * successful delete, and when an EventBus RefreshMessageEvent named "AddCarActivity" arrives.
 * Tapping a row stores that car's uuid in carUuid and opens a confirmation dialog, whose confirm
 * button sends the delete request for that uuid. The edit button in a row opens AddCarActivity
 * with the car's fields as extras. The add button appears only when the fetched list is empty.
 */
package com.braviria.ryc.ui.car;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.widget.XRecyclerView;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.ui.CenterDialog;
import app.util.ConvertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的爱车
 */
public class MyCarActivity extends BaseActivity implements XRecyclerView.OnRefreshListener, View.OnClickListener {
    /**
     * Built once in initDialog and reused for every delete; its confirm action reads carUuid at
     * the moment it is clicked.
     */
    public CenterDialog confirmDialog;
    /**
     * Set by the row click just before the dialog is shown, so deleteCar always targets the row
     * tapped last.
     */
    public String carUuid;
    public XRecyclerView recyclerView;
    public XRecyclerView.XRecyclerViewAdapter adapter;
    /**
     * The adapter is built with this same list object, so loadCars must clear and refill it in
     * place rather than assign a new list.
     */
    public List<AdapterTypeBean> carList = new ArrayList<>();//车辆列表
    public View addButton;//添加车按钮

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so add-car refresh events are received
        // for the whole life of the activity, including while AddCarActivity is in front.
        EventBus.getDefault().register(this);//注册EventBus
        setContentView(R.layout.mycar);
        initViews();
        initDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addButton://添加按钮
                startActivity(new Intent(MyCarActivity.this, AddCarActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);//取消注册EventBus
        super.onDestroy();
    }

    /**
     * EventBus收到消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent messageEvent) {
        // Only events named "AddCarActivity" trigger a reload; any other refresh name is ignored.
        if (messageEvent.getRefreshName().equals("AddCarActivity")) {//添加车辆
            loadCars();
        }
    }

    @Override
    public void onRefresh() {
        loadCars();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading on every start also refreshes the list when the user returns from
        // AddCarActivity.
        loadCars();
    }

    /**
     * 删除车辆请求
     */
    public final void deleteCar() {
        // deleteCar and loadCars store their subscription in the same requestDisposable field, so
        // only the most recent of the two requests is held there.
        disposeRequest();
        requestDisposable = ApiClient
                .createAuthApi("https://server.example")
                .deleteCar(carUuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        showToast("删除车辆成功", 0);
                        // Reloads the list so the deleted car disappears and the add button is
                        // shown again if no cars remain.
                        loadCars();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * 初始化提示删除确认弹框
     */
    public final void initDialog() {
        View rootView = LayoutInflater.from(MyCarActivity.this).inflate(R.layout.view_home_nocharge_confirm_dialog_layout, null);
        TextView content = rootView.findViewById(R.id.content);
        TextView confirm = rootView.findViewById(R.id.confirmButton);
        TextView cancel = rootView.findViewById(R.id.cancelButton);
        content.setText("确定要删除车辆吗？");
        confirm.setText("确定");
        cancel.setText("取消");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteCar is called before the dialog is dismissed; it reads carUuid, which the
                // row click set before showing the dialog.
                deleteCar();
                confirmDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        // The dialog is created here but shown only from a row click in initViews.
        confirmDialog = new CenterDialog(MyCarActivity.this, rootView, true, true);
    }

    /**
     * 初始化界面
     */
    public final void initViews() {
        initTitleToolbar("我的爱车", (Toolbar) findViewById(R.id.toolbar));
        addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(this);
        // Hidden until the first load finishes; loadCars then shows it only when the result list
        // is empty.
        addButton.setVisibility(View.GONE);
        TextView carRemark = (TextView) findViewById(R.id.carRemark);
        carRemark.setText(App.configMap.get("userCarRemark"));
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new XRecyclerView.XRecyclerViewAdapter(this, carList, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, AdapterTypeBean bean, int position) {
                // Only type 0 rows exist, because loadCars gives every bean type 0; other types
                // are ignored by both the click handler and bindItem.
                Map<String, Object> data = (Map<String, Object>) bean.getData();
                int type = bean.getType();
                switch (type) {
                    case 0://item
                        carUuid = ConvertUtil.toStringSafe(data.get("uuid"));
                        confirmDialog.show();
                        break;
                }
            }
        }, R.layout.mycar_item_layout) {
            @Override
            public void bindItem(XViewHolder viewHolder, AdapterTypeBean item, int position) {
                Map<String, Object> data = item.getData();
                int type = item.getType();
                switch (type) {
                    case 0://item
                        TextView carCode = viewHolder.getTextView(R.id.carCode);
                        TextView maker = viewHolder.getTextView(R.id.maker);
                        // These values are read into final locals so the edit button's click
                        // listener can pass them to AddCarActivity.
                        final String uuid = ConvertUtil.toStringSafe(data.get("uuid"));
                        final String carCode1 = ConvertUtil.toStringSafe(data.get("carCode"));
                        final int commonType = ConvertUtil.toInteger(data.get("commonType"));
                        final String maker1 = ConvertUtil.toStringSafe(data.get("maker"));
                        final String typeName = ConvertUtil.toStringSafe(data.get("typeName"));
                        carCode.setText(carCode1);
                        // The make and the type name are joined with a single space, so "A" and
                        // "B" display as "A B".
                        maker.setText(maker1 + " " + typeName);
                        viewHolder.getView(R.id.modify).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MyCarActivity.this, AddCarActivity.class);
                                intent.putExtra("uuid", uuid);
                                intent.putExtra("carCode", carCode1);
                                intent.putExtra("maker", maker1);
                                intent.putExtra("typeName", typeName);
                                // commonType is sent as an int extra, while the other four fields
                                // are sent as strings.
                                intent.putExtra("commonType", commonType);
                                MyCarActivity.this.startActivity(intent);
                            }
                        });
                        break;
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Only pull-down refresh is enabled; the whole list comes from one request, so there is no
        // load-more paging.
        recyclerView.setPullLoadEnable(false);
        recyclerView.setOnRefreshListener(this);
    }

    /**
     * 获取车辆请求
     */
    public final void loadCars() {
        disposeRequest();
        requestDisposable = ApiClient
                .createAuthApi("https://server.example")
                .getCarList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void showError(Map<String, Object> result) {
                        // The refresh spinner is stopped in all three outcomes (server error,
                        // success and thrown error), so a failed load does not leave it spinning.
                        recyclerView.stopRefresh();
                        super.showError(result);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        recyclerView.stopRefresh();
                        // Reads the "result" entry as the car list, with a new empty list passed
                        // as the fallback value.
                        List<Map<String, Object>> list = ConvertUtil.firstNonEmpty(result.get("result"), new ArrayList<Map<String, Object>>());
                        if (list.size() == 0) {
                            addButton.setVisibility(View.VISIBLE);
                        } else {
                            addButton.setVisibility(View.GONE);
                        }
                        // The old rows are removed before the new ones are added, so a reload
                        // replaces the list rather than appending to it.
                        carList.clear();
                        for (Map<String, Object> map : list) {
                            AdapterTypeBean bean = new AdapterTypeBean();
                            bean.setType(0);
                            bean.setData(map);
                            carList.add(bean);
                        }
                        // Called after the in-place refill so the adapter redraws from the updated
                        // carList.
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        recyclerView.stopRefresh();
                        showToast("网络错误", 0);
                    }
                });
    }
}
