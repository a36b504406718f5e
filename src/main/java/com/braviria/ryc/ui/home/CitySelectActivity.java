/*
 * Lets the user pick a city from a list and reports the choice to other screens through an
 * EventBus message before closing. The list comes either from a JSON array in the "data" intent
 * extra or, when that extra is empty, from a refresh that calls the city-list API. Both paths fill
 * the shared cityList with type-0 AdapterTypeBean rows, each holding a map with "name" and
 * "status" keys. selectedCity points at the checked row's map, and the adapter's bind and click
 * code read and rewrite that flag. A location lookup, run after a return with request code 1025
 * once both location permissions are granted, writes the located city name into cityText.
 */
package com.braviria.ryc.ui.home;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.utils.PermissionUtil;
import com.braviria.ryc.widget.XRecyclerView;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.cityselect.CitySelectPermissionCallback;
import app.util.ConvertUtil;
import app.util.StringUtils;
import app.util.ToastHelper;
import app.ui.CenterDialog;

import com.hjq.permissions.XXPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnRefreshListener so the list's pull-to-refresh calls onRefresh, which reloads the
 * cities from the server.
 */
public class CitySelectActivity extends BaseActivity implements XRecyclerView.OnRefreshListener {

    /**
     * 列表
     */
    public XRecyclerView recyclerView;

    /**
     * This same list instance is handed to the adapter in initViews, so it is cleared and refilled
     * in place and followed by notifyDataSetChanged rather than replaced.
     */
    public List<AdapterTypeBean> cityList = new ArrayList<>();
    public XRecyclerView.XRecyclerViewAdapter adapter;
    /**
     * Map of the currently checked row; when it is the same object stored in cityList, putting
     * "status" on it changes what that row shows.
     */
    public Map<String, Object> selectedCity;
    public TextView cityText;

    public CenterDialog permissionDialog;

    /**
     * Holds the one active location client so a new lookup or onDestroy can stop and release the
     * previous one.
     */
    private AMapLocationClient locationClient;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        // Must run before the intent data is read, because the empty-data branch calls autoRefresh
        // on recyclerView, which stays null until initViews assigns it.
        initViews();
        // Builds permissionDialog ahead of time so the field is set before its buttons' dismiss
        // calls can run.
        showPermissionDialog();
        requestLocationPermission();
        cityList.clear();

        // Example: data [{"name":"A","status":false},{"name":"B","status":true}] gives two rows
        // with B's map as selectedCity; if several items have status true, the last one wins
        // because the loop keeps overwriting.
        String data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            Gson gson = new Gson();
            List<Map<String, Object>> mapList = gson.fromJson(data, new TypeToken<List<Map<String, Object>>>() {
            }.getType());

