/*
 * Runs the home screen: a city picker, search entry, unread-message badge, banner, shortcut row,
 * promo image, two filter popups and a pull-to-refresh station list. Each part is filled by its
 * own API call, made on an IO thread with the result handled on the main thread. The location
 * comes from AMap or the device. It is compared with the displayed city, and a dialog offers to
 * switch when the two differ. Filter clicks, city choices and location results all end in
 * loadStations(true), which reads the shared filterId, filterValue, searchLongitude and
 * searchLatitude fields. onCreateView must run first, because it builds the dialogs, popups and
 * adapters that every later handler uses.
 */
package com.braviria.ryc.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.google.gson.Gson;
import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.braviria.bannerlib.Banner2;
import com.braviria.bannerlib.loader.ImageLoader;
import com.braviria.ryc.App;
import com.braviria.ryc.LoginActivity;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.glide.RoundCornersTransformation;
import com.braviria.ryc.ui.WebViewActivity;
import com.braviria.ryc.ui.car.MyCarActivity;
import com.braviria.ryc.ui.discount.MyDiscountActivity;
import com.braviria.ryc.ui.home.BusinessActivity;
import com.braviria.ryc.ui.home.CitySelectActivity;
import com.braviria.ryc.ui.me.MyCollectionActivity;
import com.braviria.ryc.ui.me.money.MoneyActivity;
import com.braviria.ryc.ui.member.MemberMainActivity;
import com.braviria.ryc.ui.sms.SmsListActivity;
import com.braviria.ryc.ui.station.StationDetailsActivity;
import com.braviria.ryc.ui.station.StationMapActivity;
import com.braviria.ryc.ui.station.StationSearchActivity;
import com.braviria.ryc.utils.PermissionUtil;
import com.braviria.ryc.widget.MyNestedScrollView;
import com.braviria.ryc.widget.PointImageView;
import com.braviria.ryc.widget.XRecyclerView;

import app.crash.list.BaseListAdapter;
import app.net.ApiClient;
import app.net.ResponseObserver;
import app.ui.CenterDialog;
import app.util.AppPrefs;
import app.util.ConvertUtil;
import app.util.DensityUtils;
import app.util.MapUtils;
import app.util.ScreenUtils;
import app.util.StationItemBinder;
import app.util.StringUtils;
import app.util.ToastHelper;
import app.util.UiStyleUtil;

import banner.listener.BannerItemClickListener;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import com.bumptech.glide.Glide;

public class HomeFragment extends BaseFragment implements View.OnClickListener, XRecyclerView.OnRefreshListener {

    public View rootView;

    /**
     * Tabs inside the area popup; their selected flags mirror filterTab and are flipped together
     * by the two tab click handlers and by resetFilters.
     */
    public TextView distanceTab;
    public TextView areaTab;
    /**
     * 0 means the area popup is showing distanceFilters and 1 means it is showing areaFilters. The
     * popup's item click reads this to decide which list the tapped position indexes, and
     * regionButton reads it to reload the right list before showing.
     */
    public int filterTab = 0;
    /**
     * Both popups are created in initAreaPopup/initGunTypePopup and anchored under whichever
     * sticky holder currently contains the filter bar.
     */
    public PopupWindow gunTypePopup;
    public PopupWindow areaPopup;

    // 城市列表
    public List<Map<String, Object>> cityList = new ArrayList<>();
    /**
     * Holds the city the list is filtered by; checkCityChange and loadCityList read its trimmed
     * text as the "selected" city when comparing with the located one.
     */
    public TextView cityText;
    /**
     * Kept non-focusable in initHomeViews and cleared after every filter change or search result,
     * so it never holds typed text across a reload.
     */
    public EditText searchEdit;
    public LinearLayout headerLayout;

    // 城市列表未加载时，等加载完成后再比较定位城市
    public boolean cityCheckPending = false;

    public PointImageView messageIcon;
    /**
     * Set after the first onResume so location lookup and the permission prompt run once per
     * fragment instance, not on every return to the screen.
     */
    public boolean loaded;

    public Banner2 banner;
    /**
     * Adapter of the gun-type popup, bound to gunTypeFilters; loadInitialData repopulates it
     * through setItems.
     */
    public BaseListAdapter<Map<String, Object>> chargeTypeAdapter;

    public TextView gunTypeText;
    public TextView regionText;

    public XRecyclerView recyclerView;
    /**
     * Copied from the last successful station response and used to switch pull-up loading on or
     * off.
     */
    public boolean hasNextPage;
    /**
     * Renders stationItems; notified after each station response replaces or extends that list.
     */
    public XRecyclerView.XRecyclerViewAdapter stationAdapter;

    /**
     * Type 0 entries carry one station map from the response; a type 1 entry has no data and is
     * rendered as the empty layout.
     */
    public List<AdapterTypeBean> stationItems = new ArrayList<>();
    /**
     * regionDisposable holds the city-list call. requestDisposable is reassigned by loadBanners,
     * loadAreaFilters, loadShortcuts and loadAdvertisement, so it refers to whichever of them
     * started last.
     */
    public Disposable regionDisposable;
    public Disposable requestDisposable;

    /**
     * Shared by the banner's image list and by the click and page-scroll listeners, which index it
     * by banner position; loadBanners replaces its contents in place so the banner keeps the same
     * list object.
     */
    public List<Map<String, Object>> bannerItems = new ArrayList<>();


    public LinearLayout shortcutLayout;
    public TextView moneyButton;
    public TextView businessButton;
    public View memberButton;
    public View discountButton;
    public View newsButton;
    public ImageView adImage;
    /**
     * Fully qualified class name taken from the promo's "remark" field and loaded by reflection
     * when adImage is tapped; it stays empty until a promo with status 1 arrives.
     */
    public String adClassName = "";
    /**
     * City name from the most recent location fix; the city dialog's confirm button switches to
     * this value.
     */
    public String currentCity = "";
    /**
     * One dialog serves two purposes: the "switch city?" prompt and the location-permission tip.
     * Its confirm handler tells them apart by comparing dialogMessage's text with
     * locationPermissionTip.
     */
    public CenterDialog cityDialog;
    public TextView dialogMessage;

    public LinearLayout toolbarLayout;
    /**
     * True while the current banner colour is #ffffff. The scroll listener then leaves the toolbar
     * background as the page listener set it instead of toggling it by alpha.
     */
    public boolean whiteToolbar;


    /**
     * Offers "go to settings" when location permission is missing; locate dismisses it again once
     * permission is present.
     */
    public CenterDialog permissionDialog;
    public Disposable messageDisposable;

    /**
     * Each filter entry is a map with "id", "name" and "status"; status true marks the chosen row.
     * Every item click clears status in all three lists first, so at most one filter across both
     * popups is marked at a time.
     */
    public List<Map<String, Object>> distanceFilters = new ArrayList<>();
    public List<Map<String, Object>> areaFilters = new ArrayList<>();
    public List<Map<String, Object>> gunTypeFilters = new ArrayList<>();
    /**
     * Single adapter shared by both tabs of the area popup; setItems swaps between distanceFilters
     * and areaFilters.
     */
    public BaseListAdapter<Map<String, Object>> areaAdapter;
    /**
     * Filled from the search-result event only; nothing shown here reads them back.
     */
    public String searchProvince = "";
    public String searchCity = "";
    /**
     * null means no filter. 1 is a distance filter whose filterValue is the km integer, 2 is a
     * district filter whose value is the district name, and 3 is a gun filter whose value is 0 for
     * DC or 1 for AC. Example: choosing "3km" gives filterId 1 and filterValue 3.
     */
    public Integer filterId;
    public Object filterValue;
    /**
     * Points at the cityList entry whose status is true. loadCityList re-marks it by name after a
     * reload, since the reload builds fresh map objects.
     */
    public Map<String, Object> selectedCity;
    /**
     * The filter bar stickyBar lives in exactly one of the two holders: stickyHolderTwo while
     * scrolled down the page, stickyHolderOne once the page has scrolled far enough to pin it.
     */
    public LinearLayout stickyHolderOne;
    public LinearLayout stickyBar;
    public LinearLayout stickyHolderTwo;

