/*
 * Shows a pull-to-refresh list of charging stations near a coordinate, fetched from a paged
 * endpoint. Each row opens that station's details or starts navigation to it, and the list reloads
 * when a matching refresh event arrives. onCreate reads the search coordinate, param and type from
 * the intent, builds the permission reminder dialog, sets up the list and then loads.
 * Pull-to-refresh and onMessageEvent both rerun loadStations(true), which refills the items list
 * that the adapter renders. Each row's navigation button picks a route handoff based on
 * App.mapType.
 */
package com.braviria.ryc.ui.station;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.utils.PermissionUtil;
import com.braviria.ryc.widget.XRecyclerView;

import com.hjq.permissions.XXPermissions;
import app.net.ApiClient;
import app.net.ApiService;
import app.net.ResponseObserver;
import app.settings.StationSearchPermissionCallback;
import app.util.ConvertUtil;
import app.util.MapUtils;
import app.util.StationItemBinder;
import app.util.StringUtils;
import app.ui.CenterDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class StationSearchMapActivity extends BaseActivity implements XRecyclerView.OnRefreshListener {
    public XRecyclerView recyclerView;
    public XRecyclerView.XRecyclerViewAdapter adapter;
    /**
     * Shared between loadStations, which fills it, and the adapter, which renders it, so it must
     * only be changed on the main thread and followed by notifyDataSetChanged.
     */
    public List<AdapterTypeBean> items = new ArrayList<>();
    public AMapLocationClient locationClient;
    public CenterDialog dialog;
    public String address = "";
    public int pageSize = 10;
    public int pageNumber = 1;

    /**
     * Held as Object because it is a trimmed String from an event or intent, or the Integer 5 when
     * the event type is 1, and it is passed to getParkList as is.
     */
    public Object param;
    /**
     * Null means no type filter; both the intent default of -1 and an event value converting to -1
     * become null.
     */
    public Integer type;
    public double longitude;
    public double latitude;

    public boolean hasNextPage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_search_map);
        EventBus.getDefault().register(this);
        // A missing extra leaves 0, and loadStations treats 0 as unset and falls back to
        // App.getLocation() for that axis.
        longitude = getIntent().getDoubleExtra("longitude", 0);
        latitude = getIntent().getDoubleExtra("latitude", 0);
        param = getIntent().getStringExtra("param");
        type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            type = null;
        }
        // Only builds the dialog without showing it; it must run before initViews because each
        // row's navigation click calls reminderDialog.show().
        showReminderDialog();
        initViews();
        loadStations(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 刷新名以"_"分隔：第6段为查询参数，第7段为查询类型
     *
     * @param event 刷新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent event) {
        // Only events named with this prefix apply; for example
        // "StationSearchActivity_a_b_c_d_foo_0" gives param "foo" and type 0, and a name with
        // fewer than seven parts throws ArrayIndexOutOfBoundsException at the indexing below.
        if (event.getRefreshName().startsWith("StationSearchActivity_")) {
            // The -1 limit keeps trailing empty parts, so a name ending in "_" still yields an
            // empty seventh part instead of a shorter array.
            String[] eventArray = event.getRefreshName().split("_", -1);
            param = eventArray[5].trim();
            // An empty type part leaves type unchanged from before and only hides the list before
            // reloading.
            if (!StringUtils.isEmpty(eventArray[6].trim())) {
                type = ConvertUtil.toIntegerOrDefault(eventArray[6].trim(), -1);
                // Types other than 0, 1 and -1, such as 2, are kept as is and leave the list's
                // visibility unchanged.
                if (type == 0) {
                    ConvertUtil.toStringSafe(param);
                    recyclerView.setVisibility(View.VISIBLE);
                } else if (type == 1) {
                    // Type 1 replaces the event's param with the Integer 5 and hides the list,
                    // while the reload still runs.
                    param = 5;
                    recyclerView.setVisibility(View.INVISIBLE);
                } else if (type == -1) {
                    type = null;
                }
            } else {
                recyclerView.setVisibility(View.INVISIBLE);
            }
            loadStations(true);
        }
    }

    @Override
    public void onRefresh() {
        loadStations(true);
    }


    public CenterDialog reminderDialog;

    /**
     * The cancel button just dismisses; the settings button opens this app's system settings page
     * and then dismisses, since the user must grant location there.
     */
    public final void showReminderDialog() {
        View reminderView = LayoutInflater.from(this).inflate(R.layout.dialog_alert, null);
        TextView title = (TextView) reminderView.findViewById(R.id.tv_title);
        TextView message = (TextView) reminderView.findViewById(R.id.tv_message);
        TextView cancel = (TextView) reminderView.findViewById(R.id.btn_cancel);
        TextView setting = (TextView) reminderView.findViewById(R.id.btn_ok);
        title.setText("提醒");
        message.setText(getString(R.string.authority_guidance_to_settings));
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reminderDialog.dismiss();
            }
        });
        setting.setText("去设置");
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.openAppSettings(StationSearchMapActivity.this);
                reminderDialog.dismiss();
            }
        });
        reminderDialog = new CenterDialog(this, reminderView, true, true);
    }

    public final void updateAddress() {
        // If the device reports a location it first overwrites the app-wide location, so the
        // reverse geocode below uses the newest fix, otherwise the last stored one.
        if (MapUtils.getDeviceLocation(this) != null) {
            Location location = MapUtils.getDeviceLocation(this);
            App.setLocation(location.getLatitude(), location.getLongitude());
        }
        // The city name arrives through a callback, so address is updated later and not by the
        // time this method returns.
        MapUtils.reverseGeocodeCity(new LatLng(App.getLocation().getLatitude(), App.getLocation().getLongitude()), city -> this.address = city);
    }

    public final void navigateTo(String beginPointName, double navLat, double navLon) {
        // Returns silently without location permission, because the route start comes from
        // App.getLocation().
        if (!PermissionUtil.hasLocationPermission(this)) {
            return;
        }
        MapUtils.navigate(getApplicationContext(), App.getLocation().getLatitude(), App.getLocation().getLongitude(), navLat, navLon, beginPointName);
    }


    public final void initViews() {
        initTitleToolbar("查看全部场站", findViewById(R.id.toolbar));
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        // Both row types use item_basic, and both type 0 and type 1 open StationDetailsActivity
        // with the row's uuid.
        adapter = new XRecyclerView.XRecyclerViewAdapter(this, items, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean bean, int position) {
                Map<String, Object> data = (Map<String, Object>) bean.getData();
                if (bean.getType() == 0 || 1 == bean.getType()) {
                    Intent intent = new Intent(StationSearchMapActivity.this, StationDetailsActivity.class);
                    intent.putExtra("uuid", ConvertUtil.toStringSafe(data.get("uuid")));
                    startActivity(intent);
                }
            }
        }, R.layout.item_basic, R.layout.item_basic) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void bindItem(XRecyclerView.XRecyclerViewAdapter.XViewHolder viewHolder, AdapterTypeBean typeBean, int position) {
                Map<String, Object> data = (Map<String, Object>) typeBean.getData();
                if (1 == typeBean.getType()) {

                } else {
                }
                StationItemBinder.bindStationItem(StationSearchMapActivity.this, viewHolder, data);
                View view = viewHolder.getView(R.id.tv_navigation_app);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request runs asynchronously, so the check below still sees the old
                        // state; on a first click without permission the reminder dialog is shown
                        // and the user must click again once granted.
                        requestLocationPermission();
                        if (!PermissionUtil.hasLocationPermission(StationSearchMapActivity.this)) {
                            reminderDialog.show();
                            return;
                        }
                        // 防止重复点击，3秒后恢复
                        view.setClickable(false);
                        // Re-enables the button after 3000 ms so repeated taps in that window
                        // cannot start several navigations.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                view.setClickable(true);
                            }
                        }, 3000);
                        // Any mapType other than 1 hands off through MapUtils.navigate; mapType 1
                        // instead asks for location, phone and storage permissions and opens the
                        // in-app route page.
                        if (App.mapType != 1) {
                            navigateTo(ConvertUtil.toStringSafe(data.get("name")), ConvertUtil.toDouble(data.get("latitude")), ConvertUtil.toDouble(data.get("longitude")));
                            return;
                        }
                        PermissionUtil.requestPermissions(StationSearchMapActivity.this, new PermissionUtil.permissionCodes[]{PermissionUtil.permissionCodes.LOCATION,
                                PermissionUtil.permissionCodes.CALL_PHONE, PermissionUtil.permissionCodes.EXTERNAL_STORAGE}, new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                // The start is the app-wide location and the end is the row's
                                // latitude, longitude and name; no waypoints are passed and the
                                // mode is driving.
                                Poi start = new Poi("我的位置", new com.amap.api.maps.model.LatLng(App.getLocation().getLatitude(), App.getLocation().getLongitude()), "我的位置");
                                Poi end = new Poi(ConvertUtil.toStringSafe(data.get("name")), new com.amap.api.maps.model.LatLng(ConvertUtil.toDouble(data.get("latitude")), ConvertUtil.toDouble(data.get("longitude"))), ConvertUtil.toStringSafe(data.get("name")));

                                AmapNaviPage.getInstance().showRouteActivity(StationSearchMapActivity.this,
                                        new AmapNaviParams(start, null, end, AmapNaviType.DRIVER), null);
                            }
                        });
                    }
                });
            }
        };

        recyclerView.setAdapter(adapter);

        recyclerView.setPullLoadEnable(false);
        // 设置刷新事件
        recyclerView.setOnRefreshListener(this);
    }

    public final void loadStations(final boolean refresh) {
        // A refresh restarts at page 1 with 1000 rows per page, so the first load fetches up to
        // 1000 stations in one page; pageSize stays 1000 afterwards, and 10 is used only if a
        // non-refresh load runs before any refresh.
        if (refresh) {
            pageSize = 1000;
            pageNumber = 1;
        }
        // Called before requestDisposable is reassigned so the new subscription takes the place of
        // the previous one.
        disposeRequest();

        ApiService apiService = ApiClient.createAuthApi("https://api.charging.example");
        // The response is handled on the main thread, so the list and adapter can be updated in
        // the callbacks directly.
        requestDisposable = apiService.getParkList(pageSize, pageNumber, App.getCity(),
                longitude == 0 ? App.getLocation().getLongitude() : longitude,
                latitude == 0 ? App.getLocation().getLatitude() : latitude, type, param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void showError(Map<String, Object> result) {
                        recyclerView.stopRefresh();
                        super.showError(result);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        recyclerView.stopRefresh();
                        // A missing or empty "result" falls back to an empty map, so hasNextPage
                        // reads false and list becomes empty instead of failing.
                        Map<String, Object> data = ConvertUtil.firstNonEmpty(result.get("result"), new HashMap<String, Object>());
                        hasNextPage = ConvertUtil.toBoolean(data.get("hasNextPage"));
                        if (hasNextPage) {
                            recyclerView.setPullLoadEnable(true);
                        } else {
                            recyclerView.setPullLoadEnable(false);
                        }
                        // Advanced after every success, so after a refresh the next non-refresh
                        // load requests page 2.
                        pageNumber += 1;
                        List<Map<String, Object>> list = ConvertUtil.firstNonEmpty(data.get("list"), new ArrayList<Map<String, Object>>());

                        // Only a refresh discards old rows; a later page is appended to them.
                        if (refresh) {
                            items.clear();
                        }
                        for (int i = 0; i < list.size(); i++) {
                            AdapterTypeBean bean = new AdapterTypeBean();
                            // The first row of each response is type 1 and the rest type 0; for
                            // example, a page of three stations gives types 1, 0, 0, and an
                            // appended page again starts with a type 1 row.
                            if (i == 0) {
                                bean.setType(1);
                            } else {
                                bean.setType(0);
                            }
                            bean.setData(list.get(i));
                            items.add(bean);
                        }
                        adapter.notifyDataSetChanged();

                        // On a refresh with no results the list has just been cleared, so the user
                        // sees an empty list along with this toast.
                        if (list.size() == 0) {
                            showToast("该区域没有充电站", 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Every outcome, whether success, server error or network error, calls
                        // stopRefresh so the pull indicator does not stay spinning.
                        recyclerView.stopRefresh();
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * The lambda, passed as the callback to PermissionUtil.requestPermissions, then asks for fine
     * and coarse location through XXPermissions, and StationSearchPermissionCallback handles the
     * result.
     */
    public final void requestLocationPermission() {
        PermissionUtil.requestPermissions(this, new PermissionUtil.permissionCodes[]{PermissionUtil.permissionCodes.LOCATION}, () -> {
            XXPermissions permissions = XXPermissions.with(this);
            permissions.permission("android.permission.ACCESS_FINE_LOCATION");
            permissions.permission("android.permission.ACCESS_COARSE_LOCATION");
            permissions.request(new StationSearchPermissionCallback(this));
        });
    }

}
