/*
 * Shows one charging station's details and its actions. onCreate reads the station uuid, binds the
 * views in initViews, then calls loadStationDetails with the current location; on success the
 * response fills the shared stationDetails map, rebuilds the three tab fragments and fills the
 * header, tags, image, notes and facility icons. Click handlers read stationDetails to toggle the
 * favourite, scan a QR code and start charging, navigate, or open the guide page. Every request
 * first calls disposeRequest and stores its subscription in the same requestDisposable field. An
 * EventBus "ConsumerNext" event re-sends the start-charging request for a scanned code that is
 * still kept.
 */
package com.braviria.ryc.ui.station;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import cn.bertsir.zbar.QrManager;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.google.android.material.tabs.TabLayout;
import com.braviria.ryc.App;
import com.braviria.ryc.LoginActivity;
import com.braviria.ryc.R;
import com.braviria.ryc.adapter.TabFragmentPagerAdapter;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.fragment.station.StationDetails0Fragment;
import com.braviria.ryc.fragment.station.StationDetails1Fragment;
import com.braviria.ryc.fragment.station.StationDetails2Fragment;
import com.braviria.ryc.ui.PhotoViewActivity;
import com.braviria.ryc.ui.ScanCodeActivity;
import com.braviria.ryc.ui.WebViewActivity;
import com.braviria.ryc.ui.scan.ConfirmChargeActivity;
import com.braviria.ryc.utils.PermissionUtil;
import com.braviria.ryc.widget.FlowLayoutManager;
import com.braviria.ryc.widget.XRecyclerView;
import com.braviria.ryc.widget.XRecyclerView.XRecyclerViewAdapter;

import com.bumptech.glide.Glide;
import app.util.ConvertUtil;
import app.util.MapUtils;
import app.util.StringUtils;
import app.util.UiStyleUtil;

import app.net.ApiClient;
import app.net.ResponseObserver;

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