    /**
     * Returns the holder that currently has the filter bar. If stickyHolderTwo is empty, the bar
     * must be in stickyHolderOne, so popups always drop down directly beneath the visible bar.
     */
    public final View getFilterAnchor() {
        return stickyHolderTwo.getChildCount() == 0 ? stickyHolderOne : stickyHolderTwo;
    }


    /**
     * Builds one shortcut cell: the icon sits above the label, and a weight of 1 with zero width
     * lets all cells in shortcutLayout split the row equally. The click reads the item's "code".
     * For integral, recharge and coupon, the user is sent to login when App.getToken() is empty.
     * news is forwarded over EventBus, cooperation needs no login, and any other code does
     * nothing.
     */
    public final TextView createShortcutView(Map<String, Object> item, int iconResId) {
        TextView itemView = new TextView(getContext());
        itemView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        itemView.setGravity(Gravity.CENTER);
        itemView.setTextSize(12);
        itemView.setTextColor(App.getContext().getResources().getColor(R.color.secondary_text_color));
        itemView.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 8));

        Drawable drawable = App.getContext().getResources().getDrawable(iconResId);
        // setCompoundDrawables uses the drawable's own bounds, so without setBounds the icon would
        // be drawn at zero size; its minimum size is used as the natural size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        itemView.setCompoundDrawables(null, drawable, null, null);
        itemView.setText(ConvertUtil.toStringSafe(item.get("name")));

        itemView.setOnClickListener(view -> {
            String code = ConvertUtil.toStringSafe(item.get("code"));
            Intent intent;
            switch (code) {
                case "integral":
                    intent = StringUtils.isEmpty(App.getToken())
                            ? new Intent(activity, LoginActivity.class).putExtra("isFirstLogin", false)
                            : new Intent(activity, MemberMainActivity.class);
                    startActivity(intent);
                    break;
                case "recharge":
                    intent = StringUtils.isEmpty(App.getToken())
                            ? new Intent(activity, LoginActivity.class).putExtra("isFirstLogin", false)
                            : new Intent(activity, MoneyActivity.class);
                    startActivity(intent);
                    break;
                case "coupon":
                    intent = StringUtils.isEmpty(App.getToken())
                            ? new Intent(activity, LoginActivity.class).putExtra("isFirstLogin", false)
                            : new Intent(activity, MyDiscountActivity.class);
                    startActivity(intent);
                    break;
                case "news":
                    // 通过eventbus跳转到资讯
                    EventBus.getDefault().post(new RefreshMessageEvent("goToNewsActivity"));
                    break;
                case "cooperation":
                    startActivity(new Intent(activity, BusinessActivity.class));
                    break;
            }
        });

        return itemView;
    }

    /**
     * 当前页大小
     */
    public int pageSize = 10;

    /**
     * 当前页码
     */
    public int pageNum = 1;

    /**
     * 加载充电站列表
     *
     * @param refresh 为true时重置分页参数并清空已有列表
     */
    public final void loadStations(boolean refresh) {
        // A refresh restarts at page 1 and raises pageSize to 1000, so one refresh asks for up to
        // 1000 stations at once. Calls without refresh keep the pageNum advanced by earlier
        // successes.
        if (refresh) {
            pageSize = 1000;
            pageNum = 1;
        }
        disposeRequest();
        // A search point of 0 means "none", so the request falls back to App's stored location. A
        // search-result event sets the point; district and gun-type choices reset it to 0, while
        // distance choices leave it in place.
        disposable = ApiClient.createAuthApi("https://app.chargeservice.example").getParkList(
                pageSize, pageNum,
                App.getCity(),
                searchLongitude == 0 ? App.getLocation().getLongitude() : searchLongitude,
                searchLatitude == 0 ? App.getLocation().getLatitude() : searchLatitude,
                filterId, filterValue)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(null) {
                    // On a server-reported error, the list keeps its current rows because clearing
                    // only happens in onSuccess.
                    @Override
                    public void showError(Map<String, Object> response) {
                        // stopRefresh is called on the error, success and throwable paths, so the
                        // pull indicator always stops.
                        recyclerView.stopRefresh();
                        super.showError(response);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        recyclerView.stopRefresh();
                        // A missing "result" becomes an empty map, which yields hasNextPage false
                        // and an empty record list, so the screen shows the empty-data row.
                        Map<String, Object> pageInfo = ConvertUtil.firstNonEmpty(response.get("result"), new HashMap<>());
                        hasNextPage = ConvertUtil.toBoolean(pageInfo.get("hasNextPage"));
                        if (hasNextPage) {
                            recyclerView.setPullLoadEnable(true); // 开启上拉加载
                        } else {
                            recyclerView.setPullLoadEnable(false); // 关闭上拉加载
                        }
                        // pageNum advances after every success, including refreshes: a refresh
                        // requests page 1 and leaves pageNum at 2 for the next load.
                        pageNum += 1;
                        List<Map<String, Object>> records = ConvertUtil.firstNonEmpty(pageInfo.get("list"), new ArrayList<>());
                        // 刷新时清空已有列表
                        if (refresh) {
                            stationItems.clear();
                        }
                        // Records are wrapped in type 0 rows in response order and appended after
                        // any rows kept from earlier pages.
                        for (int i = 0; i < records.size(); i++) {
                            AdapterTypeBean adapterTypeBean = new AdapterTypeBean();
                            adapterTypeBean.setType(0); // 0: 数据类型
                            adapterTypeBean.setData(records.get(i));
                            stationItems.add(adapterTypeBean);
                        }
                        // An empty page adds a type 1 placeholder and shows a toast. For example,
                        // a district with no stations leaves stationItems as the single
                        // placeholder, which bindItem draws as the empty view while hiding
                        // testPlace.
                        if (records.size() == 0) {
                            showToast("该区域没有充电站", Toast.LENGTH_SHORT);
                            AdapterTypeBean adapterTypeBean = new AdapterTypeBean();
                            adapterTypeBean.setType(1); // 1: 无数据类型
                            stationItems.add(adapterTypeBean);
                        }
                        stationAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        recyclerView.stopRefresh();
                    }
                });
    }

    /**
     * cityName1 is the displayed city and cityName2 the located one. The result is true only when
     * the city list is loaded, cityName2 appears in it exactly, and the names still differ after
     * one trailing 市 is stripped from each. Example: "广州" vs "广州市" both become "广州" and return
     * false.
     */
    public final boolean isCityMismatch(String cityName1, String cityName2) {
        // Before the city list arrives no comparison is possible. The pending flag makes
        // loadCityList repeat the check when its response lands.
        if (cityList.size() == 0) {
            cityCheckPending = true;
            return false;
        }
        boolean missing = true;
        for (Map<String, Object> city : cityList) {
            if (cityName2.equals(city.get("name"))) {
                missing = false;
                break;
            }
        }
        // A located city the server does not offer never triggers the switch prompt, because
        // switching to it would select nothing in cityList.
        if (missing) return false;
        if (cityName1.endsWith("市")) {
            cityName1 = cityName1.substring(0, cityName1.length() - 1);
        }
        if (cityName2.endsWith("市")) {
            cityName2 = cityName2.substring(0, cityName2.length() - 1);
        }
        return !cityName1.equals(cityName2);
    }

    /**
     * Without location permission, this shows permissionDialog once per app run (tracked by
     * App.permissionTipShown) and loads stations from the stored location. With permission, it
     * takes one AMap fix or the device's last location plus reverse geocoding. Both of those paths
     * continue through checkCityChange, which loads stations.
     */
    public final void locate() {
        if (PermissionUtil.hasLocationPermission(getContext()) == false) {
            if (App.permissionTipShown == false) {
                permissionDialog.show();
                App.permissionTipShown = true;
            }
            loadStations(true);
            return;
        }
        // Permission is present at this point, so any earlier "go to settings" prompt is closed.
        permissionDialog.dismiss();
        // 使用高德地图
        if (App.mapType == 1) {
            final AMapLocationClient locationClient;
            try {
                // The AMap client constructor can throw; the fallback still loads stations, using
                // the previously stored location.
                locationClient = new AMapLocationClient(activity);
            } catch (Exception e) {
                e.printStackTrace();
                loadStations(true);
                return;
            }
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // The client is stopped and destroyed inside its first callback, so each
                    // locate call makes one request and leaves no running client behind.
                    locationClient.stopLocation();
                    locationClient.onDestroy();
                    // AMap reports success with error code 0. Any other code keeps the old
                    // location and city and simply reloads stations.
                    if (aMapLocation.getErrorCode() != 0) {
                        loadStations(true);
                        return;
                    }
                    currentCity = aMapLocation.getCity();
                    // The new coordinates are stored before checkCityChange because that method's
                    // loadStations(true) reads App.getLocation() for the request.
                    App.setLocation(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    checkCityChange(currentCity);
                }
            });
            AMapLocationClientOption option = new AMapLocationClientOption();
            // Asks for a single fix and for the latest one available, which is why the listener
            // can tear the client down after its first result.
            option.setOnceLocation(true);
            option.setOnceLocationLatest(true);
            locationClient.setLocationOption(option);
            locationClient.startLocation();
        } else { // 使用设备定位
            // A null device location leaves App's stored coordinates unchanged, so reverse
            // geocoding then resolves the city of the previous location.
            if (MapUtils.getDeviceLocation(getContext()) != null) {
                Location location = MapUtils.getDeviceLocation(getContext());
                if (location != null)
                    App.setLocation(location.getLatitude(), location.getLongitude());
            }
            MapUtils.reverseGeocodeCity(new LatLng(App.getLocation().getLatitude(), App.getLocation().getLongitude()), city -> {
                currentCity = city;
                checkCityChange(currentCity);
            });
        }
    }

    /**
     * Shows the switch prompt when the located city is non-empty and differs from the displayed
     * one. Stations are reloaded either way, with the current selection, and confirming the prompt
     * later reloads them again for the new city. Example: displayed "A", located "B" gives the
     * message "…当前定位城市为B，是否由A切换到B？".
     */
    public final void checkCityChange(String currentCity) {
        String selectedCity = cityText.getText().toString().trim();
        if (StringUtils.isEmpty(currentCity) == false && isCityMismatch(selectedCity, currentCity)) {
            String message = "检测到当前定位城市为" + currentCity + "，是否由" + selectedCity + "切换到" + currentCity + "？";
            dialogMessage.setText(message);
            cityDialog.show();
        }
        loadStations(true);
    }

    /**
     * The badge is refreshed only when both a stored user name and password exist; otherwise the
     * previous badge state stays.
     */
    public final void checkLoginThenLoadMessages() {
        String userName = App.getUserName();
        String password = App.getPassword();
        if (StringUtils.isEmpty(userName) == false && StringUtils.isEmpty(password) == false) {
            loadUnreadMessageCount();
        }
    }

    /**
     * Returns silently without location permission. With permission, it routes from App's stored
     * location to the station through MapUtils.
     */
    public final void navigateToStation(String stationName, double stationLatitude, double stationLongitude) {
        if (PermissionUtil.hasLocationPermission(getContext()) == false) return;
        MapUtils.navigate(getContext(),
                App.getLocation().getLatitude(), App.getLocation().getLongitude(),
                stationLatitude, stationLongitude, stationName);
    }

    /**
     * Requests fine and coarse location together; locate runs only when every requested permission
     * was granted, and a denial goes to the shared denial handler.
     */
    public final void requestLocationPermission() {
        XXPermissions requester = XXPermissions.with(getActivity());
        requester.permission(Manifest.permission.ACCESS_FINE_LOCATION);
        requester.permission(Manifest.permission.ACCESS_COARSE_LOCATION);
        requester.request(new OnPermissionCallback() {
            @Override
            public void onDenied(List<String> list, boolean checked) {
                PermissionUtil.handlePermissionDenied(getActivity());
            }

            @Override
            public void onGranted(List<String> list, boolean all) {
                if (all) {
                    locate();
                }
            }
        });
    }

    /**
     * Restores the filter labels and the distance tab and drops the active filter. Status flags in
     * the lists and the search point are left as they are.
     */
    public final void resetFilters() {
        regionText.setText("全市");
        gunTypeText.setText("所有枪");
        filterId = null;
        filterValue = null;
        distanceTab.setSelected(true);
        areaTab.setSelected(false);
        filterTab = 0;
    }

    /**
     * Keeps the server's order but adds only entries whose code is one of the five known ones,
     * pairing each with the icon at the same index. Example: codes [news, other, integral] produce
     * two cells, news then integral, with the news and members icons. The row is hidden only when
     * the server list is empty.
     */
    public final void updateShortcuts(List<Map<String, Object>> shortcuts) {
        shortcutLayout.setVisibility(shortcuts.size() > 0 ? View.VISIBLE : View.GONE);
        // iconResIds and codes are parallel arrays; changing one requires the same change at the
        // same index in the other.
        int[] iconResIds = {
                R.mipmap.home_nav_members, R.mipmap.home_nav_my_balance,
                R.mipmap.home_nav_coupons, R.mipmap.home_nav_news,
                R.mipmap.home_nav_business
        };
        String[] codes = {"integral", "recharge", "coupon", "news", "cooperation"};
        // Old cells are removed first so repeated calls rebuild the row instead of appending
        // duplicates.
        shortcutLayout.removeAllViews();
        for (int i = 0; i < shortcuts.size(); i++) {
            for (int j = 0; j < codes.length; j++) {
                // 如果是快捷按钮的其中之一，按照顺序进行添加
                if (codes[j].equals(shortcuts.get(i).get("code"))) {
                    TextView shortcutView = createShortcutView(shortcuts.get(i), iconResIds[j]);
                    shortcutLayout.addView(shortcutView);
                    break;
                }
            }
        }
    }


    /**
     * Cancels an unfinished unread-count request so a late result cannot update the badge after a
     * newer request or after the view is gone.
     */
    public void disposeMessageRequest() {
        if (messageDisposable != null && messageDisposable.isDisposed() == false)
            messageDisposable.dispose();
    }

    /**
     * Cancels the city-list call and whichever content call requestDisposable holds last.
     */
    public void disposeRequests() {
        if (regionDisposable != null && regionDisposable.isDisposed() == false)
            regionDisposable.dispose();
        if (requestDisposable != null && requestDisposable.isDisposed() == false)
            requestDisposable.dispose();
    }


    /**
     * Moves the filter bar into the lower holder. The child-count check makes repeated scroll
     * callbacks a no-op once it is there, and the bar is detached from its current parent first
     * because a view can have only one parent.
     */
    public final void attachStickyBarSecond() {
        if (stickyHolderTwo.getChildCount() == 0) {
            if (stickyBar.getParent() != null) {
                ((ViewGroup) stickyBar.getParent()).removeView(stickyBar);
            }
            stickyHolderTwo.addView(stickyBar);
        }
    }

    /**
     * Same move as attachStickyBarSecond but into the pinned top holder; called while
     * stickyHolderTwo has scrolled near the top of the screen.
     */
    public final void attachStickyBarFirst() {
        if (stickyHolderOne.getChildCount() == 0) {
            if (stickyBar.getParent() != null) {
                ((ViewGroup) stickyBar.getParent()).removeView(stickyBar);
            }
            stickyHolderOne.addView(stickyBar);
        }
    }

    /**
     * Replaces bannerItems with the server list (empty when "result" is missing) and pushes it to
     * the banner. Network errors are swallowed, leaving the previous banners in place.
     */
    public final void loadBanners() {
        requestDisposable = ApiClient.createAuthApi("https://app.chargeservice.example").getAdvertisements()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        List<Map<String, Object>> resultList = ConvertUtil.firstNonEmpty(response.get("result"), new ArrayList<>());
                        bannerItems.clear();
                        bannerItems.addAll(resultList);
                        if (banner != null)
                            banner.update(bannerItems);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * The server returns plain city names, which are wrapped into maps with a false status. One
     * entry is then marked: the first city when none is selected and App has no city, the entry
     * named like App's city, or the entry matching the previously selected name. After that, a
     * city comparison postponed by isCityMismatch is carried out.
     */
    public final void loadCityList() {
        regionDisposable = ApiClient.createAuthApi("https://app.chargeservice.example").getCityList()
                .subscribeOn(Schedulers.io())//在后台线程执行
                .observeOn(AndroidSchedulers.mainThread()) //在主线程处理返回结果
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        List<String> cities = ConvertUtil.firstNonEmpty(response.get("result"), new ArrayList<>());
                        cityList.clear();
                        for (int i = 0; i < cities.size(); i++) {
                            Map<String, Object> map = new HashMap<>();
                            map.put("name", cities.get(i));
                            map.put("status", false);
                            cityList.add(map);
                        }
                        if (cityList.size() > 0) {
                            if (selectedCity == null) {
                                if (StringUtils.isEmpty(App.getCity())) {
                                    selectedCity = cityList.get(0);
                                    cityList.get(0).put("status", true);
                                } else {
                                    for (Map<String, Object> cityItem : cityList) {
                                        if (App.getCity().equals(cityItem.get("name"))) {
                                            selectedCity = cityItem;
                                            cityItem.put("status", true);
                                        }
                                    }
                                }
                            } else {
                                for (Map<String, Object> cityItem : cityList) {
                                    if (ConvertUtil.toStringSafe(selectedCity.get("name")).equals(cityItem.get("name"))) {
                                        cityItem.put("status", true);
                                    }
                                }
                            }
                        }
                        // The local selectedCity below is the displayed text and shadows the field
                        // of the same name; it is only used for the comparison and the prompt
                        // text.
                        if (cityCheckPending) {
                            String selectedCity = cityText.getText().toString().trim();
                            if (StringUtils.isEmpty(currentCity) == false) {
                                if (isCityMismatch(selectedCity, currentCity)) {
                                    String message = "检测到当前定位城市为" + currentCity + "，是否由" + selectedCity + "切换到" + currentCity + "？";
                                    dialogMessage.setText(message);
                                    cityDialog.show();
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * The "全市" entry with id 0 is added synchronously, so the district tab shows only that row
     * until the request returns. Districts are then appended with ids 1..n in server order. The id
     * is only a position marker: the popup sends the district name as filterValue. Example:
     * ["X区","Y区"] get ids 1 and 2.
     */
    public final void loadAreaFilters() {
        areaFilters.clear();
        Map<String, Object> allArea = new HashMap<>();
        allArea.put("id", 0);
        allArea.put("name", "全市");
        allArea.put("status", false);
        areaFilters.add(allArea);
        requestDisposable = ApiClient.createAuthApi("https://app.chargeservice.example").getDistrictList(App.getCity())
                .subscribeOn(Schedulers.io())//在后台线程执行
                .observeOn(AndroidSchedulers.mainThread()) //在主线程处理返回结果
                .subscribe(new ResponseObserver<Map<String, Object>>(null) {
                    @Override
                    public void showError(Map<String, Object> response) {
                        super.showError(response);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        List<String> resultList = ConvertUtil.firstNonEmpty(response.get("result"), new ArrayList<>());
                        for (int i = 0; i < resultList.size(); i++) {
                            Map<String, Object> filterItem = new HashMap<>();
                            filterItem.put("id", i + 1);
                            filterItem.put("name", resultList.get(i));
                            filterItem.put("status", false);
                            areaFilters.add(filterItem);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Rebuilds the shortcut row from the server list; a missing "result" hides the row.
     */
    public final void loadShortcuts() { // 获取首页导航
        requestDisposable = ApiClient.createAuthApi("https://app.chargeservice.example").getQuickLinks()
                .subscribeOn(Schedulers.io())//在后台线程执行
                .observeOn(AndroidSchedulers.mainThread()) //在主线程处理返回结果
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        List<Map<String, Object>> resultList = ConvertUtil.firstNonEmpty(response.get("result"), new ArrayList<>());
                        updateShortcuts(resultList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Shows the promo image only when the returned status is 1 and hides it for any other status,
     * including a missing result. The "remark" field supplies the class opened when the image is
     * tapped.
     */
    public final void loadAdvertisement() { // 首页广告
        requestDisposable = ApiClient.createAuthApi("https://app.chargeservice.example").getIconInfo(3)
                .subscribeOn(Schedulers.io())//在后台线程执行
                .observeOn(AndroidSchedulers.mainThread()) //在主线程处理返回结果
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(response.get("result"), new HashMap<>());
                        int status = ConvertUtil.toInteger(result.get("status"));
                        if (status == 1) {
                            adImage.setVisibility(View.VISIBLE);
                            adClassName = ConvertUtil.toStringSafe(result.get("remark"));
                            String adTitle = ConvertUtil.toStringSafe(result.get("title"));
                            String adURL = ConvertUtil.toStringSafe(result.get("url"));
                            String adImageURL = ConvertUtil.toStringSafe(result.get("bigImgUrl"));
                            // Corners are rounded by 10dp on all four sides, both for animated and
                            // static images.
                            RoundCornersTransformation transformation = new RoundCornersTransformation(getContext(), DensityUtils.dp2px(getContext(), 10), RoundCornersTransformation.CornerType.ALL);

                            // The extension check is case-insensitive, so ".GIF" also loads as an
                            // animated GIF; every other URL loads as a static image.
                            if (adImageURL.toLowerCase().endsWith(".gif")) {
                                Glide.with(getContext()).asGif().load(adImageURL)
                                        .placeholder(R.mipmap.placeholder_image)
                                        .error(R.mipmap.placeholder_image)
                                        .transform(transformation)
                                        .into(adImage);
                            } else {
                                Glide.with(getContext()).load(adImageURL)
                                        .placeholder(R.mipmap.placeholder_image)
                                        .error(R.mipmap.placeholder_image)
                                        .transform(transformation)
                                        .into(adImage);
                            }

                        } else {
                            adImage.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Registers for EventBus first so city and search events are received while the view exists;
     * the registration is undone in onDestroyView. Dialogs and popups are built before the home
     * views and before loadInitialData, because loadInitialData calls setItems on the popup
     * adapters and the responses write into views from initHomeViews.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        initCityDialog();
        initPermissionDialog();
        initAreaPopup(rootView); // 区域：距离/商圈
        initGunTypePopup(rootView);// 枪：交/直/全
        initHomeViews(rootView);
        loadInitialData();
        return rootView;
    }

    /**
     * Cancels earlier content calls, starts the city, banner, shortcut and promo requests, and
     * rebuilds the three filter lists. Distance ids double as kilometre values, with 0 meaning no
     * limit. Gun ids 0, 1 and 2 are translated into filterId/filterValue by the gun popup's click
     * handler.
     */
    public final void loadInitialData() {
        disposeRequests();
        loadCityList(); // 城市
        loadBanners(); //  banner图
        loadShortcuts(); // 首页导航按钮
        loadAdvertisement(); // 首页广告
        distanceFilters.clear();
        Map<String, Object> noLimitFilter = new HashMap<>();
        noLimitFilter.put("id", 0);
        noLimitFilter.put("name", "全市");
        noLimitFilter.put("status", false);
        distanceFilters.add(noLimitFilter);
        Map<String, Object> distance1km = new HashMap<>();
        distance1km.put("id", 1);
        distance1km.put("name", "1km");
        distance1km.put("status", false);
        distanceFilters.add(distance1km);
        Map<String, Object> distance3km = new HashMap<>();
        distance3km.put("id", 3);
        distance3km.put("name", "3km");
        distance3km.put("status", false);
        distanceFilters.add(distance3km);
        Map<String, Object> distance5km = new HashMap<>();
        distance5km.put("id", 5);
        distance5km.put("name", "5km");
        distance5km.put("status", false);
        distanceFilters.add(distance5km);
        Map<String, Object> distance10km = new HashMap<>();
        distance10km.put("id", 10);
        distance10km.put("name", "10km");
        distance10km.put("status", false);
        distanceFilters.add(distance10km);
        Map<String, Object> distance20km = new HashMap<>();
        distance20km.put("id", 20);
        distance20km.put("name", "20km");
        distance20km.put("status", false);
        distanceFilters.add(distance20km);
        // The area popup opens on the distance tab (filterTab 0), so its adapter starts with the
        // distance list.
        areaAdapter.setItems(distanceFilters);
        loadAreaFilters();
        gunTypeFilters.clear();
        Map<String, Object> defaultFilter = new HashMap<>();
        defaultFilter.put("id", 0);
        defaultFilter.put("name", "所有枪");
        defaultFilter.put("status", false);
        gunTypeFilters.add(defaultFilter);
        Map<String, Object> filter1 = new HashMap<>();
        filter1.put("id", 1);
        filter1.put("name", "直流枪");
        filter1.put("status", false);
        gunTypeFilters.add(filter1);
        Map<String, Object> filter2 = new HashMap<>();
        filter2.put("id", 2);
        filter2.put("name", "交流枪");
        filter2.put("status", false);
        gunTypeFilters.add(filter2);
        chargeTypeAdapter.setItems(gunTypeFilters);
    }

    /**
     * Replaces any running unread-count request. The badge point is shown only for a count above
     * 0, and a missing or unparseable count is treated by toInteger.
     */
    public final void loadUnreadMessageCount() {
        disposeMessageRequest();
        messageDisposable = ApiClient.createAuthApi("https://app.chargeservice.example").getUnreadMessageCount()
                .subscribeOn(Schedulers.io()) //子线程获取信息
                .observeOn(AndroidSchedulers.mainThread()) //主线程更新ui
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        // 设置消息未读提示
                        int unreadCount = ConvertUtil.toInteger(response.get("result"));
                        messageIcon.setHaveMesage(unreadCount > 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Unregisters from EventBus and cancels every tracked request before the view is torn down, so
     * no late callback touches destroyed views.
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        disposeRequests();
        disposeMessageRequest();
        super.onDestroyView();
    }

    // 地图
    public double searchLongitude;
    /**
     * With searchLongitude, this holds the point chosen on the search screen. 0 means none, and
     * loadStations then uses App's stored location.
     */
    public double searchLatitude;

    /**
     * Handles two underscore-separated event names. "CitySelectActivity_<city>" marks the city
     * and, if it differs from the displayed one, switches to it and reloads districts and
     * stations. "StationSearchActivity_<lng>_<lat>_<province>_<city>_<value>" stores the search
     * point and value and clears every filter; it does not reload stations by itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent event) {
        if (event.getRefreshName().startsWith("CitySelectActivity")) {
            // Only the part after the first underscore is used, so a city name containing an
            // underscore would be cut at that underscore.
            String newCity = event.getRefreshName().split("_")[1];
            for (Map<String, Object> cityItem : cityList) {
                cityItem.put("status", false);
                if (ConvertUtil.toStringSafe(cityItem.get("name")).equals(newCity)) {
                    cityItem.put("status", true);
                    selectedCity = cityItem;
                }
            }
            // 设置默认的区域
            if (newCity.equals(cityText.getText().toString()) == false) {
                App.setCity(newCity);
                loadAreaFilters();
                cityText.setText(newCity);
                cityDialog.dismiss();
                resetFilters();
                loadStations(true);
            }
        } else if (event.getRefreshName().startsWith("StationSearchActivity_")) {
            String[] eventValues = event.getRefreshName().split("_");
            // An unparseable coordinate becomes 0, which loadStations treats as "no search point".
            // Example: "StationSearchActivity_113.3_23.1_P_C_v" gives lng 113.3, lat 23.1 and
            // filterValue "v".
            searchLongitude = ConvertUtil.toDoubleOrDefault(eventValues[1], 0d);
            searchLatitude = ConvertUtil.toDoubleOrDefault(eventValues[2], 0d);
            searchProvince = eventValues[3].trim();
            searchCity = eventValues[4].trim();
            filterValue = eventValues[5].trim();
            for (Map<String, Object> filterItem : distanceFilters) {
                filterItem.put("status", false);
            }
            for (Map<String, Object> filterItem : areaFilters) {
                filterItem.put("status", false);
            }
            for (Map<String, Object> filterItem : gunTypeFilters) {
                filterItem.put("status", false);
            }
            // filterId stays null while filterValue carries the search value, so the station
            // request is sent with no filter type but with that value.
            filterId = null;
            regionText.setText("全市");
            gunTypeText.setText("所有枪");
            searchEdit.setText("");
        }
    }

    @Override
    public void onRefresh() {
        if (isAdded() && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            loadStations(true);
        }
    }


    /**
     * Runs the startup location step only once. Without permission, the shared city dialog shows
     * locationPermissionTip, but only while the persisted home-location-dialog preference is still
     * true; the preference is then cleared, so that tip appears once per install.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 定位
        if (loaded == false && isAdded()) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locate();
            } else {
                // The tip text is written even when the dialog stays hidden, because the dialog's
                // confirm handler decides what to do by comparing this text.
                dialogMessage.setText(locationPermissionTip);
                if (AppPrefs.isHomeLocationDialog(getContext()) == true) {
                    cityDialog.show();
                    AppPrefs.setHomeLocationDialog(getContext(), false);
                }
                loadStations(true);
            }
            loaded = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen refreshes the unread badge for logged-in
        // users.
        checkLoginThenLoadMessages();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * After returning with request code 1025, locate runs if fine location is now granted; in
     * every other case the toast is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1025
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locate();
        } else {
            ToastHelper.showToast("没有在权限设置页授予权限");
        }
    }

    @Override
    public void onClick(View v) {
        searchEdit.clearFocus();
        switch (v.getId()) {
            case R.id.myLocationButton:
            case R.id.mapIcon: // 地图模式
                Intent mapIntent = new Intent(activity, StationMapActivity.class);
                mapIntent.putExtra("longitude", App.getLocation().getLongitude());
                mapIntent.putExtra("latitude", App.getLocation().getLatitude());
                startActivity(mapIntent);
                break;
            case R.id.memberButton: // 会员
                Intent memberIntent = StringUtils.isEmpty(App.getToken())
                        ? new Intent(activity, LoginActivity.class).putExtra("isFirstLogin", false)
                        : new Intent(activity, MemberMainActivity.class);
                startActivity(memberIntent);
                break;
            case R.id.myCarButton:
                if (StringUtils.isEmpty(App.getToken())) {
                    startActivity(new Intent(activity, LoginActivity.class).putExtra("isFirstLogin", false));
                } else {
                    startActivity(new Intent(activity, MyCarActivity.class));
                }
                break;
            case R.id.discountButton:
                Intent discountIntent = StringUtils.isEmpty(App.getToken())
                        ? new Intent(activity, LoginActivity.class).putExtra("isFirstLogin", false)
                        : new Intent(activity, MyDiscountActivity.class);
                startActivity(discountIntent);
                break;
            case R.id.moneyButton:
                if (StringUtils.isEmpty(App.getToken())) {
                    startActivity(new Intent(activity, LoginActivity.class).putExtra("isFirstLogin", false));
                } else {
                    startActivity(new Intent(activity, MoneyActivity.class));
                }
                break;
            case R.id.businessButton:
                startActivity(new Intent(activity, BusinessActivity.class));
                break;
            case R.id.newsButton:
                EventBus.getDefault().post(new RefreshMessageEvent("goToNewsActivity"));
                break;
            case R.id.messageIcon:
                if (StringUtils.isEmpty(App.getToken())) {
                    startActivity(new Intent(activity, LoginActivity.class).putExtra("isFirstLogin", false));
                    return;
                }
                startActivity(new Intent(activity, SmsListActivity.class));
                break;
            case R.id.searchButton:
                startActivity(new Intent(activity, StationSearchActivity.class));
                break;
            case R.id.cityButton:
                Intent intent = new Intent(activity, CitySelectActivity.class);
                String data = new Gson().toJson(cityList);
                intent.putExtra("data", data);
                startActivity(intent);
                break;
            // The popup list is set from filterTab each time it opens, so it matches the tab last
            // chosen.
            case R.id.regionButton:
                areaPopup.showAsDropDown(getFilterAnchor(), 0, 0);
                if (filterTab == 0) {
                    areaAdapter.setItems(distanceFilters);
                } else if (filterTab == 1) {
                    areaAdapter.setItems(areaFilters);
                }
                break;
            case R.id.gunTypeButton:
                gunTypePopup.showAsDropDown(getFilterAnchor(), 0, 0);
                break;
            case R.id.collectionButton: // 我的收藏
                Intent collectionIntent = StringUtils.isEmpty(App.getToken())
                        ? new Intent(activity, LoginActivity.class).putExtra("isFirstLogin", false)
                        : new Intent(activity, MyCollectionActivity.class);
                startActivity(collectionIntent);
                break;
            case R.id.adImage: // 首页广告按钮
                // The promo target is resolved by name through the class loader at tap time. An
                // unknown or empty name only prints the stack trace and opens nothing.
                try {
                    Class clazz = BaseActivity.class.getClassLoader().loadClass(adClassName);
                    Intent intentAd = new Intent(activity, clazz);
                    startActivity(intentAd);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    /**
     * The confirm button branches on the message text. The permission tip requests location
     * permission. A switch prompt marks currentCity in cityList, shows it, stores it in App, and
     * reloads districts and stations. Both branches, and cancel, close the dialog.
     */
    public final void initCityDialog() {
        View dialogContainer = LayoutInflater.from(activity).inflate(R.layout.message_dialog, null);
        dialogMessage = dialogContainer.findViewById(R.id.dialogMessage);
        TextView confirmButton = dialogContainer.findViewById(R.id.confirmButton);
        TextView cancelButton = dialogContainer.findViewById(R.id.cancelButton);
        dialogMessage.setText("");
        confirmButton.setText("确定");
        cancelButton.setText("取消");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogMessage.getText().equals(locationPermissionTip)) {
                    requestLocationPermission();
                } else {
                    for (Map<String, Object> cityItem : cityList) {
                        cityItem.put("status", false);
                        if (currentCity.equals(cityItem.get("name"))) {
                            cityItem.put("status", true);
                            selectedCity = cityItem;
                        }
                    }
                    cityText.setText(currentCity);
                    App.setCity(currentCity);
                    loadAreaFilters();
                    loadStations(true);
                }
                cityDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cityDialog.dismiss();
            }
        });
        cityDialog = new CenterDialog(activity, dialogContainer, false, false);
    }

    /**
     * The view with id confirmButton acts as the cancel action here, and the one with id
     * settingButton opens the app's system settings page.
     */
    public final void initPermissionDialog() {
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.title_message_dialog, null);
        TextView titleText = dialogView.findViewById(R.id.dialogTitle);
        TextView contentText = dialogView.findViewById(R.id.dialogMessage);
        TextView cancelText = dialogView.findViewById(R.id.confirmButton);
        TextView confirmText = dialogView.findViewById(R.id.settingButton);
        titleText.setText("提醒");
        contentText.setText(getString(R.string.locationPermissionTip));
        cancelText.setText("取消");
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        });
        confirmText.setText("去设置");
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtil.openAppSettings(getContext());
            }
        });
        permissionDialog = new CenterDialog(getContext(), dialogView, true, true);
    }


    /**
     * Doubles as a marker: the city dialog's confirm handler requests permission only when the
     * dialog text equals this exact string.
     */
    public String locationPermissionTip = "需要确定您所在的城市以便为您推荐位置城市的相关信息，请您授位置权限";

    public final void initAreaPopup(View currentView) {
        // 初始化控件
        regionText = currentView.findViewById(R.id.regionButton);
        // The region label also opens the area popup through onClick's regionButton case.
        regionText.setOnClickListener(this);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.station_filter_list_popup, null, false);
        ListView districtList = view.findViewById(R.id.listView);
        distanceTab = view.findViewById(R.id.tab1);
        areaTab = view.findViewById(R.id.tab2);
        distanceTab.setSelected(true);
        distanceTab.setOnClickListener(v -> {
            v.setSelected(true);
            areaTab.setSelected(false);
            areaAdapter.setItems(distanceFilters);
            filterTab = 0;
        });
        areaTab.setOnClickListener(v -> {
            v.setSelected(true);
            distanceTab.setSelected(false);
            areaAdapter.setItems(areaFilters);
            filterTab = 1;
        });
        // 距离/地区列表
        areaAdapter = new BaseListAdapter<Map<String, Object>>(distanceFilters, getActivity(), R.layout.station_filter_item) {
            @Override
            public void bindView(ViewHolder holder, Map<String, Object> dataItem) {
                View view = holder.findView(R.id.container);
                ImageView checkImage = holder.findImageView(R.id.checkbox);
                TextView titleText = holder.findTextView(R.id.titleView);
                titleText.setText(ConvertUtil.toStringSafe(dataItem.get("name")));
                boolean status = ConvertUtil.toBoolean(dataItem.get("status"));
                // A row shows as checked only when its status is true and a filter is active.
                // Choosing "全市" nulls filterId, so that row never shows a check mark.
                if (status && filterId != null) {
                    view.setSelected(true);
                    titleText.setSelected(true);
                    checkImage.setVisibility(View.VISIBLE);
                } else {
                    view.setSelected(false);
                    titleText.setSelected(false);
                    checkImage.setVisibility(View.INVISIBLE);
                }
            }
        };
        districtList.setAdapter(areaAdapter);
        // Clears status in all three lists so only the tapped row is marked, then rebuilds the
        // filter from the active tab, clears the search box, reloads stations from page 1 and
        // closes the popup.
        districtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (Map<String, Object> filterItem : areaFilters) {
                    filterItem.put("status", false);
                }
                for (Map<String, Object> filterItem : gunTypeFilters) {
                    filterItem.put("status", false);
                }
                for (Map<String, Object> filterItem : distanceFilters) {
                    filterItem.put("status", false);
                }
                // On the distance tab, the tapped id is the distance in km. Example: "5km" gives
                // filterId 1 and filterValue 5, while id 0 drops the filter. The gun label is
                // reset because only one filter applies at a time.
                if (filterTab == 0) {
                    Map<String, Object> filterItem = distanceFilters.get(position);
                    filterItem.put("status", true);
                    String filterName = ConvertUtil.toStringSafe(filterItem.get("name"));
                    regionText.setText(filterName);
                    gunTypeText.setText("所有枪");
                    int distance = ConvertUtil.toInteger(filterItem.get("id"));
                    if (distance == 0) {
                        filterId = null;
                        filterValue = null;
                    } else {
                        filterId = 1;
                        filterValue = distance;
                    }
                } else if (filterTab == 1) {
                    Map<String, Object> filterItem = areaFilters.get(position);
                    filterItem.put("status", true);
                    String filterName = ConvertUtil.toStringSafe(filterItem.get("name"));
                    regionText.setText(filterName);
                    gunTypeText.setText("所有枪");
                    // On the district tab, id 0 ("全市") drops the filter; any other row filters by
                    // district name. The search point is cleared so the request falls back to
                    // App's location.
                    int areaId = ConvertUtil.toInteger(filterItem.get("id"));
                    if (areaId == 0) {
                        filterId = null;
                        filterValue = null;
                    } else {
                        filterId = 2;
                        filterValue = filterName;
                    }
                    searchLongitude = 0;
                    searchLatitude = 0;
                }
                searchEdit.setText("");
                loadStations(true);
                areaPopup.dismiss();
            }
        });

        // 创建PopupWindow
        areaPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Created focusable with outside touches enabled, so tapping outside the popup dismisses
        // it.
        areaPopup.setOutsideTouchable(true);
        areaPopup.setTouchable(true);
        // 当窗口关闭的时候
        areaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates to the base class; visibility changes trigger no loading here.
        super.setUserVisibleHint(isVisibleToUser);
    }

    public final void initGunTypePopup(View currentView) {
        // 初始化控件
        gunTypeText = currentView.findViewById(R.id.gunTypeButton);
        // The gun label also opens this popup through onClick's gunTypeButton case.
        gunTypeText.setOnClickListener(this);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.station_filter_list_gun_type_popup, null, false);
        ListView gunTypeList = view.findViewById(R.id.listView);
        // 枪类型列表
        chargeTypeAdapter = new BaseListAdapter<Map<String, Object>>(gunTypeFilters, getActivity(), R.layout.station_filter_item) {
            @Override
            public void bindView(ViewHolder holder, Map<String, Object> dataItem) {
                View view = holder.findView(R.id.container);
                ImageView checkImage = holder.findImageView(R.id.checkbox);
                TextView titleText = holder.findTextView(R.id.titleView);
                titleText.setText(ConvertUtil.toStringSafe(dataItem.get("name")));
                boolean status = ConvertUtil.toBoolean(dataItem.get("status"));
                // Same check rule as the area list: a row is checked only while its status is true
                // and a filter is active.
                if (status && filterId != null) {
                    view.setSelected(true);
                    titleText.setSelected(true);
                    checkImage.setVisibility(View.VISIBLE);
                } else {
                    view.setSelected(false);
                    titleText.setSelected(false);
                    checkImage.setVisibility(View.INVISIBLE);
                }
            }
        };
        gunTypeList.setAdapter(chargeTypeAdapter);
        gunTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a gun type clears all selections and resets the region label, because
                // gun, distance and district filters exclude each other.
                for (Map<String, Object> filterItem : distanceFilters) {
                    filterItem.put("status", false);
                }
                for (Map<String, Object> filterItem : areaFilters) {
                    filterItem.put("status", false);
                }
                for (Map<String, Object> filterItem : gunTypeFilters) {
                    filterItem.put("status", false);
                }
                Map<String, Object> filterItem = gunTypeFilters.get(position);
                filterItem.put("status", true);
                String name = ConvertUtil.toStringSafe(filterItem.get("name"));
                gunTypeText.setText(name);
                regionText.setText("全市");
                // List ids map to request values as follows: 0 "所有枪" drops the filter, 1 "直流枪"
                // gives filterId 3 with value 0, and 2 "交流枪" gives filterId 3 with value 1.
                int id1 = ConvertUtil.toInteger(filterItem.get("id"));
                switch (id1) {
                    case 0:
                        filterId = null;
                        filterValue = null;
                        break;
                    case 1:
                        filterId = 3;
                        filterValue = 0;
                        break;
                    case 2:
                        filterId = 3;
                        filterValue = 1;
                        break;
                }
                // The search point and search text are cleared so the gun filter applies around
                // App's location, then page 1 is reloaded.
                searchLongitude = 0;
                searchLatitude = 0;
                searchEdit.setText("");
                loadStations(true);
                gunTypePopup.dismiss();
            }
        });

        // 创建PopupWindow
        gunTypePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        gunTypePopup.setOutsideTouchable(true);
        gunTypePopup.setTouchable(true);
        // 当窗口关闭的时候
        gunTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Binds the header, list, banner and buttons. It also sets two scroll effects: the toolbar
     * background fades in as the banner scrolls away, and the filter bar moves into the pinned
     * holder near the top. The banner's layout params object is shared with the scroll listener,
     * which uses its height as the fade distance.
     */
    public final void initHomeViews(View view) {
        cityText = (TextView) view.findViewById(R.id.cityText);
        View cityButton = view.findViewById(R.id.cityButton);
        cityText.setText(App.getCity());
        cityButton.setOnClickListener(this);
        searchEdit = view.findViewById(R.id.addressText);
        // 防止打开时输入框就获得焦点
        searchEdit.setCursorVisible(false);
        //  FocusableInTouchMode 保持输入框不能获取焦点
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);
        View searchButton = view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(this);
        messageIcon = (PointImageView) view.findViewById(R.id.messageIcon);
        messageIcon.setPointMode(2);
        messageIcon.setOnClickListener(this);
        toolbarLayout = view.findViewById(R.id.toolbarLayout);
        // The toolbar starts fully transparent; the scroll listener raises its alpha up to 255.
        toolbarLayout.getBackground().setAlpha(0);
        headerLayout = view.findViewById(R.id.headerLayout);

        shortcutLayout = (LinearLayout) view.findViewById(R.id.shortcutLayout);
        adImage = view.findViewById(R.id.adImage);
        adImage.setOnClickListener(this);
        // 获取Toolbar对象
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        stickyHolderOne = (LinearLayout) view.findViewById(R.id.stickyHolderOne);
        stickyHolderTwo = (LinearLayout) view.findViewById(R.id.stickyHolderTwo);
        stickyBar = view.findViewById(R.id.stickyBar);
        // 车站列表
        recyclerView = view.findViewById(R.id.recyclerView);
        // Shown while station rows are bound and hidden when the empty placeholder is bound.
        View testPlace = view.findViewById(R.id.testPlace);

        View backToMyLocationButton = view.findViewById(R.id.myLocationButton);
        backToMyLocationButton.setOnClickListener(this);

        stationAdapter = new XRecyclerView.XRecyclerViewAdapter(activity, stationItems,
                new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, AdapterTypeBean bean, int position) {
                        // Only station rows (type 0) open the details screen, keyed by the
                        // station's "uuid"; taps on the empty placeholder do nothing.
                        Map<String, Object> data = bean.getData();
                        if (bean.getType() == 0) { // 充电站条目
                            Intent intent = new Intent(getContext(), StationDetailsActivity.class);
                            intent.putExtra("uuid", ConvertUtil.toStringSafe(data.get("uuid")));
                            startActivity(intent);
                        }
                    }
                }, R.layout.empty_layout, R.layout.station_item) {
            // 绑定数据项视图
            @Override
            public void bindItem(XRecyclerView.XRecyclerViewAdapter.XViewHolder holder, AdapterTypeBean dataItem, int position) {
                if (dataItem.getType() == 0) { // 充电站条目
                    Map<String, Object> station = dataItem.getData();
                    testPlace.setVisibility(View.VISIBLE);
                    StationItemBinder.bindStationItem((BaseActivity) getActivity(), holder, station);
                    View navigationButton = holder.getView(R.id.navigationButton);
                    navigationButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without location permission, navigation cannot start, so the
                            // permission dialog is shown instead.
                            if (PermissionUtil.hasLocationPermission(getContext()) == false) { // 判断是否开启了位置
                                permissionDialog.show();
                                return;
                            }
                            // 禁用点击功能
                            navigationButton.setClickable(false);
                            // 使用Handler在指定时间后恢复点击功能
                            Handler handler = new Handler();
                            // The button is disabled for 3 seconds after a tap so repeated taps
                            // cannot launch navigation several times; the Handler posts the
                            // re-enable to the main thread.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    navigationButton.setClickable(true);
                                }
                            }, 3000); // 延迟3秒后恢复点击功能

                            // The AMap route page needs location, phone and storage permissions.
                            // It routes from App's stored location to the station's latitude and
                            // longitude in driving mode. Other map types go through
                            // navigateToStation.
                            if (App.mapType == 1) { // 用高德导航
                                PermissionUtil.requestPermissions(getActivity(), new PermissionUtil.permissionCodes[]{
                                        PermissionUtil.permissionCodes.LOCATION,
                                        PermissionUtil.permissionCodes.CALL_PHONE,
                                        PermissionUtil.permissionCodes.EXTERNAL_STORAGE
                                }, new PermissionUtil.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        // 起点为当前位置
                                        Poi start = new Poi("我的位置", new com.amap.api.maps.model.LatLng(App.getLocation().getLatitude(), App.getLocation().getLongitude()), "我的位置");
                                        // 目的地传入高德地图去导航
                                        Poi end = new Poi(ConvertUtil.toStringSafe(station.get("name")), new com.amap.api.maps.model.LatLng(ConvertUtil.toDouble(station.get("latitude")), ConvertUtil.toDouble(station.get("longitude"))), ConvertUtil.toStringSafe(station.get("name")));
                                        AmapNaviParams params = new AmapNaviParams(start, null, end, AmapNaviType.DRIVER);
                                        // 跳转至导航页面
                                        AmapNaviPage.getInstance().showRouteActivity(getContext(), params, null);
                                    }
                                });
                            } else {
                                // 使用MapUtils导航
                                navigateToStation(ConvertUtil.toStringSafe(station.get("name")),
                                        ConvertUtil.toDouble(station.get("latitude")),
                                        ConvertUtil.toDouble(station.get("longitude")));
                            }
                        }
                    });
                } else if (dataItem.getType() == 1) { // 空数据条目
                    // Reveals the empty-state view inside the placeholder row.
                    holder.getView(R.id.emptyPlace).setVisibility(View.VISIBLE);
                    testPlace.setVisibility(View.GONE);
                }
            }
        };
        recyclerView.setAdapter(stationAdapter);
        // Pull-to-refresh calls this fragment's onRefresh.
        recyclerView.setOnRefreshListener(this);

        banner = view.findViewById(R.id.banner);
        banner.setHidePoint(true);

        // 1.获取banner的布局参数
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        // 2.将dp转换为像素
        int bannerHorizontalPaddingPx = DensityUtils.dp2px(activity, 32);
        // 3.计算父特征宽度
        int parentFeatureWidth = ScreenUtils.getScreenWidth(activity) - bannerHorizontalPaddingPx;
        // 4.根据特征宽度计算特征高度 height = width / 343 * 163

        float bannerHeight = (parentFeatureWidth / 343f) * 163;
        // The banner keeps a 343:163 shape across the screen width minus 32dp. Example: a 1080px
        // screen at density 3 leaves 984px, and 984 / 343 × 163 ≈ 467.6, so the height becomes
        // 467px.
        params.height = (int) bannerHeight;

        // 5.设置banner的布局参数
        banner.setLayoutParams(params);

        // The banner is given bannerItems itself, so loadBanners only has to refill that list and
        // call update.
        Banner2 banner2 = this.banner;
        banner2.setImages(bannerItems);
        // Each banner entry is a map whose "imageUrl" is loaded with corners rounded by 10dp.
        banner2.setImageLoader(new ImageLoader() {
            @Override
            public void displayImage(Context context, Object bannerImage, ImageView imageView) {
                Map<String, Object> itemMap = ConvertUtil.firstNonEmpty(bannerImage, new HashMap<>());
                RoundCornersTransformation transformation = new RoundCornersTransformation(activity, DensityUtils.dp2px(activity, 10), RoundCornersTransformation.CornerType.ALL);
                Glide.with(activity).load(ConvertUtil.toStringSafe(itemMap.get("imageUrl"))).transform(transformation).into(imageView);
            }
        });
        banner2.setBannerStyle(1);
        banner2.setIndicatorGravity(6);
        banner2.setAutoPlay(true);
        banner2.setDelayTime(5000); // 设置轮播时间 ms
        banner2.start();
        // Every banner opens WebViewActivity with urlType 1. Type 2 passes the news "uuid", type 3
        // passes "linkUrl", and any other type opens nothing.
        this.banner.setOnBannerListener(new BannerItemClickListener() {
            // 监听item点击
            @Override
            public void onBannerClick(int position) {
                Map<String, Object> bannerInfo = bannerItems.get(position);
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("urlType", 1);
                int type = ConvertUtil.toInteger(bannerInfo.get("type"));
                switch (type) {
                    case 2: // 跳转到新闻详情
                        intent.putExtra("uuid", ConvertUtil.toStringSafe(bannerInfo.get("uuid")));
                        startActivity(intent);
                        break;
                    case 3: // 跳转到外链
                        intent.putExtra("linkUrl", ConvertUtil.toStringSafe(bannerInfo.get("linkUrl")));
                        startActivity(intent);
                        break;
                }
            }
        });
        this.banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Past the halfway point of a swipe, the next page's colour is used. Moving beyond
                // the last banner wraps to index 0, matching the banner's looping.
                if (positionOffset > 0.5) position += 1;
                if (position >= bannerItems.size()) { // 判断是否超过最后一页
                    position = 0;
                }
                Map<String, Object> currentBanner = bannerItems.get(position);
                String gradientColor = ConvertUtil.toStringSafe(currentBanner.get("colour"));
                headerLayout.setBackground(UiStyleUtil.createGradient(gradientColor));
                // The header gradient follows the banner's "colour". A white banner switches the
                // toolbar to the mask background and sets whiteToolbar so the scroll listener
                // leaves it alone.
                if ("#ffffff".equalsIgnoreCase(gradientColor)) { // 白色背景时切换toolbar背景并记录状态
                    toolbar.setBackgroundResource(R.drawable.mask_layer);
                    whiteToolbar = true;
                } else {
                    whiteToolbar = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Scrolling drives both the toolbar fade and the filter bar's position.
        MyNestedScrollView scrollView = view.findViewById(R.id.scrollView);
        // 设置滚动监听器
        scrollView.setMyNestedOnScrollChanged(new MyNestedScrollView.OnScrollListener() {
            @Override
            public void onScrolled(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Alpha grows linearly with scroll over one banner height and is capped at 255.
                // Example with a 467px banner: scrollY 200 gives about 109, which keeps home_bg;
                // scrollY 300 gives about 163, which is above 150 and switches to mask_layer.
                double alpha = (scrollY * 1.0) / (params.height * 1.0);
                alpha *= 255;
                alpha = Math.min(alpha, 255);
                toolbarLayout.getBackground().setAlpha((int) alpha);
                // 未使用白色背景时，根据透明度切换toolbar背景
                if (whiteToolbar == false) {
                    toolbar.setBackgroundResource((int) alpha > 150 ? R.drawable.mask_layer : R.drawable.home_bg);
                }
                // stickyHolderTwo 滚动到顶部附近时，把筛选栏移到 stickyHolderOne
                int[] location = new int[2];
                // The filter bar is pinned once stickyHolderTwo's top edge reaches 76dp from the
                // top of the screen, and moved back below when it scrolls lower again.
                stickyHolderTwo.getLocationOnScreen(location);
                if (location[1] <= DensityUtils.dp2px(getContext(), 76)) {
                    attachStickyBarFirst();
                } else {
                    attachStickyBarSecond();
                }
                // 滚动值>2 时禁用 recyclerView 的嵌套滚动，否则启用
                recyclerView.setNestedScrollingEnabled(scrollY > 2 ? false : true);
            }
        });
        // The map icon shares onClick's case with myLocationButton and opens the station map.
        view.findViewById(R.id.mapIcon).setOnClickListener(this);
        view.findViewById(R.id.myCarButton).setOnClickListener(this);
        moneyButton = (TextView) view.findViewById(R.id.moneyButton);
        moneyButton.setOnClickListener(this);// 余额
        businessButton = (TextView) view.findViewById(R.id.businessButton);
        businessButton.setOnClickListener(this);
        memberButton = view.findViewById(R.id.memberButton);
        memberButton.setOnClickListener(this); // 会员等级
        discountButton = view.findViewById(R.id.discountButton);
        discountButton.setOnClickListener(this);
        newsButton = view.findViewById(R.id.newsButton);
        newsButton.setOnClickListener(this);
        view.findViewById(R.id.collectionButton).setOnClickListener(this);
    }
}
