/*
 * Lists the user's collected stations from an authenticated API call keyed by a longitude and
 * latitude pair. Each row can open station details or start navigation. onCreate builds the list
 * and the permission dialog, fires a first load with the app-wide stored location, then asks for
 * location permission. The lastLocation field is shared by refresh, navigation and the location
 * listener: once it is set, it supplies both the query position and the route start. Each load
 * replaces the items in place and notifies the adapter.
 */
package com.braviria.ryc.ui.me;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.ui.station.StationDetailsActivity;
import com.braviria.ryc.utils.PermissionUtil;
import com.braviria.ryc.widget.XRecyclerView;

import com.hjq.permissions.XXPermissions;

import app.ui.CenterDialog;
import app.util.ConvertUtil;
import app.util.MapUtils;
import app.util.StationItemBinder;
import app.net.ApiClient;
import app.net.ResponseObserver;
import app.collection.MyCollectionPermissionCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Collected stations list. Each load sends a position, and each row offers navigation whose path
 * depends on App.mapType.
 */
public class MyCollectionActivity extends BaseActivity implements XRecyclerView.OnRefreshListener{

    /**
     * Backing list handed to the adapter. loadStations clears and refills this same list, so the
     * adapter keeps seeing the current rows.
     */
    public List<AdapterTypeBean> items = new ArrayList<>();
    /**
     * Shown when a navigation tap finds location permission missing. It is built in initDialog,
     * which onCreate runs before any row can be tapped.
     */
    public CenterDialog dialog;
    public XRecyclerView recyclerView;
    public XRecyclerView.XRecyclerViewAdapter adapter;
    /**
     * Assigned only in setupLocationClient and released in onDestroy.
     */
    public AMapLocationClient locationClient;
    /**
     * Most recent fix, from the location listener or from a direct device lookup. It stays null
     * until one arrives, and that changes what refresh queries and what a navigation tap does.
     */
    public Location lastLocation;

