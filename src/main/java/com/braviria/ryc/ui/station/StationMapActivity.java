/*
 * Shows charging stations around a centre point on one of two map engines, chosen by App.mapType
 * (1 for AMap, any other value the LK map), with a toggle to a scrolling list of the same
 * stations. onCreate reads the search centre and an optional filter from the intent, builds the
 * dialogs and filter popups, and then calls loadFilterOptions. That fills the distance and
 * gun-type options and calls loadStations, whose response replaces stations, redraws markers
 * through addStationMarkers and moves the camera through updateMapView. The stations list is
 * shared by the list adapter and both marker click listeners, which find a station by its index in
 * that list. Filter popups, city selection events and favourite toggles change filterType,
 * filterValue or the centre and then reload the first page.
 */
package com.braviria.ryc.ui.station;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import cn.bertsir.zbar.QrManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.lk.mapsdk.map.mapapi.annotation.Marker;
import com.lk.mapsdk.map.mapapi.camera.MapStatus;
import com.lk.mapsdk.map.mapapi.camera.MapStatusUpdateFactory;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.mapapi.map.MapView;
import com.braviria.ryc.App;
import com.braviria.ryc.LoginActivity;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.ui.ScanCodeActivity;
import com.braviria.ryc.ui.home.CitySelectActivity;
import com.braviria.ryc.ui.scan.ConfirmChargeActivity;
import com.braviria.ryc.utils.PermissionUtil;
import com.braviria.ryc.widget.FlowLayoutManager;
import com.braviria.ryc.widget.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import app.crash.list.BaseListAdapter;
import app.net.ApiClient;
import app.net.ResponseObserver;
import lib.core.common.ui.station.LocationPermissionCallback;
import lib.core.common.ui.station.ScanResultCallback;
import app.util.DensityUtils;
import app.util.RomUtils;
import app.util.MapUtils;
import app.util.ScreenUtils;
import app.util.StationItemBinder;
import app.util.StatusBarUtils;
import app.util.StringUtils;
import app.util.ToastHelper;
import app.util.ConvertUtil;
import app.ui.BottomDialog;
import app.ui.CenterDialog;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StationMapActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Only one of the two map views is used per run: lkMapView when App.mapType is not 1, amapView
     * when it is. The other is hidden in onCreate, and every lifecycle forward picks the same one.
     */
    public MapView lkMapView;
    public com.amap.api.maps.MapView amapView;
    /**
     * Created in initAmapLocation and set up for one fix per startLocation call; onStart starts it
     * and onStop stops it.
     */
    public AMapLocationClient locationClient;
    public MyLocationStyle locationStyle;
    public AMap amap;
    public LKMap lkMap;
    /**
     * True while the station list replaces the map; only the list icon in onClick toggles it.
     */
    public boolean listMode = false;
    public XRecyclerView stationList;
    public TextView searchText;
    public TextView cityText;
    public ImageView listModeIcon;

    public LinearLayout filterBar;
    public View distanceButton, moreFilterButton, gunTypeButton;
    public ImageView locateButton;

    public TextView typeText, allTab, cityTab, gunTypeText;
    public ImageView typeArrow, gunTypeArrow;
    /**
     * stationInfoDialog is one sheet reused for every station; markerListDialog serves the
     * own-position and search-result markers on AMap.
     */
    public BottomDialog stationInfoDialog, markerListDialog;
    public View stationInfoView, markerListView;

    /**
     * One popup holds the distance and district lists, the other the gun types; their dismiss
     * listeners restore the filter bar look and hide the overlay.
     */
    public PopupWindow distancePopup, gunTypePopup;
    public BaseListAdapter<Map<String, Object>> distanceAdapter, gunTypeAdapter;

    /**
     * Search centre from the intent; 0.0 in a coordinate means no centre, and the request and
     * camera then fall back to the default position. Choosing a district or gun type resets both
     * to 0.0.
     */
    public double centerLongitude, centerLatitude;
    public String searchName = "", address = "";
    public String cityName = "";
    /**
     * Filter kind sent with getParkList: null for none, 0 where filterValue is shown as the search
     * text, 1 for a distance in km, 2 for a district name and 3 for a free gun type, with
     * filterValue holding the matching value.
     */
    public Integer filterType;
    public Object filterValue;
    /**
     * Each option is a map with id, name and a boolean status marking the chosen row; popup rows
     * are bound from these maps and the id decides the filter sent. cityOptions holds the
     * districts of the current city after a whole-city entry with id 0.
     */
    public List<Map<String, Object>> cityOptions = new ArrayList<>(), distanceOptions = new ArrayList<>();
    public List<Map<String, Object>> gunTypeOptions = new ArrayList<>();
    public XRecyclerView.XRecyclerViewAdapter stationAdapter;
    /**
     * Paging for getParkList: a clearing load resets it to page 1 with 1000 rows, and each
     * successful response moves pageIndex on by one.
     */
    public int pageSize = 10;
    public int pageIndex = 1;
    /**
     * Station rows behind both the list adapter and the markers; row i is drawn as the marker
     * whose key is i + 1. Row 0 of each response has type 1 and the rest type 0.
     */
    public List<AdapterTypeBean> stations = new ArrayList<>();

    /**
     * Lets only the first AMap own-location fix reload the filter options and stations.
     */
    public boolean needsLocation = true;
    /**
     * Own position, used as the route start and as the fallback centre; updateCurrentLocation
     * replaces it with the device or App location, and so does each AMap location change.
     */
    public double defaultLongitude = 120.219375416, defaultLatitude = 30.2592444615;
    public List<Marker> lkMarkers = new ArrayList<>();
    public List<com.amap.api.maps.model.Marker> amapMarkers = new ArrayList<>();
    /**
     * The LK own-position marker; updateCurrentMarker removes it and adds a new one, so that
     * method keeps at most one on the map.
     */
    public Marker currentMarker = null;
    /**
     * 0 while the distance popup lists distances, 1 while it lists districts; the item click
     * listener reads it to know which list the clicked position indexes.
     */
    public int filterMode = 0;
    /**
     * Set for three seconds after a favourite request starts, so repeat taps in that window send
     * nothing.
     */
    public boolean requestInFlight = false;
    public CenterDialog settingsDialog, locationDialog;
    public View overlayView;
    /**
     * Holds the district-list request only; cancelLoadStations disposes it, while the station,
     * charge and favourite requests go through requestDisposable.
     */
    public Disposable requestDisposable2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.initStatusBar(this);
        setContentView(R.layout.activity_station_map);
        EventBus.getDefault().register(this);

        // Missing extras leave both coordinates at 0.0, which the rest of the class reads as no
        // search centre.
        centerLongitude = getIntent().getDoubleExtra("longitude", 0.0);
        centerLatitude = getIntent().getDoubleExtra("latitude", 0.0);
        searchName = getIntent().getStringExtra("name");
        address = getIntent().getStringExtra("address");
        filterValue = getIntent().getStringExtra("param");
        // -1 is the default for a missing type and becomes null here, meaning no filter.
        filterType = getIntent().getIntExtra("type", -1);
        if (filterType == -1) filterType = null;
        // Views must exist first: the filter and dialog set-up below looks them up, and the
        // response handlers of loadStations use stationList and the adapter.
        initViews();

        initSettingsDialog();
        initLocationDialog();
        initStationInfoDialog();
        initMarkerListDialog();

        // These two create distanceAdapter and gunTypeAdapter, which loadFilterOptions fills, so
        // they must run before it.
        initDistanceFilter();
        initGunTypeFilter();
        // The station request starts here, before the map exists. Its result is delivered on the
        // main thread, so it cannot be handled before onCreate returns and the map below is set
        // up.
        loadFilterOptions();

        // mapType 1 uses AMap, any other value the LK map
        if (App.mapType != 1) {
            amapView.setVisibility(View.GONE);
            initLkMap(savedInstanceState);
            updateCurrentLocation();
            lkMapView.setVisibility(View.VISIBLE);
        } else {
            lkMapView.setVisibility(View.GONE);
            initAmap(savedInstanceState);
            initAmapLocation();
            amapView.setVisibility(View.VISIBLE);
        }

        // Only a distance filter from the intent is replaced by 5. This runs after the first
        // request has been issued, so only later loads and the first AMap location fix see 5.
        if (filterType != null && filterType == 1) {
            filterValue = 5;
        }

        // Starts in map mode, with the locate button shown and the list hidden, matching listMode
        // false.
        locateButton.setVisibility(View.VISIBLE);
        stationList.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the fixed distance and gun-type option lists, restarts the district request and
     * loads the first page. A distance option's id is the km value sent, and id 0 is the whole
     * city with no filter. Every status flag starts false, so no row looks selected afterwards.
     */
    public final void loadFilterOptions() {
        // Disposes any pending district request before loadCityOptions starts a new one below.
        cancelLoadStations();
        distanceOptions.clear();
        Map<String, Object> allStations = new HashMap<>();
        allStations.put("id", 0);
        allStations.put("name", "全市");
        allStations.put("status", false);
        distanceOptions.add(allStations);
        Map<String, Object> distance1 = new HashMap<>();
        distance1.put("id", 1);
        distance1.put("name", "1km");
        distance1.put("status", false);
        distanceOptions.add(distance1);
        Map<String, Object> distance3 = new HashMap<>();
        distance3.put("id", 3);
        distance3.put("name", "3km");
        distance3.put("status", false);
        distanceOptions.add(distance3);
        Map<String, Object> distance5 = new HashMap<>();
        distance5.put("id", 5);
        distance5.put("name", "5km");
        distance5.put("status", false);
        distanceOptions.add(distance5);
        Map<String, Object> distance10 = new HashMap<>();
        distance10.put("id", 10);
        distance10.put("name", "10km");
        distance10.put("status", false);
        distanceOptions.add(distance10);
        Map<String, Object> distance20 = new HashMap<>();
        distance20.put("id", 20);
        distance20.put("name", "20km");
        distance20.put("status", false);
        distanceOptions.add(distance20);
        distanceAdapter.setItems(distanceOptions);
        // loadCityOptions empties cityOptions at once and refills it when its own response
        // arrives.
        loadCityOptions();

        gunTypeOptions.clear();
        Map<String, Object> allGuns = new HashMap<>();
        allGuns.put("id", 0);
        allGuns.put("name", "所有枪");
        allGuns.put("status", false);
        gunTypeOptions.add(allGuns);
        Map<String, Object> dcIdle = new HashMap<>();
        dcIdle.put("id", 1);
        dcIdle.put("name", "直流枪空闲");
        dcIdle.put("status", false);
        gunTypeOptions.add(dcIdle);
        Map<String, Object> acIdle = new HashMap<>();
        acIdle.put("id", 2);
        acIdle.put("name", "交流枪空闲");
        acIdle.put("status", false);
        gunTypeOptions.add(acIdle);
        gunTypeAdapter.setItems(gunTypeOptions);
        // true resets paging to page 1, and the old stations are dropped when the response
        // arrives.
        loadStations(true);
    }

    /**
     * Requests a page of stations for the current city, centre and filter, then rebuilds the
     * markers. With clearStations true it asks for page 1 of 1000 rows and the response replaces
     * stations. With false it keeps the current paging and appends the response rows. onSuccess,
     * showError and the error consumer each end the list's refresh state.
     */
    public final void loadStations(boolean clearStations) {
        if (clearStations) {
            pageSize = 1000;
            pageIndex = 1;
        }
        // disposeRequest runs before requestDisposable is reassigned; the station, charge and
        // favourite requests all share that field.
        disposeRequest();
        // A centre coordinate of 0.0 is sent as the default position instead; for example,
        // centreLongitude 0.0 sends defaultLongitude.
        requestDisposable = ApiClient.createAuthApi("https://api.example")
                .getParkList(pageSize, pageIndex, App.getCity(), centerLongitude == 0.0 ? defaultLongitude : centerLongitude, centerLatitude == 0.0 ? defaultLatitude : centerLatitude, filterType, filterValue)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                        @Override
                        public void onSuccess(Map<String, Object> data) {
                            stationList.stopRefresh();
                            // firstNonEmpty is given an empty map here and an empty list below as
                            // fallbacks, so a response without them leads to the empty-area toast.
                            Map<String, Object> result = ConvertUtil.firstNonEmpty(data.get("result"), new HashMap<>());
                            // pageIndex advances on every success, even when the page is empty.
                            pageIndex = pageIndex + 1;
                            List<Map<String, Object>> list = ConvertUtil.firstNonEmpty(result.get("list"), new ArrayList<>());
                            // Old rows are dropped only now, so the previous stations stay on
                            // screen until the replacement arrives.
                            if (clearStations) stations.clear();
                            for (int i = 0; i < list.size(); i++) {
                                AdapterTypeBean adapterTypeBean = new AdapterTypeBean();
                                // The first row of each response, including an appended page, gets
                                // type 1 and the others type 0; the list's item click treats both
                                // types the same.
                                if (i == 0) {
                                    adapterTypeBean.setType(1);
                                } else {
                                    adapterTypeBean.setType(0);
                                }
                                Map<String, Object> station = list.get(i);
                                adapterTypeBean.setData(station);
                                stations.add(adapterTypeBean);
                            }
                            stationAdapter.notifyDataSetChanged();
                            // An empty page shows a toast saying the area has no charging
                            // stations.
                            if (list.size() == 0) {
                                showToast("该区域没有充电站", 0);
                            }
                            // Markers are rebuilt from the whole stations list after every
                            // response, which also opens the sheet of the first station.
                            addStationMarkers();
                        }

                        @Override
                        public void showError(Map<String, Object> data) {
                            stationList.stopRefresh();
                            super.showError(data);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            stationList.stopRefresh();
                            showToast("网络错误", 0);
                        }
                    }
                );
    }

    /**
     * Asks PermissionUtil for the location group and, once that grants, asks XXPermissions for
     * fine and coarse location with a LocationPermissionCallback. Results go to that callback, not
     * back here.
     */
    public final void checkLocationPermission() {
        PermissionUtil.requestPermissions(this, new PermissionUtil.permissionCodes[]{PermissionUtil.permissionCodes.LOCATION}, () -> {
                XXPermissions requester = XXPermissions.with(StationMapActivity.this);
                requester.permission("android.permission.ACCESS_FINE_LOCATION");
                requester.permission("android.permission.ACCESS_COARSE_LOCATION");
                requester.request(new LocationPermissionCallback(StationMapActivity.this));
            });
    }

    /**
     * Returns both filter labels and the distance popup tabs to the whole-city, all-guns state and
     * clears the filter; onMessageEvent calls it after a city change. The status flags in the
     * option maps are left as they are.
     */
    public final void resetFilterLabels() {
        typeText.setText("全市");
        gunTypeText.setText("所有枪");
        filterType = null;
        filterValue = null;
        allTab.setSelected(true);
        cityTab.setSelected(false);
        filterMode = 0;
    }

    /**
     * Fills the shared station sheet for an LK marker and shows it. Every text and click listener
     * is set again on each call, so the listeners act on the station and marker passed last.
     * showAmapStationInfo fills the same layout the same way.
     */
    public final void showStationInfo(final Map<String, Object> station, final Marker marker) {
        ((TextView) stationInfoView.findViewById(R.id.t_name)).setText(ConvertUtil.toStringSafe(station.get("name")));

        TextView distanceText = (TextView) stationInfoView.findViewById(R.id.t_distance);
        // Distance is in km. 0 shows 无 (none), values of 1 or more show one decimal with km,
        // values above 9999.9 show an ellipsis, and values below 1 show whole metres, e.g. 0.35
        // becomes 350m.
        double distance = ConvertUtil.toDouble(station.get("distance"));
        if (distance == 0.0) {
            distanceText.setText("无");
        } else if (distance >= 1.0) {
            if (distance > 9999.9) {
                distanceText.setText("...km");
            } else {
                distanceText.setText(ConvertUtil.formatDecimal(Double.valueOf(distance), 1) + "km");
            }
        } else {
            distanceText.setText(ConvertUtil.formatDecimal(Double.valueOf(distance * 1000.0), 0) + "m");
        }

        ((TextView) stationInfoView.findViewById(R.id.t_station_fastdc_free_num)).setText(ConvertUtil.formatDecimal(station.get("freeDirectCount"), 0));
        ((TextView) stationInfoView.findViewById(R.id.t_station_fastdc_num)).setText(ConvertUtil.formatDecimal(station.get("directCount"), 0));
        ((TextView) stationInfoView.findViewById(R.id.t_station_fastac_free_num)).setText(ConvertUtil.formatDecimal(station.get("freeAlternatingCount"), 0));
        ((TextView) stationInfoView.findViewById(R.id.t_station_fastac_num)).setText(ConvertUtil.formatDecimal(station.get("alternatingCount"), 0));

        // Park fee and annotation rows are hidden when their text is empty, so the sheet shrinks
        // for stations without them.
        String parkFee = ConvertUtil.toStringSafe(station.get("parkFee"));
        TextView parkFeeText = (TextView) stationInfoView.findViewById(R.id.t_park_fee);
        if (TextUtils.isEmpty(parkFee)) {
            parkFeeText.setVisibility(View.GONE);
        } else {
            parkFeeText.setVisibility(View.VISIBLE);
            parkFeeText.setText(parkFee);
        }

        String annotation = ConvertUtil.toStringSafe(station.get("annotation"));
        View annotationGroup = stationInfoView.findViewById(R.id.g_station_annotation);
        TextView annotationText = (TextView) stationInfoView.findViewById(R.id.t_station_annotation);
        if (StringUtils.isEmpty(annotation)) {
            annotationGroup.setVisibility(View.GONE);
        } else {
            annotationGroup.setVisibility(View.VISIBLE);
            annotationText.setText(annotation);
        }

        // Each tag becomes a type 0 row. A new adapter is set on every call, so the tags of the
        // previous station do not remain.
        List<AdapterTypeBean> recyclerList = new ArrayList<>();
        List<Map<String, Object>> tagList = ConvertUtil.firstNonEmpty(station.get("tagList"), new ArrayList<>());
        recyclerList.clear();
        for (Map<String, Object> tag : tagList) {
            AdapterTypeBean tagBean = new AdapterTypeBean();
            tagBean.setType(0);
            tagBean.setData(tag);
            recyclerList.add(tagBean);
        }

        XRecyclerView tagListView = (XRecyclerView) stationInfoView.findViewById(R.id.complex_tag_list);
        tagListView.setLayoutManager(new FlowLayoutManager(this, true));
        tagListView.setAdapter(new XRecyclerView.XRecyclerViewAdapter(this, recyclerList, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, AdapterTypeBean adapterTypeBean, int position) {
            }
        }, R.layout.recycler_item_station_tag) {
            @Override
            public void bindItem(XRecyclerView.XRecyclerViewAdapter.XViewHolder holder, AdapterTypeBean adapterTypeBean, int position) {
                String tag = ConvertUtil.toStringSafe(adapterTypeBean.getData().get("tagName"));
                holder.getTextView(R.id.t_tag_name).setText(tag);
            }
        });
        // The tag list inside the sheet has pull-to-refresh and load-more turned off.
        tagListView.setPullRefreshEnable(false);
        tagListView.setPullLoadEnable(false);

        // Prices arrive in cents and are divided by 100; e.g. 150 becomes 1.5, which is then shown
        // with two decimals.
        double price = ConvertUtil.toDouble(station.get("minPrice")) / 100.0,
                maxPrice = ConvertUtil.toDouble(station.get("maxPrice")) / 100.0,
                promotionPrice = ConvertUtil.toDouble(station.get("discountMoney")) / 100.0;
        int hasPromotion = ConvertUtil.toInteger(station.get("hasDiscount"));

        TextView singlePriceText = (TextView) stationInfoView.findViewById(R.id.t_single_price),
                promotionSinglePriceText = (TextView) stationInfoView.findViewById(R.id.t_promotion_single_price);

        // The original price is drawn struck through next to the discounted one.
        promotionSinglePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // A discount needs both a positive discountMoney and hasDiscount equal to 1. The discount
        // is then shown in red and the minimum price struck through, or -- when the minimum is 0.
        if (promotionPrice > 0 && hasPromotion == 1) {
            promotionSinglePriceText.setVisibility(View.VISIBLE);
            singlePriceText.setText(ConvertUtil.formatDecimal(Double.valueOf(promotionPrice), 2));
            singlePriceText.setTextColor(getResources().getColor(R.color.red));
            if (price > 0.0) {
                promotionSinglePriceText.setText("¥" + ConvertUtil.formatDecimal(Double.valueOf(price), 2));
            } else {
                promotionSinglePriceText.setText("--");
            }
        } else {
            promotionSinglePriceText.setVisibility(View.INVISIBLE);
            promotionSinglePriceText.setText("--");
            singlePriceText.setTextColor(getResources().getColor(R.color.black));
            // Without a discount, singlePrice true shows the minimum price, or -- if it is not
            // positive; singlePrice false shows a minPrice~maxPrice range.
            boolean flat = ConvertUtil.toBoolean(station.get("singlePrice"));
            String priceText = "--";
            singlePriceText.setText(priceText);
            if (flat) {
                if (price > 0.0) {
                    singlePriceText.setText(ConvertUtil.formatDecimal(Double.valueOf(price), 2));
                }
            } else {
                singlePriceText.setText(ConvertUtil.formatDecimal(Double.valueOf(price), 2) + "~" + ConvertUtil.formatDecimal(Double.valueOf(maxPrice), 2));
            }
        }

        TextView collectionButton = (TextView) stationInfoView.findViewById(R.id.t_station_collection);
        Drawable drawable;
        // isCollect 1 shows a blue star and 0 a gray one; any other value leaves the icon from the
        // previous station.
        final int isCollect = ConvertUtil.toInteger(station.get("isCollect"));
        switch (isCollect) {
            case 0:
                drawable = getResources().getDrawable(R.mipmap.ic_star_gray);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionButton.setCompoundDrawables(null, drawable, null, null);
                break;
            case 1:
                drawable = getResources().getDrawable(R.mipmap.ic_star_blue);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionButton.setCompoundDrawables(null, drawable, null, null);
                break;
        }
        final String uuid = ConvertUtil.toStringSafe(station.get("uuid"));
        // The current isCollect value is passed as the request type, so 0 asks to add the
        // favourite and 1 to remove it. toggleCollect reloads the stations afterwards, and the
        // sheet closes at once.
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (isCollect) {
                    case 0:
                        toggleCollect(uuid, 0);
                        break;
                    case 1:
                        toggleCollect(uuid, 1);
                        break;
                }
                stationInfoDialog.dismiss();
            }
        });

        final View navigateButton = stationInfoView.findViewById(R.id.t_navigate);
        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission request is only started here; the check on the next line reads
                // the current location setting, not the result of that request.
                checkLocationPermission();
                if (!PermissionUtil.isLocationEnabled(StationMapActivity.this)) return;
                // The button is disabled for three seconds, so a double tap starts only one
                // navigation.
                navigateButton.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigateButton.setClickable(true);
                    }
                }, 3000L);
                // The marker's extend data serves as the destination name passed to
                // navigateToStation.
                navigateToStation(marker.getExtendData().toString(), marker.getPosition().latitude, marker.getPosition().longitude);
            }
        });

        // Unlike the button above, this entrance opens the location settings dialog when location
        // is off.
        final View navigateButton1 = stationInfoView.findViewById(R.id.t_navigation_entrance);
        navigateButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLocationPermission();
                if (!PermissionUtil.isLocationEnabled(StationMapActivity.this)) {
                    locationDialog.show();
                    return;
                }
                navigateButton1.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigateButton1.setClickable(true);
                    }
                }, 3000L);
                navigateToStation(marker.getExtendData().toString(), marker.getPosition().latitude, marker.getPosition().longitude);
            }
        });
        // Details and scan act on the current station: details through its uuid, and scanning only
        // after the camera permission is granted.
        stationInfoView.findViewById(R.id.t_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StationMapActivity.this, StationDetailsActivity.class);
                intent.putExtra("uuid", ConvertUtil.toStringSafe(station.get("uuid")));
                startActivity(intent);
            }
        });
        stationInfoView.findViewById(R.id.t_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.requestPermissions(StationMapActivity.this, new PermissionUtil.permissionCodes[]{PermissionUtil.permissionCodes.CAMERA}, () -> QrManager.getInstance().init(ScanCodeActivity.qrConfig).startScan(StationMapActivity.this, new ScanResultCallback(StationMapActivity.this), ScanCodeActivity.class));
            }
        });
        stationInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        stationInfoDialog.show();
    }

    /**
     * AMap counterpart of showStationInfo over the same sheet. It also enlarges the marker while
     * the sheet is open and plans routes in the AMap navigation page instead of MapUtils.navigate.
     */
    public final void showAmapStationInfo(final Map<String, Object> station, final com.amap.api.maps.model.Marker marker) {
        ((TextView) stationInfoView.findViewById(R.id.t_name)).setText(ConvertUtil.toStringSafe(station.get("name")));

        TextView distanceText = (TextView) stationInfoView.findViewById(R.id.t_distance);
        double distance = ConvertUtil.toDouble(station.get("distance"));
        if (distance == 0.0) {
            distanceText.setText("无");
        } else if (distance >= 1.0) {
            if (distance > 9999.9) {
                distanceText.setText("...km");
            } else {
                distanceText.setText(ConvertUtil.formatDecimal(Double.valueOf(distance), 1) + "km");
            }
        } else {
            distanceText.setText(ConvertUtil.formatDecimal(Double.valueOf(distance * 1000.0), 0) + "m");
        }

        ((TextView) stationInfoView.findViewById(R.id.t_station_fastdc_free_num)).setText(ConvertUtil.formatDecimal(station.get("freeDirectCount"), 0));
        ((TextView) stationInfoView.findViewById(R.id.t_station_fastdc_num)).setText(ConvertUtil.formatDecimal(station.get("directCount"), 0));
        ((TextView) stationInfoView.findViewById(R.id.t_station_fastac_free_num)).setText(ConvertUtil.formatDecimal(station.get("freeAlternatingCount"), 0));
        ((TextView) stationInfoView.findViewById(R.id.t_station_fastac_num)).setText(ConvertUtil.formatDecimal(station.get("alternatingCount"), 0));

        String parkFee = ConvertUtil.toStringSafe(station.get("parkFee"));
        TextView parkFeeText = (TextView) stationInfoView.findViewById(R.id.t_park_fee);
        if (TextUtils.isEmpty(parkFee)) {
            parkFeeText.setVisibility(View.GONE);
        } else {
            parkFeeText.setVisibility(View.VISIBLE);
            parkFeeText.setText(parkFee);
        }

        String annotation = ConvertUtil.toStringSafe(station.get("annotation"));
        View annotationGroup = stationInfoView.findViewById(R.id.g_station_annotation);
        TextView annotationText = (TextView) stationInfoView.findViewById(R.id.t_station_annotation);
        if (StringUtils.isEmpty(annotation)) {
            annotationGroup.setVisibility(View.GONE);
        } else {
            annotationGroup.setVisibility(View.VISIBLE);
            annotationText.setText(annotation);
        }

        List<AdapterTypeBean> recyclerList = new ArrayList<>();
        List<Map<String, Object>> tagList = ConvertUtil.firstNonEmpty(station.get("tagList"), new ArrayList<>());
        recyclerList.clear();
        for (Map<String, Object> tag : tagList) {
            AdapterTypeBean tagBean = new AdapterTypeBean();
            tagBean.setType(0);
            tagBean.setData(tag);
            recyclerList.add(tagBean);
        }
        XRecyclerView tagListView = (XRecyclerView) stationInfoView.findViewById(R.id.complex_tag_list);
        tagListView.setLayoutManager(new FlowLayoutManager(this, true));
        tagListView.setAdapter(new XRecyclerView.XRecyclerViewAdapter(this, recyclerList, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, AdapterTypeBean adapterTypeBean, int position) {
            }
        }, R.layout.recycler_item_station_tag) {
            @Override
            public void bindItem(XRecyclerView.XRecyclerViewAdapter.XViewHolder holder, AdapterTypeBean item, int position) {
                String tag = ConvertUtil.toStringSafe(item.getData().get("tagName"));
                holder.getTextView(R.id.t_tag_name).setText(tag);
            }
        });
        tagListView.setPullRefreshEnable(false);
        tagListView.setPullLoadEnable(false);

        double price = ConvertUtil.toDouble(station.get("minPrice")) / 100.0,
                maxPrice = ConvertUtil.toDouble(station.get("maxPrice")) / 100.0,
                promotionPrice = ConvertUtil.toDouble(station.get("discountMoney")) / 100.0;
        int hasPromotion = ConvertUtil.toInteger(station.get("hasDiscount"));

        TextView singlePriceText = (TextView) stationInfoView.findViewById(R.id.t_single_price),
                promotionSinglePriceText = (TextView) stationInfoView.findViewById(R.id.t_promotion_single_price);

        promotionSinglePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (promotionPrice > 0 && hasPromotion == 1) {
            promotionSinglePriceText.setVisibility(View.VISIBLE);
            singlePriceText.setText(ConvertUtil.formatDecimal(Double.valueOf(promotionPrice), 2));
            singlePriceText.setTextColor(getResources().getColor(R.color.red));
            if (price > 0.0) {
                promotionSinglePriceText.setText("¥" + ConvertUtil.formatDecimal(Double.valueOf(price), 2));
            } else {
                promotionSinglePriceText.setText("--");
            }
        } else {
            promotionSinglePriceText.setVisibility(View.INVISIBLE);
            promotionSinglePriceText.setText("--");
            singlePriceText.setTextColor(getResources().getColor(R.color.black));
            boolean flat = ConvertUtil.toBoolean(station.get("singlePrice"));
            String priceText = "--";
            boolean hasPrice = flat;
            singlePriceText.setText(priceText);
            if (hasPrice) {
                if (price > 0.0) {
                    singlePriceText.setText(ConvertUtil.formatDecimal(Double.valueOf(price), 2));
                }
            } else {
                singlePriceText.setText(ConvertUtil.formatDecimal(Double.valueOf(price), 2) + "~" + ConvertUtil.formatDecimal(Double.valueOf(maxPrice), 2));
            }
        }

        TextView collectionButton = (TextView) stationInfoView.findViewById(R.id.t_station_collection);
        Drawable drawable;
        final int isCollect = ConvertUtil.toInteger(station.get("isCollect"));
        switch (isCollect) {
            case 0:
                drawable = getResources().getDrawable(R.mipmap.ic_star_gray);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionButton.setCompoundDrawables(null, drawable, null, null);
                break;
            case 1:
                drawable = getResources().getDrawable(R.mipmap.ic_star_blue);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                collectionButton.setCompoundDrawables(null, drawable, null, null);
                break;
        }
        final String uuid = ConvertUtil.toStringSafe(station.get("uuid"));
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (isCollect) {
                    case 0:
                        toggleCollect(uuid, 0);
                        break;
                    case 1:
                        toggleCollect(uuid, 1);
                        break;
                }
                stationInfoDialog.dismiss();
            }
        });

        final View navigateButton = stationInfoView.findViewById(R.id.t_navigate);
        navigateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLocationPermission();
                if (!PermissionUtil.isLocationEnabled(StationMapActivity.this)) {
                    locationDialog.show();
                    return;
                }
                navigateButton.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigateButton.setClickable(true);
                    }
                }, 3000L);
                // The route starts from the own position in defaultLatitude and defaultLongitude
                // and ends at the marker, by car.
                Poi start = new Poi("我的位置", new LatLng(defaultLatitude, defaultLongitude), "我的位置");
                Poi dest = new Poi(marker.getTitle(), new LatLng(marker.getPosition().latitude, marker.getPosition().longitude), marker.getSnippet());
                AmapNaviPage.getInstance().showRouteActivity(StationMapActivity.this, new AmapNaviParams(start, null, dest, AmapNaviType.DRIVER), null);
            }
        });

        // Here location must be on before any permission request. The route page opens only after
        // the location, phone and storage permissions are granted, and the destination comes from
        // the station's own coordinates, not the marker.
        final View navigateButton1 = stationInfoView.findViewById(R.id.t_navigation_entrance);
        navigateButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionUtil.isLocationEnabled(StationMapActivity.this)) {
                    locationDialog.show();
                    return;
                }
                navigateButton1.setClickable(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigateButton1.setClickable(true);
                    }
                }, 3000L);
                PermissionUtil.requestPermissions(StationMapActivity.this, new PermissionUtil.permissionCodes[]{PermissionUtil.permissionCodes.LOCATION, PermissionUtil.permissionCodes.CALL_PHONE, PermissionUtil.permissionCodes.EXTERNAL_STORAGE}, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Poi start = new Poi("我的位置", new LatLng(defaultLatitude, defaultLongitude), "我的位置");
                        Poi dest = new Poi(ConvertUtil.toStringSafe(station.get("name")), new LatLng(ConvertUtil.toDouble(station.get("latitude")), ConvertUtil.toDouble(station.get("longitude"))), ConvertUtil.toStringSafe(station.get("name")));
                        AmapNaviPage.getInstance().showRouteActivity(StationMapActivity.this, new AmapNaviParams(start, null, dest, AmapNaviType.DRIVER), null);
                    }
                });
            }
        });

        stationInfoView.findViewById(R.id.t_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StationMapActivity.this, StationDetailsActivity.class);
                intent.putExtra("uuid", ConvertUtil.toStringSafe(station.get("uuid")));
                startActivity(intent);
            }
        });

        stationInfoView.findViewById(R.id.t_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.requestPermissions(StationMapActivity.this, new PermissionUtil.permissionCodes[]{PermissionUtil.permissionCodes.CAMERA}, () -> QrManager.getInstance().init(ScanCodeActivity.qrConfig).startScan(StationMapActivity.this, new ScanResultCallback(StationMapActivity.this), ScanCodeActivity.class));
            }
        });

        // The marker shows the large icon while this sheet is open; dismissing it restores the
        // normal icon and hides its info window.
        stationInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_station));
                marker.hideInfoWindow();
            }
        });

        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_station_big));
        stationInfoDialog.show();
    }

    /**
     * Clears requestInFlight three seconds after a favourite request starts, whatever that
     * request's outcome.
     */
    public final void clearRequestFlagLater() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestInFlight = false;
            }
        }, 3000L);
    }

    /**
     * Takes the own position from the device, falling back to App.getLocation, asks for its city
     * name, and recentres the LK map. Only the callback sets cityName, while updateMapView runs
     * right after the lookup is requested.
     */
    public final void updateCurrentLocation() {
        if (MapUtils.getDeviceLocation(this) != null) {
            Location location = MapUtils.getDeviceLocation(this);
            defaultLongitude = location.getLongitude();
            defaultLatitude = location.getLatitude();
        } else {
            defaultLongitude = App.getLocation().getLongitude();
            defaultLatitude = App.getLocation().getLatitude();
        }
        MapUtils.reverseGeocodeCity(new com.lk.mapsdk.base.mapapi.model.LatLng(defaultLatitude, defaultLongitude), city -> cityName = city);
        updateMapView();
    }

    /**
     * Swaps the LK own-position marker for one at the given point.
     */
    public final void updateCurrentMarker(double latitude, double longitude) {
        if (currentMarker != null) {
            lkMap.removeOverlay(currentMarker);
        }
        currentMarker = (Marker) lkMap.addOverlay(MapUtils.buildSimpleMarkerOptions(new com.lk.mapsdk.base.mapapi.model.LatLng(latitude, longitude)));
    }

    /**
     * Removes the old station markers, draws one per row of stations plus a search-result marker
     * when a centre is set, then recentres. Row i is stored in its marker as i + 1 (sort key on
     * LK, z-index on AMap), and the click listeners turn that back into an index. stations must
     * therefore not change without calling this again. Drawing the first row also opens its sheet.
     */
    public final void addStationMarkers() {
        int i;
        Map<String, Object> station;
        double longitude, latitude;
        String name;
        if (App.mapType != 1) {
            for (Marker old : lkMarkers) lkMap.removeOverlay(old);
            lkMarkers.clear();
            // Station markers get sort key i + 1, and the marker click listener in initLkMap
            // subtracts one to index stations, so stations must keep this order while these
            // markers are shown. The previous markers are removed from lkMap first.
            for (i = 0; i < stations.size(); i++) {
                station = stations.get(i).getData();
                name = ConvertUtil.toStringSafe(station.get("name"));
                longitude = ConvertUtil.toDouble(station.get("longitude"));
                latitude = ConvertUtil.toDouble(station.get("latitude"));
                // the sort key is the station's position in the list plus one
                Marker marker = (Marker) lkMap.addOverlay(MapUtils.buildMarkerOptions(new com.lk.mapsdk.base.mapapi.model.LatLng(latitude, longitude), name, i + 1, R.mipmap.marker_station));
                lkMarkers.add(marker);
                if (i == 0) {
                    showStationInfo(station, marker);
                }
            }
            // The search marker gets key -1, which the LK click listener ignores because it only
            // handles keys above 0.
            if (centerLongitude != 0 && centerLatitude != 0) {
                lkMarkers.add((Marker) lkMap.addOverlay(MapUtils.buildMarkerOptions(new com.lk.mapsdk.base.mapapi.model.LatLng(centerLatitude, centerLongitude), searchName, -1, R.mipmap.marker_search_result)));
            }
        } else {
            // amap.clear(true) removes the drawn markers, and amapMarkers is emptied to match the
            // map.
            amapMarkers.clear();
            amap.clear(true);
            for (i = 0; i < stations.size(); i++) {
                station = stations.get(i).getData();
                name = ConvertUtil.toStringSafe(station.get("name"));
                longitude = ConvertUtil.toDouble(station.get("longitude"));
                latitude = ConvertUtil.toDouble(station.get("latitude"));

                MarkerOptions options = new MarkerOptions().position(new LatLng(latitude, longitude)).title(name);
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_station));
                // the z-index is the station's position in the list plus one
                options.zIndex(i + 1);

                com.amap.api.maps.model.Marker marker = amap.addMarker(options);
                amapMarkers.add(marker);
                if (i == 0) {
                    // The first station's info window and sheet open straight away, and the AMap
                    // sheet enlarges its icon.
                    marker.showInfoWindow();
                    showAmapStationInfo(station, marker);
                }
            }
            // With z-index -1, the AMap click listener shows the marker's title and snippet in the
            // marker dialog instead of a station sheet.
            if (centerLongitude != 0 && centerLatitude != 0) {
                MarkerOptions options = new MarkerOptions().position(new LatLng(centerLatitude, centerLongitude)).title(searchName);
                options.icon(BitmapDescriptorFactory.fromResource(R.mipmap.marker_search_result));
                options.zIndex(-1);

                com.amap.api.maps.model.Marker marker = amap.addMarker(options);
                amapMarkers.add(marker);
            }
        }
        updateMapView();
    }

    /**
     * Returns without doing anything when location is off; otherwise MapUtils.navigate gets the
     * own position as start and the station as end.
     */
    public final void navigateToStation(String name, double latitude, double longitude) {
        if (!PermissionUtil.isLocationEnabled(this)) return;
        MapUtils.navigate(getApplicationContext(), defaultLatitude, defaultLongitude, latitude, longitude, name);
    }

    /**
     * Disposes only the district-list request in requestDisposable2; station requests are not
     * touched.
     */
    public void cancelLoadStations() {
        if (requestDisposable2 != null && !requestDisposable2.isDisposed()) {
            requestDisposable2.dispose();
        }
    }

    /**
     * Chooses the camera move after markers or location change, using the search centre or the own
     * position for any 0.0 coordinate. When the located city differs from the selected city, a set
     * centre zooms around it, or only moves when one marker exists; without a centre it fits all
     * stations, and without markers the camera stays. In the same city, markers make it zoom
     * around the centre, and with no markers the camera only moves there.
     */
    public final void updateMapView() {
        double mapCenterLatitude = centerLatitude;
        if (mapCenterLatitude == 0.0) {
            mapCenterLatitude = defaultLatitude;
        }
        double mapCenterLongitude = centerLongitude;
        if (mapCenterLongitude == 0.0) {
            mapCenterLongitude = defaultLongitude;
        }
        if (App.mapType != 1) {
            // An empty cityName, e.g. before the first geocode or location result, takes the
            // same-city path.
            if (!StringUtils.isEmpty(cityName) && isDifferentCity(App.getCity(), cityName)) {
                List<Marker> markerList = lkMarkers;
                if (markerList != null && markerList.size() > 0) {
                    if (lkMap == null) {
                        showToast("地图加载中，请稍后重试", 0);
                        return;
                    }
                    if (centerLongitude != 0.0 && centerLatitude != 0.0) {
                        if (lkMarkers.size() > 1) {
                            zoomToCenter(mapCenterLatitude, mapCenterLongitude);
                        } else {
                            moveCameraTo(mapCenterLatitude, mapCenterLongitude);
                        }
                    } else {
                        fitAllStations();
                    }
                }
            } else {
                List<Marker> markerList = lkMarkers;
                if (markerList != null && markerList.size() > 0) {
                    if (lkMap == null) {
                        showToast("地图加载中，请稍后重试", 0);
                        return;
                    }
                    // Both values are 0.0 only when the default position is itself 0.0, since each
                    // falls back to it above.
                    if (mapCenterLatitude == 0.0 && mapCenterLongitude == 0.0) {
                        fitAllStations();
                        return;
                    }
                    zoomToCenter(mapCenterLatitude, mapCenterLongitude);
                } else {
                    // The fallback point has the same values that defaultLatitude and
                    // defaultLongitude start with.
                    if (mapCenterLatitude == 0.0 && mapCenterLongitude == 0.0) {
                        mapCenterLatitude = 30.2592444615;
                        mapCenterLongitude = 120.219375416;
                    }
                    moveCameraTo(mapCenterLatitude, mapCenterLongitude);
                }
            }
        } else if (!StringUtils.isEmpty(cityName) && isDifferentCity(App.getCity(), cityName)) {
            List<com.amap.api.maps.model.Marker> markerList = amapMarkers;
            if (markerList != null && markerList.size() > 0) {
                if (amap == null) {
                    showToast("地图加载中，请稍后重试", 0);
                    return;
                }
                if (centerLongitude != 0.0 && centerLatitude != 0.0) {
                    if (amapMarkers.size() > 1) {
                        zoomToCenter(mapCenterLatitude, mapCenterLongitude);
                    } else {
                        moveCameraTo(mapCenterLatitude, mapCenterLongitude);
                    }
                } else {
                    fitAllStations();
                }
            }
        } else {
            List<com.amap.api.maps.model.Marker> markerList = amapMarkers;
            if (markerList != null && markerList.size() > 0) {
                if (amap == null) {
                    showToast("地图加载中，请稍后重试", 0);
                    return;
                }
                if (mapCenterLatitude == 0.0 && mapCenterLongitude == 0.0) {
                    fitAllStations();
                    return;
                }
                zoomToCenter(mapCenterLatitude, mapCenterLongitude);
            } else {
                if (mapCenterLatitude == 0.0 && mapCenterLongitude == 0.0) {
                    mapCenterLatitude = 30.2592444615;
                    mapCenterLongitude = 120.219375416;
                }
                moveCameraTo(mapCenterLatitude, mapCenterLongitude);
            }
        }
    }

    /**
     * The LK camera animates to zoom 9 over 1000 ms and also moves the own-position marker to the
     * default position. The target may be the search centre. AMap uses zoom 10 and adds no marker.
     */
    public final void moveCameraTo(double latitude, double longitude) {
        if (App.mapType != 1) {
            com.lk.mapsdk.base.mapapi.model.LatLng target = new com.lk.mapsdk.base.mapapi.model.LatLng(latitude, longitude);
            MapStatus status = new MapStatus.Builder().target(target).zoom(9.0).build();
            lkMap.animateMapStatus(MapStatusUpdateFactory.buildUpdateByMapStatus(status), 1000, 2);
            updateCurrentMarker(defaultLatitude, defaultLongitude);
        } else {
            amap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 10.0F));
        }
    }

    /**
     * On LK, animates to zoom 9 at the point. On AMap, fits bounds that hold every marker and its
     * mirror image through the point, with 50 dp padding. fitCameraToFirstStation then starts a
     * second animation to the first station at zoom 10 when stations is not empty. updateMapView
     * reaches the AMap branch only when at least one marker exists.
     */
    public final void zoomToCenter(double latitude, double longitude) {
        if (App.mapType != 1) {
            lkMap.animateMapStatus(MapStatusUpdateFactory.buildUpdateByCenterAndZoom(new com.lk.mapsdk.base.mapapi.model.LatLng(latitude, longitude), 9.0d));
        } else {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            // each marker is mirrored around the center so the center stays in the middle of the bounds
            for (int i = 0; i < amapMarkers.size(); i++) {
                LatLng position = amapMarkers.get(i).getPosition();
                // Example: centre (30.0, 120.0) and marker (30.1, 120.2) also add the point (29.9,
                // 119.8).
                LatLng otherPosition = new LatLng(latitude * 2 - position.latitude, longitude * 2 - position.longitude);
                builder.include(position);
                builder.include(otherPosition);
            }
            amap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), DensityUtils.dp2px(this, 50.0f)));
            fitCameraToFirstStation();
        }
    }

    /**
     * LK has no bounds fit here and zooms to the own position at zoom 9. AMap fits all markers
     * with 50 dp padding, then also moves to the first station at zoom 10.
     */
    public final void fitAllStations() {
        if (App.mapType != 1) {
            zoomToCenter(defaultLatitude, defaultLongitude);
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < amapMarkers.size(); i++) {
                builder.include(amapMarkers.get(i).getPosition());
            }
            amap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), DensityUtils.dp2px(this, 50.0f)));
            fitCameraToFirstStation();
        }
    }

    /**
     * Each lifecycle callback is forwarded to the map view in use, and only to that one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (App.mapType != 1) {
            lkMapView.onResume();
        } else {
            amapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (App.mapType != 1) {
            lkMapView.onPause();
        } else {
            amapView.onPause();
        }
        super.onPause();
    }

    /**
     * The map state goes into the same bundle that onCreate later passes to the map view's
     * onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (App.mapType != 1) {
            lkMapView.onSaveInstanceState(outState);
        } else {
            amapView.onSaveInstanceState(outState);
        }
    }

    /**
     * The district request is cancelled before the map views are destroyed, and the AMap branch
     * also destroys the location client. EventBus is unregistered to match the register call in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        cancelLoadStations();
        if (App.mapType != 1) {
            lkMapView.onDestroy();
        } else {
            locationClient.onDestroy();
            amapView.onDestroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * On AMap, each start triggers one fresh fix and turns the own-location layer back on. An open
     * station sheet is closed whenever the screen starts again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (App.mapType != 1) {
            lkMapView.onStart();
        } else {
            locationClient.startLocation();
            amap.setMyLocationStyle(locationStyle);
            amap.setMyLocationEnabled(true);
        }
        if (stationInfoDialog != null) {
            stationInfoDialog.dismiss();
        }
    }

    /**
     * Mirrors onStart: the AMap client stops and the own-location layer is turned off.
     */
    @Override
    public void onStop() {
        if (App.mapType != 1) {
            lkMapView.onStop();
        } else {
            locationClient.stopLocation();
            amap.setMyLocationEnabled(false);
        }
        super.onStop();
    }

    /**
     * A value of 0 shows the overlay and any other value hides it; the popups pass 1.0 when they
     * are dismissed.
     */
    public void setOverlayVisible(float v) {
        if (v == 0) {
            overlayView.setVisibility(View.VISIBLE);
        } else {
            overlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens login and finishes this screen, so the map is built again when the user comes back.
     */
    public final void openLogin() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.putExtra("isFirstLogin", false);
        startActivity(loginIntent);
        finish();
    }

    /**
     * Asks the server to start charging on the given gun number. On success it opens
     * ConfirmChargeActivity with the returned park, pile, gun and operator fields, each converted
     * by ConvertUtil.
     */
    public final void openConfirmCharge(String gunNo) {
        disposeRequest();
        // Shares requestDisposable with the station loads, so disposeRequest runs first.
        requestDisposable = ApiClient.createAuthApi("https://api.example").beginCharge(gunNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(data.get("result"), new HashMap<>());
                        Intent confirmIntent = new Intent(StationMapActivity.this, ConfirmChargeActivity.class);
                        confirmIntent.putExtra("parkName", ConvertUtil.toStringSafe(result.get("parkName")));
                        confirmIntent.putExtra("pileNum", ConvertUtil.toStringSafe(result.get("pileNum")));
                        confirmIntent.putExtra("pileType", ConvertUtil.toInteger(result.get("pileType")));
                        confirmIntent.putExtra("operatorId", ConvertUtil.toStringSafe(result.get("operatorId")));
                        confirmIntent.putExtra("gunId", ConvertUtil.toStringSafe(result.get("gunId")));
                        confirmIntent.putExtra("otherStr", ConvertUtil.toStringSafe(result.get("otherStr")));
                        startActivity(confirmIntent);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * AMap only: moves to the first station at zoom 10 when stations is not empty, and does
     * nothing otherwise.
     */
    public final void fitCameraToFirstStation() {
        if (stations.size() > 0) {
            Map<String, Object> firstStation = stations.get(0).getData();
            amap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ConvertUtil.toDouble(firstStation.get("latitude")).doubleValue(),
                    ConvertUtil.toDouble(firstStation.get("longitude")).doubleValue()), 10.0F));
        }
    }

    /**
     * Adds (type 0) or removes (type 1) a favourite for the station uuid. Without a token the user
     * is sent to login and this screen finishes. A request is sent only while requestInFlight is
     * false. Success, server error and transport failure each reload the first page, so the star
     * follows the server.
     */
    public final void toggleCollect(String uuid, int collectType) {
        if (StringUtils.isEmpty(App.getToken())) {
            openLogin();
        } else if (!requestInFlight) {
            // The flag is set before the request and cleared by the timer, not by the response.
            requestInFlight = true;
            clearRequestFlagLater();
            disposeRequest();
            requestDisposable = ApiClient.createAuthApi("https://api.example").collectPark(uuid, collectType)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                        @Override
                        public void showError(Map<String, Object> data) {
                            super.showError(data);
                            loadStations(true);
                        }

                        @Override
                        public void onSuccess(Map<String, Object> data) {
                            // The toast matches the type sent: 0 reports a new favourite, 1 a
                            // removed one.
                            switch (collectType) {
                                case 0:
                                    showToast("收藏成功", 0);
                                    break;
                                case 1:
                                    showToast("取消收藏成功", 0);
                                    break;
                            }
                            loadStations(true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            showToast("网络错误", 0);
                            loadStations(true);
                        }
                    });
        }
    }

    /**
     * Returns true when the two names still differ after a trailing 市 is dropped from each; e.g.
     * "A市" and "A" count as the same city, giving false. Both arguments must be non-null, because
     * endsWith is called on them.
     */
    public final boolean isDifferentCity(String city1, String city2) {
        // a trailing "市" (city) is ignored when comparing
        if (city1.endsWith("市")) {
            city1 = city1.substring(0, city1.length() - 1);
        }
        if (city2.endsWith("市")) {
            city2 = city2.substring(0, city2.length() - 1);
        }
        return !city1.equals(city2);
    }

    /**
     * Starts cityOptions with a whole-city entry (id 0) and appends the districts of App.getCity()
     * in server order when the response arrives. On error only the whole-city entry remains. The
     * request is kept in requestDisposable2 so that a city change can cancel it.
     */
    public final void loadCityOptions() {
        cityOptions.clear();
        Map<String, Object> allCities = new HashMap<>();
        allCities.put("id", 0);
        allCities.put("name", "全市");
        allCities.put("status", false);
        cityOptions.add(allCities);

        requestDisposable2 = ApiClient.createAuthApi("https://api.example").getDistrictList(App.getCity())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                        @Override
                        public void showError(Map<String, Object> data) {
                            super.showError(data);
                        }

                        @Override
                        public void onSuccess(Map<String, Object> data) {
                            List<Object> list = ConvertUtil.firstNonEmpty(data.get("result"), new ArrayList<>());
                            for (int i = 0; i < list.size(); i++) {
                                Map<String, Object> cityOption = new HashMap<>();
                                // Ids are list position plus one, matching the popup row positions
                                // after the whole-city entry.
                                cityOption.put("id", i + 1);
                                cityOption.put("name", list.get(i));
                                cityOption.put("status", false);
                                cityOptions.add(cityOption);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                        }
                    }
                );
    }

    /**
     * Builds the reminder dialog that sends the user to app settings after a refused permission;
     * confirming opens this app's details page in system settings.
     */
    public final void initSettingsDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.confirm_document, null);
        TextView title = (TextView) dialogView.findViewById(R.id.t_title),
                message = (TextView) dialogView.findViewById(R.id.t_reminder),
                cancel = (TextView) dialogView.findViewById(R.id.t_close),
                confirm = (TextView) dialogView.findViewById(R.id.t_open);

        title.setText("提醒");
        message.setText(getString(R.string.message_permission_rejected_wscan));
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsDialog.dismiss();
            }
        });
        confirm.setText("去设置");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, 11101);
                settingsDialog.dismiss();
            }
        });
        settingsDialog = new CenterDialog(this, dialogView, true, true);
    }

    /**
     * Uses the same layout as the settings dialog, but confirming opens the location settings
     * through PermissionUtil. The navigation entrances show it when location is off.
     */
    public final void initLocationDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.confirm_document, null);
        TextView title = (TextView) dialogView.findViewById(R.id.t_title),
                message = (TextView) dialogView.findViewById(R.id.t_reminder),
                cancel = (TextView) dialogView.findViewById(R.id.t_close),
                confirm = (TextView) dialogView.findViewById(R.id.t_open);

        title.setText("提醒");
        message.setText(getString(R.string.message_permission_rejected_wlocation));
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.dismiss();
            }
        });
        confirm.setText("去设置");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.openLocationSettings(StationMapActivity.this);
                locationDialog.dismiss();
            }
        });
        locationDialog = new CenterDialog(this, dialogView, true, true);
    }

    /**
     * Dialog for the own-position and search-result AMap markers; closing it hides every AMap info
     * window.
     */
    public final void initMarkerListDialog() {
        markerListView = LayoutInflater.from(this).inflate(R.layout.dialog_station_markers, null);
        markerListDialog = new BottomDialog(this, markerListView, true, true, 0.0f);
        markerListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (App.mapType == 1) {
                    for (com.amap.api.maps.model.Marker marker : amapMarkers) {
                        marker.hideInfoWindow();
                    }
                }
            }
        });
    }

    /**
     * Shared sheet for station details. The listener set here shows every AMap info window on
     * dismiss, and the showStationInfo methods set their own dismiss listeners on the same dialog.
     */
    public final void initStationInfoDialog() {
        stationInfoView = LayoutInflater.from(this).inflate(R.layout.dialog_station_info_map, null);
        stationInfoDialog = new BottomDialog(this, stationInfoView, true, true, 0.0f);
        stationInfoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (App.mapType == 1) {
                    for (com.amap.api.maps.model.Marker marker : amapMarkers) {
                        marker.showInfoWindow();
                    }
                }
            }
        });
    }

    /**
     * Builds the popup holding the distance and district lists, which share one ListView and
     * adapter; the two tabs swap its items and set filterMode.
     */
    public final void initDistanceFilter() {
        typeText = (TextView) findViewById(R.id.t_all);
        typeArrow = (ImageView) findViewById(R.id.ic_arrow);
        View distanceView = LayoutInflater.from(this).inflate(R.layout.popupwindow_station_filter, null, false);
        ListView distanceList = (ListView) distanceView.findViewById(R.id.filter_list);
        allTab = (TextView) distanceView.findViewById(R.id.t_all_distance);
        cityTab = (TextView) distanceView.findViewById(R.id.t_default_distance);
        allTab.setSelected(true);

        allTab.setOnClickListener(v -> {
            v.setSelected(true);
            cityTab.setSelected(false);
            distanceAdapter.setItems(distanceOptions);
            filterMode = 0;
        });
        cityTab.setOnClickListener(v -> {
            v.setSelected(true);
            allTab.setSelected(false);
            distanceAdapter.setItems(cityOptions);
            filterMode = 1;
        });

        distanceList.setAdapter(distanceAdapter = new BaseListAdapter<Map<String, Object>>(distanceOptions, this, R.layout.list_item_filter) {
            @Override
            public void bindView(BaseListAdapter.ViewHolder holder, Map<String, Object> option) {
                View filterBox = holder.findView(R.id.view_filter_status);
                ImageView filterIcon = holder.findImageView(R.id.iv_filter_status);
                TextView filterText = holder.findTextView(R.id.tv_filter_status);
                filterText.setText(ConvertUtil.toStringSafe(option.get("name")));
                // A row looks selected only when its status is true and a filter is active, so the
                // whole-city entry never shows as selected.
                if (ConvertUtil.toBoolean(option.get("status")) && filterType != null) {
                    filterBox.setSelected(true);
                    filterText.setSelected(true);
                    filterIcon.setVisibility(View.VISIBLE);
                } else {
                    filterBox.setSelected(false);
                    filterText.setSelected(false);
                    filterIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        distanceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every status flag in all three option lists, since only one filter
                // applies at a time, then marks the clicked row and rewrites both labels.
                Map<String, Object> filterOption;
                String areaName;
                for (Map<String, Object> item : cityOptions) {
                    item.put("status", false);
                }
                for (Map<String, Object> gunType : gunTypeOptions) {
                    gunType.put("status", false);
                }
                for (Map<String, Object> distance : distanceOptions) {
                    distance.put("status", false);
                }
                if (filterMode == 0) {
                    filterOption = distanceOptions.get(position);
                    filterOption.put("status", true);
                    typeText.setText(ConvertUtil.toStringSafe(filterOption.get("name")));
                    gunTypeText.setText("所有枪");
                    // The distance id is the km value sent; e.g. clicking 3km sends type 1 with
                    // value 3, and id 0 clears the filter.
                    int distanceId = ConvertUtil.toInteger(filterOption.get("id"));
                    if (distanceId == 0) {
                        filterType = null;
                        filterValue = null;
                    } else {
                        filterType = 1;
                        filterValue = distanceId;
                    }
                } else if (filterMode == 1) {
                    filterOption = cityOptions.get(position);
                    filterOption.put("status", true);
                    areaName = ConvertUtil.toStringSafe(filterOption.get("name"));
                    typeText.setText(areaName);
                    gunTypeText.setText("所有枪");
                    if (ConvertUtil.toInteger(filterOption.get("id")) == 0) {
                        filterType = null;
                        filterValue = null;
                    } else {
                        // A district is sent by its name as type 2. The search centre is cleared
                        // so the request uses the own position.
                        filterType = 2;
                        filterValue = areaName;
                    }
                    centerLongitude = 0.0;
                    centerLatitude = 0.0;
                }
                // The new filter takes effect through a fresh first page, and dismissing then
                // restores the bar style through the dismiss listener.
                loadStations(true);
                distancePopup.dismiss();
            }
        });
        // Width is the screen width less 32 dp, height -2 wraps the content, and focusable true
        // lets outside taps close it.
        distancePopup = new PopupWindow(distanceView, ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 32.0f), -2, true);
        distancePopup.setOutsideTouchable(true);
        distancePopup.setTouchable(true);
        distancePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterBar.setBackground(getResources().getDrawable(R.drawable.bottom_tab_separators));
                setOverlayVisible(1.0f);
                typeText.setTextColor(getResources().getColor(R.color.text_default));
                typeArrow.setImageResource(R.mipmap.ic_filter_down_black);
            }
        });
    }

    /**
     * Builds the gun-type popup. Clicking a row clears every option's status, marks that row,
     * resets the distance label to 全市 (whole city) and maps the row to a filter before reloading.
     */
    public final void initGunTypeFilter() {
        gunTypeText = (TextView) findViewById(R.id.t_gun_type);
        gunTypeArrow = (ImageView) findViewById(R.id.ic_arrow1);
        View filterView = LayoutInflater.from(this).inflate(R.layout.popupwindow_gun_type_filter, null, false);
        ListView filterList = (ListView) filterView.findViewById(R.id.filter_list);
        filterList.setAdapter(gunTypeAdapter = new BaseListAdapter<Map<String, Object>>(gunTypeOptions, this, R.layout.list_item_filter) {
            @Override
            public void bindView(BaseListAdapter.ViewHolder holder, Map<String, Object> option) {
                View filterBox = holder.findView(R.id.view_filter_status);
                ImageView filterIcon = holder.findImageView(R.id.iv_filter_status);
                TextView filterText = holder.findTextView(R.id.tv_filter_status);
                filterText.setText(ConvertUtil.toStringSafe(option.get("name")));
                if (ConvertUtil.toBoolean(option.get("status")) && filterType != null) {
                    filterBox.setSelected(true);
                    filterText.setSelected(true);
                    // The check icon stays hidden for gun types in both states; only the selected
                    // flags change.
                    filterIcon.setVisibility(View.INVISIBLE);
                } else {
                    filterBox.setSelected(false);
                    filterText.setSelected(false);
                    filterIcon.setVisibility(View.INVISIBLE);
                }
            }
        });
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String typeName;
                for (Map<String, Object> item : distanceOptions) {
                    item.put("status", false);
                }
                for (Map<String, Object> item : cityOptions) {
                    item.put("status", false);
                }
                for (Map<String, Object> filterItem : gunTypeOptions) {
                    filterItem.put("status", false);
                }
                Map<String, Object> selectedItem = gunTypeOptions.get(position);
                selectedItem.put("status", true);
                typeName = ConvertUtil.toStringSafe(selectedItem.get("name"));
                gunTypeText.setText(typeName);
                typeText.setText("全市");
                // Row id 0 clears the filter, id 1 sends type 3 with value 0, and id 2 sends type
                // 3 with value 1.
                int i = ConvertUtil.toInteger(selectedItem.get("id"));
                switch (i) {
                    case 0:
                        filterType = null;
                        filterValue = null;
                        break;
                    case 1:
                        filterType = 3;
                        filterValue = 0;
                        break;
                    case 2:
                        filterType = 3;
                        filterValue = 1;
                        break;
                }
                // Like a district, a gun-type filter drops the search centre, so the request uses
                // the own position.
                centerLongitude = 0.0;
                centerLatitude = 0.0;
                loadStations(true);
                gunTypePopup.dismiss();
            }
        });
        gunTypePopup = new PopupWindow(filterView, ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 32.0f), -2, true);
        gunTypePopup.setOutsideTouchable(true);
        gunTypePopup.setTouchable(true);
        gunTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterBar.setBackground(getResources().getDrawable(R.drawable.bottom_tab_separators));
                setOverlayVisible(1.0f);
                gunTypeText.setTextColor(getResources().getColor(R.color.text_default));
                gunTypeArrow.setImageResource(R.mipmap.ic_filter_down_black);
            }
        });
    }

    /**
     * Sets up AMap location: a client whose fix updates cityName and the App location, and the
     * map's own-location layer whose first fix reloads the options and stations. If the client
     * constructor throws, the method returns before any listener or style is set.
     */
    public final void initAmapLocation() {
        try {
            locationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // A non-zero error code means no usable fix, and the update is skipped.
                if (location.getErrorCode() != 0) return;
                cityName = location.getCity();
                App.setLocation(location.getLatitude(), location.getLongitude());
                updateMapView();
            }
        });

        AMapLocationClientOption option = new AMapLocationClientOption();
        // With once-location on, each startLocation call from onStart or onActivityResult delivers
        // a single fix.
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        locationClient.setLocationOption(option);

        amap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                if (location != null) {
                    defaultLongitude = location.getLongitude();
                    defaultLatitude = location.getLatitude();
                    App.setLocation(defaultLatitude, defaultLongitude);
                    // Only the first fix reloads; needsLocation then stays false, so later fixes
                    // only update the own position.
                    if (needsLocation) {
                        needsLocation = false;
                        loadFilterOptions();
                        // With a distance filter from the intent, the option whose id is compared
                        // equal to filterValue is marked and its name shown.
                        if (filterType != null && filterType == 1) {
                            for (Map<String, Object> item : distanceOptions) {
                                item.put("status", false);
                                if (ConvertUtil.toInteger(item.get("id")) == filterValue) {
                                    item.put("status", true);
                                    typeText.setText(ConvertUtil.toStringSafe(item.get("name")));
                                }
                            }
                        }
                    }
                }
            }
        });

        locationStyle = new MyLocationStyle();
        // The own-location layer refreshes every 6000 ms.
        locationStyle.interval(6000L);
        locationStyle.myLocationType(5);
        amap.setMyLocationStyle(locationStyle);
    }

    /**
     * Creates the LK map from the view, which must receive onCreate before getMap, and sends
     * station marker taps to showStationInfo.
     */
    public final void initLkMap(Bundle savedInstanceState) {
        MapView.setMapType(0);
        lkMapView.onCreate(savedInstanceState);
        lkMap = lkMapView.getMap();
        lkMapView.showZoomControls(true);
        lkMapView.showCompassView(true);
        // The sort key is the station's position plus one, as set in addStationMarkers. Example:
        // sort key 3 opens stations.get(2). The own-position marker carries 0 and the search-result
        // marker -1 as its key: they open no station sheet.
        lkMap.setOnMarkerClickListener((LKMap.OnMarkerClickListener) marker -> {
            if (marker.getSortKey() > 0) showStationInfo(stations.get(ConvertUtil.toInteger(marker.getSortKey()).intValue() - 1).getData(), marker);
        });
    }

    /**
     * Gets the AMap map once, sets the info window and marker click handling, and moves the
     * camera. With no markers yet, updateMapView only moves to the centre.
     */
    public final void initAmap(Bundle savedInstanceState) {
        amapView.onCreate(savedInstanceState);
        if (amap == null) {
            amap = amapView.getMap();
        }

        UiSettings settings = amap.getUiSettings();
        settings.setLogoBottomMargin(RomUtils.isOppo() ? 5 : -80);
        settings.setCompassEnabled(true);
        settings.setZoomPosition(2);

        // Each info window is a freshly inflated view that shows only the marker title.
        amap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(com.amap.api.maps.model.Marker marker) {
                View view = LayoutInflater.from(StationMapActivity.this).inflate(R.layout.layout_info_window, null);
                TextView markerName = (TextView) view.findViewById(R.id.t_marker_title);
                markerName.setText(marker.getTitle());
                return view;
            }

            @Override
            public View getInfoContents(com.amap.api.maps.model.Marker marker) {
                return null;
            }
        });

        amap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onMarkerClick(com.amap.api.maps.model.Marker marker) {
                // z-index 0 is the own position, -1 the search result, others a station
                if (marker.getZIndex() == 0.0f) {
                    TextView markerName = (TextView) markerListView.findViewById(R.id.t_location_name),
                            markerAddress = (TextView) markerListView.findViewById(R.id.t_address);

                    markerName.setText("我的位置");
                    markerAddress.setVisibility(View.GONE);
                    markerListDialog.show();
                } else if (marker.getZIndex() == -1.0f) {
                    TextView markerName = (TextView) markerListView.findViewById(R.id.t_location_name),
                            markerAddress = (TextView) markerListView.findViewById(R.id.t_address);

                    markerName.setText(marker.getTitle());
                    markerAddress.setVisibility(View.VISIBLE);
                    markerAddress.setText(marker.getSnippet());
                    markerListDialog.show();
                } else {
                    // Example: a marker with z-index 3 opens stations.get(2).
                    Map<String, Object> station = stations.get(ConvertUtil.toInteger(marker.getZIndex()) - 1).getData();
                    showAmapStationInfo(station, marker);
                }
                // Returning false leaves the click unconsumed, so the map's default marker
                // handling still runs.
                return false;
            }
        });
        updateMapView();
    }

    /**
     * Binds the views and sends their clicks to onClick, then builds the list adapter over the
     * shared stations list, whose row maps are the same ones the markers are drawn from.
     */
    public final void initViews() {
        initToolbar((Toolbar) findViewById(R.id.m_toolbar));
        lkMapView = (MapView) findViewById(R.id.mapView);
        amapView = (com.amap.api.maps.MapView) findViewById(R.id.mapView_mock);
        LocationManager locationManager = (LocationManager) getSystemService("location");

        searchText = (TextView) findViewById(R.id.t_charging_pile_search_input);
        searchText.setOnClickListener(this);

        cityText = (TextView) findViewById(R.id.t_base_tool_bar_title);
        cityText.setOnClickListener(this);
        cityText.setText(App.getCity());

        // A type 0 intent carries a keyword in filterValue, which is shown in the search box.
        if (filterType != null && filterType == 0) {
            String searchQuery = ConvertUtil.toStringSafe(filterValue);
            if (!StringUtils.isEmpty(searchQuery)) {
                searchText.setText(searchQuery);
            }
        }

        listModeIcon = (ImageView) findViewById(R.id.t_station_list);
        listModeIcon.setOnClickListener(this);
        filterBar = (LinearLayout) findViewById(R.id.ll_filter_bar);

        distanceButton = findViewById(R.id.b_distance_filter);
        distanceButton.setOnClickListener(this);
        moreFilterButton = findViewById(R.id.b_more_filter);
        moreFilterButton.setOnClickListener(this);
        gunTypeButton = findViewById(R.id.b_gun_type_filter);
        gunTypeButton.setOnClickListener(this);
        locateButton = (ImageView) findViewById(R.id.current_location);
        locateButton.setOnClickListener(this);

        overlayView = findViewById(R.id.station_marker_info);
        stationList = (XRecyclerView) findViewById(R.id.xrv_map_station_list);

        stationAdapter = new XRecyclerView.XRecyclerViewAdapter(this, stations, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, AdapterTypeBean adapterTypeBean, int position) {
                Map<String, Object> station = adapterTypeBean.getData();
                // Both row types open the details screen for the station's uuid.
                if (adapterTypeBean.getType() == 0 || 1 == adapterTypeBean.getType()) {
                    Intent intent = new Intent(StationMapActivity.this, StationDetailsActivity.class);
                    intent.putExtra("uuid", ConvertUtil.toStringSafe(station.get("uuid")));
                    startActivity(intent);
                }
            }
        }, R.layout.item_master_station_per_charging_guns, R.layout.item_master_station_per_charging_guns) {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void bindItem(XRecyclerView.XRecyclerViewAdapter.XViewHolder holder, AdapterTypeBean item, int position) {
                Map<String, Object> station = item.getData();
                if (1 != item.getType()) {
                    item.getType();
                }
                // StationItemBinder fills the row's fields; only the navigation entrance is wired
                // here.
                StationItemBinder.bindStationItem(StationMapActivity.this, holder, station);
                final View navigateButton = holder.getView(R.id.t_navigation_entrance);
                navigateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On LK, permission is requested and the location setting checked before
                        // MapUtils navigation. On AMap, the route page waits for the location,
                        // phone and storage permissions.
                        if (App.mapType != 1)
                            checkLocationPermission();
                        if (!PermissionUtil.isLocationEnabled(StationMapActivity.this)) {
                            locationDialog.show();
                            return;
                        }
                        navigateButton.setClickable(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                navigateButton.setClickable(true);
                            }
                        }, 3000L);
                        if (App.mapType != 1)
                            navigateToStation(ConvertUtil.toStringSafe(station.get("name")), ConvertUtil.toDouble(station.get("latitude")), ConvertUtil.toDouble(station.get("longitude")));
                        else {
                            PermissionUtil.requestPermissions(StationMapActivity.this,
                                    new PermissionUtil.permissionCodes[]{PermissionUtil.permissionCodes.LOCATION, PermissionUtil.permissionCodes.CALL_PHONE, PermissionUtil.permissionCodes.EXTERNAL_STORAGE},
                                    new PermissionUtil.PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            Poi start = new Poi("我的位置", new LatLng(defaultLatitude, defaultLongitude), "我的位置");
                                            Poi dest = new Poi(ConvertUtil.toStringSafe(station.get("name")), new LatLng(ConvertUtil.toDouble(station.get("latitude")), ConvertUtil.toDouble(station.get("longitude"))), ConvertUtil.toStringSafe(station.get("name")));
                                            AmapNaviPage.getInstance().showRouteActivity(StationMapActivity.this, new AmapNaviParams(start, null, dest, AmapNaviType.DRIVER), null);
                                        }
                                    });
                        }
                    }
                });
            }
        };
        stationList.setAdapter(stationAdapter);
    }

    @Override
    public void onClick(View v) {
        // The search box loses focus before any click is handled.
        searchText.clearFocus();

        switch (v.getId()) {
            case R.id.b_distance_filter:
                typeText.setTextColor(getResources().getColor(R.color.blue));
                typeArrow.setImageResource(R.mipmap.ic_filter_up_blue);
                distancePopup.showAsDropDown(distanceButton, DensityUtils.dp2px(this, -16.0f), 1);
                filterBar.setBackground(getResources().getDrawable(R.drawable.tab_background));
                // Reopening the distance popup restores the list that belongs to the current
                // filterMode.
                switch (filterMode) {
                    case 0:
                        distanceAdapter.setItems(distanceOptions);
                        break;
                    case 1:
                        distanceAdapter.setItems(cityOptions);
                        break;
                }
                break;
            case R.id.b_gun_type_filter:
                gunTypeText.setTextColor(getResources().getColor(R.color.blue));
                gunTypeArrow.setImageResource(R.mipmap.ic_filter_up_blue);
                // The x offset is minus half the popup width.
                gunTypePopup.showAsDropDown(gunTypeButton, (ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 32.0f)) / -2, 1, Gravity.START);
                filterBar.setBackground(getResources().getDrawable(R.drawable.tab_background));
                break;
            case R.id.current_location:
                // The locate button only starts a location permission request here.
                checkLocationPermission();
                break;
            case R.id.t_base_tool_bar_title:
                Intent intent4 = new Intent(this, CitySelectActivity.class);
                intent4.putExtra("data", "");
                startActivity(intent4);
                break;
            case R.id.t_charging_pile_search_input:
                Intent intent5 = new Intent(this, StationSearchActivity.class);
                intent5.putExtra("isFirst", false);
                startActivity(intent5);
                break;
            case R.id.t_station_list:
                // Map mode shows the active map view and the locate button; list mode makes both
                // INVISIBLE, keeping their layout, and shows the list. The icon then shows the
                // other mode.
                if (listMode) {
                    if (App.mapType != 1) {
                        lkMapView.setVisibility(View.VISIBLE);
                    } else {
                        amapView.setVisibility(View.VISIBLE);
                    }
                    locateButton.setVisibility(View.VISIBLE);
                    stationList.setVisibility(View.INVISIBLE);
                    listMode = false;
                    listModeIcon.setImageResource(R.mipmap.ic_station_list);
                } else {
                    if (App.mapType != 1) {
                        lkMapView.setVisibility(View.INVISIBLE);
                    } else {
                        amapView.setVisibility(View.INVISIBLE);
                    }
                    locateButton.setVisibility(View.INVISIBLE);
                    stationList.setVisibility(View.VISIBLE);
                    listMode = true;
                    listModeIcon.setImageResource(R.mipmap.ic_main_map);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reacts only to request code 1025. When fine and coarse location are granted, AMap restarts
     * its one-shot client and LK reads the position again, and the first page reloads one second
     * later. Otherwise a toast says the permission was not granted in settings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1025) {
            if (XXPermissions.isGranted(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"})) {
                if (App.mapType == 1) {
                    if (locationClient != null) {
                        locationClient.startLocation();
                    }
                } else {
                    updateCurrentLocation();
                }
                new Handler().postDelayed(() -> loadStations(true), 1000L);
            } else {
                ToastHelper.showToast("没有在权限设置页授予权限");
            }
        }
    }

    /**
     * Handles city choices posted as RefreshMessageEvent names of the form
     * CitySelectActivity_<city>; e.g. CitySelectActivity_A gives A. Choosing the city already in
     * the title does nothing. Otherwise the city is stored, the district request restarted, the
     * filters reset and the first page reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent event) {
        if (event.getRefreshName().startsWith("CitySelectActivity")) {
            String newCity = event.getRefreshName().split("_")[1];
            if (!newCity.equals(cityText.getText().toString())) {
                App.setCity(newCity);
                cancelLoadStations();
                loadCityOptions();
                cityText.setText(newCity);
                resetFilterLabels();
                loadStations(true);
            }
        }
    }
}