/*场站详情*/
public class StationDetailsActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Read from the "uuid" intent extra in onCreate; sent to both getParkOne and collectPark.
     */
    public String stationUuid;
    /**
     * Empty until the first successful load, then refilled in place on each load. onClick reads
     * name, latitude, longitude and guide from it, and refreshTabs hands this map to the details
     * fragment.
     */
    public Map<String, Object> stationDetails = new HashMap<>();

    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Tab index i matches fragment key i in the fragments array; refreshTabs can hide tabs 1 and
     * 2.
     */
    public String[] tabTitles = {"详情", "直流枪", "交流枪"};
    /**
     * The same instance is given to TabFragmentPagerAdapter, so the pager has no pages until
     * refreshTabs fills this array and notifies the adapter.
     */
    public SparseArray<BaseFragment> fragments = new SparseArray<>();
    public TabFragmentPagerAdapter pagerAdapter;
    /**
     * Kept in a field so that onDestroy can remove the same listener instance.
     */
    public TabLayout.OnTabSelectedListener tabSelectedListener;

    public View headerView;           //头部

    public ImageView stationImage;
    public TextView nameText, addressText, distanceText, collectButton;
    public XRecyclerView tagRecyclerView;
    public XRecyclerViewAdapter tagAdapter;
    public List<AdapterTypeBean> tagList = new ArrayList<>();

    public LinearLayout annotationLayout;//标注
    public TextView annotationText, operateTimeText, companyText, servicePhoneText, guideButton;

    public TextView operateTimeSummary;
    public LinearLayout facilityBar;
    public FrameLayout facilityContainer1, facilityContainer2, facilityContainer3, facilityContainer4;
    public TextView facilityText1, facilityText2, facilityText3, facilityText4;

    /**
     * Only 0 and 1 are handled by the switches in onSuccess and onClick; any other value leaves
     * the button as it is and makes a tap do nothing.
     */
    public int collectState;      //收藏状态 0=未收藏 1=已收藏

    /**
     * Holds the last scanned code until beginCharge succeeds and clears it; onMessageEvent
     * re-sends it while it is still non-empty.
     */
    public String scanCode;


    /**
     * Replaces all three fragments from the current stationDetails, then hides the DC and AC tabs
     * when their counts are not above zero. The tab view is found at child 0 of the TabLayout,
     * whose child i is cast to LinearLayout. For example, directCount 0 with alternatingCount 4
     * leaves the details and AC tabs visible.
     */
    public final void refreshTabs() {
        fragments.clear();
        fragments.put(0, StationDetails0Fragment.newInstance(stationDetails));
        fragments.put(1, StationDetails1Fragment.newInstance(ConvertUtil.toStringSafe(stationDetails.get("uuid"))));
        fragments.put(2, StationDetails2Fragment.newInstance(ConvertUtil.toStringSafe(stationDetails.get("uuid"))));
        pagerAdapter.notifyDataSetChanged();
        Double directCount = ConvertUtil.toDouble(stationDetails.get("directCount"));
        ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(1)).setVisibility(directCount > 0 ? View.VISIBLE : View.GONE);
        Double alternatingCount = ConvertUtil.toDouble(stationDetails.get("alternatingCount"));
        ((LinearLayout) ((LinearLayout) tabLayout.getChildAt(0)).getChildAt(2)).setVisibility(alternatingCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run after setContentView, because every field here comes from findViewById. It must
     * also run before loadStationDetails, whose success handler uses these views and pagerAdapter.
     */
    public final void initViews() {
        initTitleToolbar("场站详情", findViewById(R.id.toolbar));

        annotationText = findViewById(R.id.tvAnnotation);
        annotationLayout = findViewById(R.id.llAnnotation);
        operateTimeText = findViewById(R.id.tvOperateTime);
        companyText = findViewById(R.id.tvCompany);
        servicePhoneText = findViewById(R.id.tvServicePhone);
        guideButton = findViewById(R.id.tvGuide);
        guideButton.setOnClickListener(this);
        operateTimeSummary = findViewById(R.id.tvOperateTimeSummary);

        facilityBar = findViewById(R.id.llFacilityBar);

        facilityContainer1 = findViewById(R.id.fl1);
        facilityContainer2 = findViewById(R.id.fl2);
        facilityContainer3 = findViewById(R.id.fl3);
        facilityContainer4 = findViewById(R.id.fl4);

        facilityText1 = findViewById(R.id.tvStr1);
        facilityText2 = findViewById(R.id.tvStr2);
        facilityText3 = findViewById(R.id.tvStr3);
        facilityText4 = findViewById(R.id.tvStr4);

        headerView = findViewById(R.id.llHeaderInfo);
        viewPager = findViewById(R.id.vpTab);
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // With three titles the limit is 2, so all pages stay attached and switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(tabTitles.length - 1);

        tabLayout = findViewById(R.id.tabLayout);
        for (String s : tabTitles) {
            //在标签上添加文字
            tabLayout.addTab(tabLayout.newTab().setText(s));
        }

        // A selected tab moves the pager and is styled with argument 1; an unselected tab is
        // styled with 0.
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                UiStyleUtil.setTabTypeface(tabLayout, tab, 1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                UiStyleUtil.setTabTypeface(tabLayout, tab, 0);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // A swipe on the pager selects the matching tab, which fires onTabSelected above, so the
        // styling follows swipes too.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The first tab is selected as it is added, before the listener is registered, so its
        // selected style is set by hand here.
        UiStyleUtil.setTabTypeface(tabLayout, tabLayout.getTabAt(0), 1);

        stationImage = findViewById(R.id.ivStation);
        nameText = findViewById(R.id.tvStationName);
        addressText = findViewById(R.id.tvAddress);
        distanceText = findViewById(R.id.tvDistance);
        collectButton = findViewById(R.id.tvCollect);
        TextView scanButton = findViewById(R.id.tvScan);

        collectButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        distanceText.setOnClickListener(this);

        tagRecyclerView = findViewById(R.id.rvStationTag);
        tagRecyclerView.setLayoutManager(new FlowLayoutManager(this, true));
        // Tag clicks are ignored; the list only displays tags.
        tagAdapter = new XRecyclerViewAdapter(this, tagList, new XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean bean, int position) {

            }
        }, R.layout.item_station_tag) {
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean bean, int position) {
                // Each item's data is one map from the response's tagList, and only its "tagName"
                // entry is shown.
                String tagName = ConvertUtil.toStringSafe(bean.getData().get("tagName"));
                TextView name = holder.getView(R.id.tvTagName);
                name.setBackgroundResource(R.drawable.shape_station_tag);
                name.setText(tagName);
                name.setTextColor(getResources().getColor(R.color.blue_label_text));
            }
        };
        tagRecyclerView.setAdapter(tagAdapter);
        // Both pull gestures are off, so only loadStationDetails refills this list.
        tagRecyclerView.setPullRefreshEnable(false);
        tagRecyclerView.setPullLoadEnable(false);

    }

    /**
     * Guards toggleCollect: while true, further taps are ignored.
     */
    public boolean requesting = false;

    /**
     * Resets the flag 3000 ms after it was set, however long the request takes. A second tap
     * within 3 seconds is dropped, even if the first request has already finished. The Handler
     * uses the calling thread's looper, and the only caller runs on the main thread.
     */
    public final void clearRequestingAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requesting = false;
            }
        }, 3000L);
    }

    /**
     * finish() closes this screen, so leaving the login screen does not return to this one.
     */
    public final void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("isFirstLogin", false);
        startActivity(intent);
        finish();
    }

    /**
     * setCompoundDrawables draws a drawable within its own bounds, so the bounds are set to its
     * minimum size first; without them the icon would not appear.
     */
    public final void setTopDrawable(TextView textView, int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
    }


    /**
     * The coordinates go to getParkOne as longitude first, then latitude, while this method takes
     * latitude first.
     */
    public final void loadStationDetails(double latitude, double longitude) {
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://api.example").getParkOne(longitude, latitude, stationUuid).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    @SuppressLint("ClickableViewAccessibility")
                    public void onSuccess(Map<String, Object>  map) {
                        // When "result" is missing, an empty map is used instead, so the lookups
                        // below run against no keys.
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(map.get("result"), new HashMap<>());

                        // Clearing before putAll keeps the same map instance while dropping keys
                        // from an earlier load; refreshTabs then rebuilds the fragments from the
                        // new contents.
                        stationDetails.clear();
                        stationDetails.putAll(result);
                        refreshTabs();

                        nameText.setText(ConvertUtil.toStringSafe(result.get("name")));
                        addressText.setText(ConvertUtil.toStringSafe(result.get("address")));
                        // The value is treated as kilometres. 0 shows "无". 2.35 is at least 1, so
                        // it is formatted with 1 and gets "km". 0.45 becomes 450, is formatted
                        // with 0 and gets "m".
                        double distance = ConvertUtil.toDouble(result.get("distance"));
                        String distanceStr;
                        if (distance == 0) {
                            distanceStr = "无";
                        } else if (distance >= 1) {
                            distanceStr = ConvertUtil.formatDecimal(distance, 1) + "km";
                        } else {
                            distanceStr = ConvertUtil.formatDecimal(distance * 1000, 0) + "m";
                        }
                        distanceText.setText(distanceStr);
                        // From "isCollect"; the switch below sets the button's icon and label to
                        // match.
                        collectState = ConvertUtil.toInteger(result.get("isCollect"));

                        Drawable drawable;
                        switch (collectState) {
                            case 0:
                                drawable = getResources().getDrawable(R.mipmap.ic_collect);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                collectButton.setText("未收藏");
                                collectButton.setCompoundDrawables(null, drawable, null, null);
                                break;
                            case 1:
                                drawable = getResources().getDrawable(R.mipmap.ic_collect_checked);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                collectButton.setText("已收藏");
                                collectButton.setCompoundDrawables(null, drawable, null, null);
                                break;
                        }

                        // This local list hides the tagList field, so the field is reached through
                        // StationDetailsActivity.this. Each server map is wrapped as a type-0
                        // AdapterTypeBean.
                        List<Map<String, Object>> tagList = ConvertUtil.firstNonEmpty(result.get("tagList"), new ArrayList<>());
                        StationDetailsActivity.this.tagList.clear();
                        for (Map<String, Object> bean : tagList) {
                            AdapterTypeBean item = new AdapterTypeBean();
                            item.setType(0);
                            item.setData(bean);
                            StationDetailsActivity.this.tagList.add(item);
                        }
                        tagAdapter.notifyDataSetChanged();

                        // Only the first image is shown. It becomes tappable and opens
                        // PhotoViewActivity with its URL. With no images the default picture is
                        // loaded and taps are turned off.
                        List<String> images = ConvertUtil.firstNonEmpty(result.get("imageList"), new ArrayList<>());
                        if (images.size() > 0) {
                            String imageUrl = ConvertUtil.toStringSafe(images.get(0));
                            Glide.with(StationDetailsActivity.this).load(imageUrl).placeholder(R.mipmap.station_default).error(R.mipmap.station_default).into(stationImage);
                            stationImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(StationDetailsActivity.this, PhotoViewActivity.class);
                                    intent.putExtra("url", imageUrl);
                                    startActivity(intent);
                                }
                            });
                            stationImage.setClickable(true);
                        } else {
                            Glide.with(StationDetailsActivity.this).load(R.mipmap.station_default).placeholder(R.mipmap.station_default).error(R.mipmap.station_default).into(stationImage);
                            stationImage.setClickable(false);
                        }

                        // The note row is hidden when the annotation is empty.
                        String annotation = ConvertUtil.toStringSafe(result.get("annotation"));
                        if (StringUtils.isEmpty(annotation)) {
                            annotationLayout.setVisibility(View.GONE);
                        } else {
                            annotationLayout.setVisibility(View.VISIBLE);
                            annotationText.setText(annotation);
                        }
                        // The full-width spaces pad each label so that the three values line up in
                        // one column.
                        operateTimeText.setText("营业时间　　" + ConvertUtil.toStringSafe(result.get("operateTime")));
                        companyText.setText("运营商　　　" + ConvertUtil.toStringSafe(result.get("companyName")));
                        servicePhoneText.setText("服务热线　　" + ConvertUtil.toStringSafe(result.get("servicePhone")));

                        operateTimeSummary.setText("营业时间:" + ConvertUtil.toStringSafe(result.get("operateTime")));

                        // The guide button appears only when the guide string has more than one
                        // character; an empty or one-character value hides it.
                        String guide = ConvertUtil.toStringSafe(result.get("guide"));
                        guideButton.setVisibility(guide.length() > 1 ? View.VISIBLE : View.GONE);

                        // Each facility is tested by whether the string contains its digit: 1
                        // restroom, 2 shop, 3 wash, 4 wheelchair. For example, "1,3" highlights
                        // restroom and wash. A facility that does not match keeps the look it
                        // already has.
                        String facility = ConvertUtil.toStringSafe(result.get("facility"));
                        if (facility.contains("1")) {
                            facilityText1.setTextColor(getResources().getColor(R.color.blue_button));
                            setTopDrawable(facilityText1, R.mipmap.ic_facility_restroom);
                        }
                        if (facility.contains("2")) {
                            facilityText2.setTextColor(getResources().getColor(R.color.blue_button));
                            setTopDrawable(facilityText2, R.mipmap.ic_facility_shop);
                        }
                        if (facility.contains("3")) {
                            facilityText3.setTextColor(getResources().getColor(R.color.blue_button));
                            setTopDrawable(facilityText3, R.mipmap.ic_facility_wash);
                        }
                        if (facility.contains("4")) {
                            facilityText4.setTextColor(getResources().getColor(R.color.blue_button));
                            setTopDrawable(facilityText4, R.mipmap.ic_facility_wheelchair);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure only shows a toast; the views keep whatever they showed
                        // before.
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * newState is the current collectState, not the target. Without a token the user is sent to
     * login and no request is made. Otherwise the requesting flag and its 3-second reset drop
     * repeated taps.
     */
    public final void toggleCollect(String stationUuid, int newState) {
        if (StringUtils.isEmpty(App.getToken())) {
            goToLogin();
        } else {
            if (requesting) {
                return;
            }
            requesting = true;
            clearRequestingAfterDelay();

            disposeRequest();
            // The current state is sent unchanged with the station uuid.
            requestDisposable = ApiClient.createAuthApi("https://api.example").collectPark(stationUuid, newState).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<Map<String, Object>>(this) {
                        @Override
                        public void onSuccess(Map<String, Object> map) {
                            Drawable drawable;
                            // The state is flipped only after success. Starting from 0, a
                            // successful call sets collectState to 1 and shows the checked icon;
                            // starting from 1, it sets 0 and shows the plain icon.
                            switch (newState) {
                                case 0:
                                    collectState = 1;
                                    showToast("收藏成功", 0);
                                    drawable = getResources().getDrawable(R.mipmap.ic_collect_checked);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    collectButton.setCompoundDrawables(null, drawable, null, null);
                                    collectButton.setText("已收藏");
                                    break;
                                case 1:
                                    collectState = 0;
                                    showToast("取消收藏成功", 0);
                                    drawable = getResources().getDrawable(R.mipmap.ic_collect);
                                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                    collectButton.setCompoundDrawables(null, drawable, null, null);
                                    collectButton.setText("收藏");
                                    break;
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            showToast("网络错误", 0);
                        }
                    });


        }
    }

    /**
     * Calls beginCharge with the scanned code and passes the fields of its result to
     * ConfirmChargeActivity as extras; pileType is sent as an integer and the rest as strings.
     * Clearing scanCode after the screen opens stops a later "ConsumerNext" event from sending the
     * same code again.
     */
    public final void openConfirmCharge(final String scanCode) {
        //获取充电站信息，然后跳转到确认充电界面
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://api.example").beginCharge(scanCode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object>  map) {
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(map.get("result"), new HashMap<>());
                        Intent intent = new Intent(StationDetailsActivity.this, ConfirmChargeActivity.class);
                        intent.putExtra("parkName", ConvertUtil.toStringSafe(result.get("parkName")));
                        intent.putExtra("pileNum", ConvertUtil.toStringSafe(result.get("pileNum")));
                        intent.putExtra("pileType", ConvertUtil.toInteger(result.get("pileType")));
                        intent.putExtra("operatorId", ConvertUtil.toStringSafe(result.get("operatorId")));
                        intent.putExtra("gunId", ConvertUtil.toStringSafe(result.get("gunId")));
                        intent.putExtra("otherStr", ConvertUtil.toStringSafe(result.get("otherStr")));
                        StationDetailsActivity.this.startActivity(intent);
                        StationDetailsActivity.this.scanCode = "";
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * Passes the application context, not this activity, to MapUtils.
     */
    public final void startNavigation(String name, double startLat, double startLng, double endLat, double endLng) {
        MapUtils.navigate(getApplicationContext(), startLat, startLng, endLat, endLng, name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCollect:
                // The current state is passed on as is; toggleCollect works out the new one after
                // a successful reply.
                switch (collectState) {
                    case 0:
                        toggleCollect(stationUuid, 0);
                        break;
                    case 1:
                        toggleCollect(stationUuid, 1);
                        break;
                }
                break;
            case R.id.tvScan:
                // Scanning starts only after camera permission is granted. The code is stored in
                // scanCode before the request, so onMessageEvent can retry it if the request does
                // not succeed.
                PermissionUtil.requestPermissions(this, new PermissionUtil.permissionCodes[]{
                                PermissionUtil.permissionCodes.CAMERA},
                        new PermissionUtil.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                QrManager.getInstance().init(ScanCodeActivity.qrConfig).startScan(StationDetailsActivity.this, s -> {
                                    scanCode = s;
                                    openConfirmCharge(s);
                                }, ScanCodeActivity.class);

                            }
                        });

                break;
            case R.id.tvDistance:
                // When App.mapType is 1, navigation opens the Amap route page after location,
                // phone and storage permissions are granted. Otherwise it goes to MapUtils without
                // asking for permissions. Both use the current location as the start and the
                // coordinates in stationDetails as the end, so before the first load completes
                // those coordinates are not yet filled.
                if (App.mapType == 1) {
                    PermissionUtil.requestPermissions(this, new PermissionUtil.permissionCodes[]{
                                    PermissionUtil.permissionCodes.LOCATION,
                                    PermissionUtil.permissionCodes.CALL_PHONE,
                                    PermissionUtil.permissionCodes.EXTERNAL_STORAGE},
                            new PermissionUtil.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    Poi start = new Poi("我的位置", new LatLng(App.getLocation().getLatitude(), App.getLocation().getLongitude()), "我的位置");
                                    Poi end = new Poi(ConvertUtil.toStringSafe(stationDetails.get("name")), new LatLng(ConvertUtil.toDouble(stationDetails.get("latitude")), ConvertUtil.toDouble(stationDetails.get("longitude"))), ConvertUtil.toStringSafe(stationDetails.get("name")));
                                    // null means no waypoints; the route runs straight from start
                                    // to end in driving mode.
                                    AmapNaviParams params = new AmapNaviParams(start, null, end, AmapNaviType.DRIVER);
                                    AmapNaviPage.getInstance().showRouteActivity(StationDetailsActivity.this, params, null);

                                }
                            });
                } else {
                    startNavigation(ConvertUtil.toStringSafe(stationDetails.get("name")), App.getLocation().getLatitude(), App.getLocation().getLongitude(), ConvertUtil.toDouble(stationDetails.get("latitude")), ConvertUtil.toDouble(stationDetails.get("longitude")));
                }
                break;
            case R.id.tvGuide:
                // The guide value from the last load is opened in WebViewActivity with urlType 6.
                String guide = ConvertUtil.toStringSafe(stationDetails.get("guide"));
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("urlType", 6);
                intent.putExtra("linkUrl", guide);
                this.startActivity(intent);
                break;

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The uuid must be read before loadStationDetails runs, because that request sends it.
        stationUuid = getIntent().getStringExtra("uuid");

        EventBus.getDefault().register(this);
        // The layout is set before initViews looks up views, and the load starts last because its
        // success handler writes to those views.
        setContentView(R.layout.activity_station_details);

        initViews();

        loadStationDetails(App.getLocation().getLatitude(), App.getLocation().getLongitude());
    }


    @Override
    public void onDestroy() {
        // Undoes the listener and EventBus registrations made in initViews and onCreate.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent event) {
        // Only a "ConsumerNext" event acts here. It re-sends the start-charging request for the
        // stored code, which stays non-empty only while the last beginCharge call has not
        // succeeded.
        if (event.getRefreshName().equals("ConsumerNext")) {
            if (!StringUtils.isEmpty(scanCode)) {
                openConfirmCharge(scanCode);
            }
        }
    }

}