    public final void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        initTitleToolbar("我的收藏", toolbar);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        adapter = new XRecyclerView.XRecyclerViewAdapter(MyCollectionActivity.this,
            items, (view, bean, position) -> {
            Map<String,Object> data= (Map<String,Object>)bean.getData();
            if (bean.getType() ==0||1==bean.getType()){
                Intent intent = new Intent(MyCollectionActivity.this, StationDetailsActivity.class);
                intent.putExtra("uuid", ConvertUtil.toStringSafe(data.get("uuid")));
                startActivity(intent);
            }

        }, R.layout.station_item, R.layout.station_item) {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void bindItem ( final XViewHolder holder, AdapterTypeBean bean, int position){
                Map<String, Object> data = (Map<String, Object>) bean.getData();
                StationItemBinder.bindStationItem(MyCollectionActivity.this, holder, data);

                View navigateButton = holder.getView(R.id.btn_navi);
                //导航功能
                navigateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without location permission, only the reminder dialog shows and nothing
                        // else in this handler runs.
                        if (!PermissionUtil.hasLocationPermission(MyCollectionActivity.this)) {
                            dialog.show();
                        }
                        else{
                            // With no fix yet, this branch only tries to get one. For mapType
                            // other than 1 it does a direct device lookup, which the delayed
                            // navigateToStation call below may then use. For mapType 1 it starts
                            // the location client, whose listener sets lastLocation and reloads,
                            // so that path needs another tap to navigate.
                            if (lastLocation==null){
                                if(App.mapType!=1) {
                                    lastLocation = MapUtils.getDeviceLocation(MyCollectionActivity.this);
                                }
                                else{
                                    locationClient.startLocation();
                                }
                            }
                            else{
                                // Disables the button for 3000 ms so repeated taps in that window
                                // do nothing.
                                navigateButton.setClickable(false);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        navigateButton.setClickable(true);
                                    }
                                }, 3000);
                                // For mapType 1, once location, phone and storage permissions are
                                // granted, opens the in-app route page in driving mode from
                                // lastLocation to the row's latitude and longitude.
                                if (App.mapType==1){
                                    PermissionUtil.requestPermissions(MyCollectionActivity.this, new PermissionUtil.permissionCodes[]{PermissionUtil.permissionCodes.LOCATION, PermissionUtil.permissionCodes.CALL_PHONE, PermissionUtil.permissionCodes.EXTERNAL_STORAGE}, new PermissionUtil.PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            //跳转导航
                                            Poi start = new Poi("我的位置", new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), "我的位置");
                                            Poi end = new Poi(ConvertUtil.toStringSafe(data.get("name")), new LatLng(ConvertUtil.toDouble(data.get("latitude")), ConvertUtil.toDouble(data.get("longitude"))), ConvertUtil.toStringSafe(data.get("name")));
                                            AmapNaviPage.getInstance().showRouteActivity(MyCollectionActivity.this,
                                                new AmapNaviParams(start, null, end, AmapNaviType.DRIVER), null);
                                        }
                                    });
                                }
                            }
                            // For any other mapType, navigateToStation runs one second later. This
                            // happens whether or not lastLocation was set above, so
                            // navigateToStation makes its own null check.
                            if (App.mapType!=1){
                                new Handler().postDelayed(() ->{
                                    navigateToStation(ConvertUtil.toStringSafe(data.get("name")), ConvertUtil.toDouble(data.get("latitude")), ConvertUtil.toDouble(data.get("longitude")));
                                }, 1000);
                            }
                        }
                    }
                });
            }
        };
        // Load-more is off, so only pull-to-refresh, handled by onRefresh, reloads the list.
        recyclerView.setAdapter(adapter);
        recyclerView.setPullLoadEnable(false);
        recyclerView.setOnRefreshListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        initViews();
        initDialog();
        // The first load uses App's stored location, before this screen has any fix of its own.
        loadStations(App.getLocation().getLongitude(),App.getLocation().getLatitude());
        requestLocationPermission();
    }

    @Override
    public void onDestroy() {
        // Releases the location client only if setupLocationClient managed to create one.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * The PermissionUtil callback goes on to request fine and coarse location through
     * XXPermissions, with MyCollectionPermissionCallback handling the result.
     */
    public final void requestLocationPermission() {
        PermissionUtil.requestPermissions(this, new PermissionUtil.permissionCodes[]{PermissionUtil.permissionCodes.LOCATION}, () -> {
            XXPermissions permissionRequest = XXPermissions.with(this);
            permissionRequest.permission("android.permission.ACCESS_FINE_LOCATION");
            permissionRequest.permission("android.permission.ACCESS_COARSE_LOCATION");
            permissionRequest.request(new MyCollectionPermissionCallback(this));
        });
    }

    /**
     * Routes from lastLocation to the given point through MapUtils. Without a fix, it only
     * re-requests permission, and no route starts.
     */
    public final void navigateToStation(String stationName, double latitude, double longitude) {
        if (lastLocation!=null){
            Context applicationContext = getApplicationContext();
            MapUtils.navigate(applicationContext, lastLocation.getLatitude(), lastLocation.getLongitude(), latitude, longitude, stationName);
        }
        else{
            requestLocationPermission();
        }

    }


    @Override
    public void onRefresh() {
        // Refresh prefers the activity's own fix and falls back to App's stored location. Both
        // calls pass longitude first.
        if (lastLocation==null)
            loadStations(App.getLocation().getLongitude(),App.getLocation().getLatitude());
        else loadStations(lastLocation.getLongitude(), lastLocation.getLatitude());
    }

    /**
     * Takes longitude before latitude, the same order as the API call. disposeRequest runs before
     * requestDisposable is reassigned. The request runs on the io scheduler, and the callbacks run
     * on the main thread.
     */
    public final void loadStations(double longitude,double latitude) {
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://server.example").getCollectedParks(longitude, latitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(MyCollectionActivity.this) {
                    @Override
                    public void showError(Map<String, Object> resp) {
                        recyclerView.stopRefresh();
                        // setProgressVisible gets true only when items is empty, so a failed
                        // refresh keeps any earlier rows on screen.
                        if(items.size() > 0){
                            setProgressVisible(false);
                        }else{
                            setProgressVisible(true);
                        }
                        super.showError(resp);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Map<String, Object> resp){
                        recyclerView.stopRefresh();
                        // With an empty result, setProgressVisible(true) runs and the clear below
                        // leaves no rows.
                        List<Map<String, Object>> result = ConvertUtil.firstNonEmpty(resp.get("result"), new ArrayList<>());
                        if(result.size() > 0){
                            setProgressVisible(false);
                        }else{
                            setProgressVisible(true);
                        }
                        int count = result.size();
                        items.clear();
                        for (int i = 0; i < count; ++i){
                            AdapterTypeBean bean = new AdapterTypeBean();
                            // Only the first row gets type 1. For example, three results give
                            // types 1, 0 and 0. Both types use the same layout and the same tap
                            // handling.
                            if (i == 0) {
                                bean.setType(1);
                            }
                            else {
                                bean.setType(0);
                            }
                            bean.setData(result.get(i));
                            items.add(bean);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Transport errors follow the same visibility rule as showError and show a
                        // generic network toast instead of the server message.
                        recyclerView.stopRefresh();
                        if(items.size() > 0){
                            setProgressVisible(false);
                        }else{
                            setProgressVisible(true);
                        }
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * Builds the reminder dialog once, and every navigation tap reuses it; the confirm button only
     * dismisses it.
     */
    public final void initDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View updateView = inflater.inflate(R.layout.view_confirm_dialog, null);
        TextView title = updateView.findViewById(R.id.tv_title);
        TextView message = updateView.findViewById(R.id.tv_message);
        TextView confirm = updateView.findViewById(R.id.tv_confirm);

        title.setText("提醒");
        message.setText(getString(R.string.location_permission_text));
        confirm.setText("知道了");
        confirm.setOnClickListener(v -> dialog.dismiss());
        dialog = new CenterDialog(this, updateView, true, true);
    }

    /**
     * If building the AMap client throws, this logs the error and returns, leaving locationClient
     * unset. The listener ignores null or failed fixes. A good fix becomes lastLocation, triggers
     * a reload at that position and is written back to App. The options ask for a single, most
     * recent fix on each startLocation call.
     */
    public final void setupLocationClient() {
        try {
            locationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location == null || location.getErrorCode() != AMapLocation.LOCATION_SUCCESS) {
                    return;
                }
                lastLocation = location;
                loadStations(lastLocation.getLongitude(), lastLocation.getLatitude());
                // App.setLocation takes latitude first, while loadStations takes longitude first.
                App.setLocation(location.getLatitude(), location.getLongitude());
            }
        });
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationOption.setOnceLocation(true);  // 设置为单次定位
        locationOption.setOnceLocationLatest(true);  // 设置获取最新的定位结果
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }
}