            for (Map<String, Object> item : mapList) {
                AdapterTypeBean adapterTypeBean = new AdapterTypeBean();
                adapterTypeBean.setType(0);
                adapterTypeBean.setData(item);
                cityList.add(adapterTypeBean);

                if (ConvertUtil.toBoolean(item.get("status"))) {
                    selectedCity = item;
                }
            }
        } else {
            // With no intent data the list is filled by a refresh instead of being parsed here.
            recyclerView.autoRefresh();
        }
    }

    public final void loadCities() {
        // The request runs on the io scheduler and its callbacks on the main thread, so they may
        // touch views; the subscription is kept in requestDisposable.
        requestDisposable = ApiClient.createAuthApi("https://api.example").getCityList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void showError(Map<String, Object> result) {
                        // Each outcome path (error result, success and thrown error) calls
                        // stopRefresh so the refresh indicator ends however the request finishes.
                        recyclerView.stopRefresh();
                        super.showError(result);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        recyclerView.stopRefresh();

                        // The "result" value is read as a list of plain city-name strings, with a
                        // new empty list as the fallback argument; every rebuilt row starts with
                        // status false and the selection is re-applied below.
                        List<String> cities = ConvertUtil.firstNonEmpty(result.get("result"), new ArrayList<>());
                        cityList.clear();
                        for (int i = 0; i < cities.size(); i++) {
                            Map<String, Object> item = new HashMap<>();
                            item.put("name", cities.get(i));
                            item.put("status", false);

                            AdapterTypeBean adapterTypeBean = new AdapterTypeBean();
                            adapterTypeBean.setType(0);
                            adapterTypeBean.setData(item);
                            cityList.add(adapterTypeBean);
                        }
                        // Example: names [X, Y, Z] with no selection and saved city "Y" marks Y's
                        // map and makes it selectedCity; if the saved city matches no name,
                        // selectedCity stays null and no row is checked.
                        if (cityList.size() > 0) {
                            if (selectedCity == null) {
                                // 查询自己保存的市信息
                                if (StringUtils.isEmpty(App.getCity())) {
                                    // 如果当前城市信息为空 刚默认为第一个
                                    selectedCity = cityList.get(0).getData();
                                    // Same map as selectedCity, so this flags the first row as
                                    // checked.
                                    cityList.get(0).getData().put("status", true);
                                } else {
                                    //根据保存的城市信息选中
                                    for (AdapterTypeBean adapterTypeBean : cityList) {
                                        if (App.getCity().equals(adapterTypeBean.getData().get("name"))) {
                                            selectedCity = adapterTypeBean.getData();
                                            adapterTypeBean.getData().put("status", true);
                                        }
                                    }
                                }

                            } else {
                                //  循环找到选中的数据 更新状态位status为true
                                for (AdapterTypeBean adapterTypeBean : cityList) {
                                    // A selection from intent data is a different map from the
                                    // rebuilt rows, so matching is by name; selectedCity itself is
                                    // not repointed to the new row map, and every row with an
                                    // equal name is flagged.
                                    if (ConvertUtil.toStringSafe(selectedCity.get("name")).equals(adapterTypeBean.getData().get("name"))) {
                                        adapterTypeBean.getData().put("status", true);
                                    }
                                }
                            }

                        }
                        // Runs even for an empty response so the adapter shows the cleared list.
                        adapter.notifyDataSetChanged();
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        recyclerView.stopRefresh();
                        // Thrown errors only end the refresh and show a toast; cityList keeps its
                        // earlier contents.
                        showToast("网络错误", 0);
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadCities();
    }

    /**
     * 初始化视图
     */
    public final void initViews() {
        Toolbar toolbar = findViewById(R.id.public_toolbar);
        initTitleToolbar("选择城市", toolbar);
        cityText = findViewById(R.id.cityText);
        recyclerView = findViewById(R.id.recycle_view);
        // Each row uses item_list_select_dot; both the click handler and bindItem act only on
        // type-0 rows, the only type this class creates.
        adapter = new XRecyclerView.XRecyclerViewAdapter(this, cityList, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean data, int position) {
                Map<String, Object> map = data.getData();
                if (data.getType() == 0) {
                    //如果是 城市则更新状态位
                    for (AdapterTypeBean adapterTypeBean : cityList) {
                        // Every row's flag is cleared first so only the tapped row ends up
                        // checked.
                        adapterTypeBean.getData().put("status", false);
                    }
                    selectedCity = map;
                    selectedCity.put("status", true);
                    adapter.notifyDataSetChanged();
                    String cityName = ConvertUtil.toStringSafe(selectedCity.get("name"));
                    // The city name travels after the "CitySelectActivity_" prefix, e.g.
                    // "CitySelectActivity_X"; the activity then closes.
                    EventBus.getDefault().post(new RefreshMessageEvent("CitySelectActivity_" + cityName));
                    finish();
                }
            }
        }, R.layout.item_list_select_dot) {
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean data, int position) {
                Map<String, Object> map = data.getData();
                if (data.getType() == 0) {
                    TextView cityName = holder.getTextView(R.id.itemCheckText);
                    cityName.setText(ConvertUtil.toStringSafe(map.get("name")));
                    ImageView checkStatus = holder.getImageView(R.id.itemCheckImage);
                    View divider = holder.getView(R.id.dividerLine);
                    // INVISIBLE rather than GONE keeps the check icon's space in the layout, so
                    // unchecked rows keep the same layout as checked ones.
                    if (ConvertUtil.toBoolean(map.get("status"))) {
                        checkStatus.setVisibility(View.VISIBLE);
                        cityName.setTextColor(getResources().getColor(R.color.city_select_text_select));
                        divider.setBackgroundColor(getResources().getColor(R.color.divider_select));
                    } else {
                        checkStatus.setVisibility(View.INVISIBLE);
                        cityName.setTextColor(getResources().getColor(R.color.text_regular));
                        divider.setBackgroundColor(getResources().getColor(R.color.divider_select));
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Load-more is turned off; the list is only ever filled by a refresh.
        recyclerView.setPullLoadEnable(false);
        recyclerView.setOnRefreshListener(this);
    }

    public final void showPermissionDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.center_dialog, null);
        TextView textTitle = layout.findViewById(R.id.text_title);
        TextView textContent = layout.findViewById(R.id.text_content);
        TextView textConfirm = layout.findViewById(R.id.text_confirm);
        TextView textCancel = layout.findViewById(R.id.text_cancel);
        textTitle.setText("提醒");
        textContent.setText(getString(R.string.locationTip));
        textConfirm.setText("去设置");
        // Confirm opens this app's system details settings page, built from a "package" Uri of
        // getPackageName, then closes the dialog.
        textConfirm.setOnClickListener(view -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 11101);
            permissionDialog.dismiss();
        });
        textCancel.setText("取消");
        textCancel.setOnClickListener(view -> permissionDialog.dismiss());
        permissionDialog = new CenterDialog(this, layout, true, true);
    }

    /**
     * 定位获取城市
     */
    public final void locateCity() {
        //初始化定位
        AMapLocationClient mLocationClient;
        // Building the client can throw; on failure the method returns and any previous client
        // stays in place.
        try {
            mLocationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The old client is stopped and destroyed before replacement so only one client stays
        // alive.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = mLocationClient;
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // A located name replaces cityText; an empty result only fills in the placeholder
                // when cityText is blank, so an earlier located name is kept.
                if (!StringUtils.isEmpty(aMapLocation.getCity())) {
                    cityText.setText(aMapLocation.getCity());
                } else {
                    if (cityText.getText().toString().trim().equals("")) {
                        cityText.setText(getResources().getString(R.string.cityTip));
                    }
                }
            }
        });
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // Asks for a single fix rather than continuous updates.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    public final void requestLocationPermission() {
        // PermissionUtil is given the location permission code and a lambda; the lambda requests
        // both location permissions and one more string permission through XXPermissions, with
        // CitySelectPermissionCallback receiving the result.
        PermissionUtil.requestPermissions(this, new PermissionUtil.permissionCodes[]{PermissionUtil.permissionCodes.LOCATION}, () -> {
            XXPermissions requester = XXPermissions.with(this);
            requester.permission("android.permission.NOTIFICATION_SERVICE");
            requester.permission(Manifest.permission.ACCESS_FINE_LOCATION);
            requester.permission(Manifest.permission.ACCESS_COARSE_LOCATION);
            requester.request(new CitySelectPermissionCallback(this));
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1025 is handled: both location permissions are checked again, then the
        // city is located or a toast is shown.
        if (requestCode == 1025) {
            //判断权限是否拉起开启
            if (XXPermissions.isGranted(this, new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            })) {
                locateCity();
            } else {
                ToastHelper.showToast("没有在权限设置页授予权限");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the location client before super.onDestroy; nulling the field keeps the client
        // from being released twice.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

}
