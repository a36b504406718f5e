/*
 * Runs a station search page with two lists that take turns in one recycler view. The main list
 * shows the current location, the user's favorite stations and up to three recent searches. The
 * search list shows keyword-matched stations from the server and up to three nearby places from a
 * place search. A search, started by the keyboard search action, the button or a history row,
 * first asks the server for stations through onRefresh and then starts the place search. Whichever
 * result arrives rebuilds the search list, and the place-search callback also swaps that list in.
 * Location fixes, history and favorites are fields shared by both lists, and each refresh method
 * rebuilds its bean list from them before notifying its adapter.
 */
package com.braviria.ryc.ui.station;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.braviria.ryc.App;
import com.braviria.ryc.LoginActivity;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.utils.PermissionUtil;
import com.braviria.ryc.widget.XRecyclerView;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.ui.CenterDialog;
import app.util.AppPrefs;
import app.util.ConvertUtil;
import app.util.KeyboardUtils;
import app.util.StationItemBinder;
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 场站搜索首页
 */
public class StationSearchActivity extends BaseActivity implements XRecyclerView.OnRefreshListener, View.OnClickListener {

    //布局控件
    public boolean isFirst = true;
    /**
     * Search box. Its trimmed text is the keyword for the station request, the show-on-map row and
     * the view-more row, and whether it is empty decides hasKeyword.
     */
    public EditText edContent;

    /**
     * 清空搜索历史
     */
    public CenterDialog clearHistoryDialog;
    /**
     * Shown instead of locating or navigating when location permission is missing: from the
     * location row's click, its relocate icon and a station's go button.
     */
    public CenterDialog reminderDialog;// 权限提示弹出框
    /**
     * Recent keywords, newest first. Both search paths cap it at three entries. onStop saves it
     * joined with underscores and onCreate splits it back.
     */
    public List<String> history = new ArrayList<String>();

    //数据集合
    public XRecyclerView xRecyclerView;
    /**
     * Adapter over beans for the main list. It is set on xRecyclerView at start and again whenever
     * the search box is cleared.
     */
    public XRecyclerView.XRecyclerViewAdapter adapter;
    /**
     * Adapter over searchBeans. It replaces the main adapter on xRecyclerView when each place
     * search completes.
     */
    public XRecyclerView.XRecyclerViewAdapter searchAdapter;
    /**
     * Set up for single fixes in initLocation. It stays null if construction throws there, which
     * onDestroy checks for.
     */
    public AMapLocationClient locationClient;
    /**
     * Last successful fix, null until the first one. It fills the location row, gives search rows
     * their distance, is the route start for navigation and is the first choice of position for
     * the station request.
     */
    public AMapLocation location;

    //业务控制相关
    public List<Map<String, Object>> mystations = new ArrayList<>();//我收藏的场站
    /**
     * Replaced in full by each successful searchStations response. refreshSearchList shows all
     * entries or a single no-result row.
     */
    public List<Map<String, Object>> stations = new ArrayList<>();//关键词搜索到的场站
    /**
     * Rebuilt from scratch by refreshList. The type numbers 0 to 5 select the row kind that
     * bindItem and the click handler switch on.
     */
    public List<AdapterTypeBean> beans = new ArrayList<>();
    /**
     * Rebuilt from scratch by refreshSearchList, with its own type numbers 0 to 5 that differ in
     * meaning from those in beans.
     */
    public List<AdapterTypeBean> searchBeans = new ArrayList<>();
    /**
     * True while the search box holds text. It decides which list onRefresh reloads and whether
     * refreshSearchList toggles the progress indicator.
     */
    public boolean hasKeyword = false;
    /**
     * Copied from mystations.size() in refreshList before notifying, because the favorites title
     * row reads it when bound.
     */
    public int fNumber = 0;//我收藏场站的数量
    /**
     * Copied from history.size() in refreshList. The history title row shows its clear button only
     * when it is above zero.
     */
    public int hNumber = 0;//搜索记录的数量
    /**
     * Replaced, not cleared, by each place-search callback. A null result becomes an empty list,
     * so it is never null.
     */
    public List<PoiItem> poiItems = new ArrayList<>();
    /**
     * True from the start of a place search until its callback. refreshSearchList uses it to keep
     * the progress indicator up while nothing has arrived yet.
     */
    private boolean poiPending = false;

    /**
     * 页面渲染
     */
    public final void initView() {
        initTitleToolbar("选择场站地址", (Toolbar) findViewById(R.id.toolbar));

        edContent = (EditText) findViewById(R.id.edContent);
        // Listens only after edits. The other two callbacks are required by the interface and do
        // nothing.
        edContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Clearing the box leaves search mode: the main adapter returns and is rebuilt
                // from favorites and history. Typing only sets hasKeyword; no search runs until the
                // search key or the button is pressed.
                if (StringUtils.isEmpty(s.toString())) {
                    hasKeyword = false;
                    setProgressVisible(false);
                    xRecyclerView.setAdapter(adapter);
                    refreshList();
                    KeyboardUtils.hideSoftInput(StationSearchActivity.this);
                } else {
                    hasKeyword = true;

                }

            }
        });
        // Keyboard search action. Other editor actions return false so the system handles them.
        edContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            /**
             * 回车键搜索
             */
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = edContent.getText().toString().trim();
                    // An empty or all-space keyword starts no search and leaves history unchanged.
                    if (StringUtils.isEmpty(keyword)) {
                        showToast("请输入场站或目的地", 0);
                        return false;
                    }
                    // Moves a repeated keyword to the front rather than duplicating it, then trims
                    // to three. With [a,b,c], typing b gives [b,a,c]. Typing d drops c and gives
                    // [d,a,b].
                    history.remove(keyword);
                    if (history.size() >= 3) {
                        history.remove(history.size() - 1);
                    }
                    history.add(0, keyword);
                    // Runs with hasKeyword already true, because the box holds non-empty text, so
                    // the onRefresh inside searchPoi requests stations.
                    searchPoi(App.getCity(), keyword);

                    // 隐藏软键盘
                    KeyboardUtils.hideSoftInput(StationSearchActivity.this);
                    // Returning true marks the action as handled.
                    return true;
                }
                return false;
            }
        });
        // Despite its id, this view is the search button. onClick gives it the same history update
        // and search as the keyboard action.
        findViewById(R.id.tvCancle).setOnClickListener(this);

        // 渲染 场站列表
        xRecyclerView = (XRecyclerView) findViewById(R.id.xRecyclerView);
        // Main list adapter. The anonymous subclass binds each row by type, and the listener
        // handles taps on location, favorite and history rows.
        adapter = new XRecyclerView.XRecyclerViewAdapter(
                this,
                beans,
                new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, AdapterTypeBean bean, int position) {
                        Map<String, Object> map = bean.getData();
                        // Location row. Its data map is empty until a fix arrives, so empty name
                        // and address mean there is nothing to show yet.
                        if (1 == bean.getType()) {
                            // 我的定位
                            if (!PermissionUtil.hasLocationPermission(StationSearchActivity.this)) {
                                reminderDialog.show();
                                return;
                            }
                            String name = ConvertUtil.toStringSafe(map.get("name"));
                            String address = ConvertUtil.toStringSafe(map.get("address"));
                            // With no fix yet, a tap requests one, and the listener then rebuilds
                            // both lists. Once a fix is shown, a tap opens the map page with no
                            // extras.
                            if (StringUtils.isEmpty(name) && StringUtils.isEmpty(address)) {
                                locationClient.startLocation();
                            } else {
                                Intent intent = new Intent(StationSearchActivity.this, StationSearchMapActivity.class);
                                startActivity(intent);
                            }
                        } else if (3 == bean.getType()) {
                            // 我的收藏
                            String name = ConvertUtil.toStringSafe(map.get("name"));
                            // An empty name marks the favorites placeholder. Signed-out users are
                            // sent to login, which also finishes this page. Signed-in users get no
                            // action from this tap.
                            if (StringUtils.isEmpty(name)) {
                                if (StringUtils.isEmpty(App.getToken())) {
                                    jumpToLogin();
                                }
                            } else {
                                Intent intent = new Intent(StationSearchActivity.this, StationDetailsActivity.class);
                                // Only the station uuid is passed, and the details page works from
                                // that.
                                intent.putExtra("uuid", ConvertUtil.toStringSafe(map.get("uuid")));
                                startActivity(intent);
                            }
                        } else if (5 == bean.getType()) {
                            // 历史记录-点击
                            String s = ConvertUtil.toStringSafe(map.get("name"));
                            // setText runs afterTextChanged first. That sets hasKeyword, or rebuilds the
                            // main list for empty text, so the search below runs with hasKeyword already
                            // true.
                            edContent.setText(s);
                            // An empty history entry sets the box empty, which already rebuilds
                            // the main list, so no search follows.
                            if (StringUtils.isEmpty(s)) {
                                return;
                            }
                            searchPoi(App.getCity(), s);
                        }
                    }
                },
                R.layout.item_station_location,
                R.layout.item_station_location_type1,
                R.layout.item_station_location_type2,
                R.layout.item_station_location_type3,
                R.layout.item_station_location_type4,
                R.layout.item_station_location_type5) {
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean bean, int position) {
                Map<String, Object> map = bean.getData();
                // Binds main-list rows. Types 0 and the history title need little data. Types 1, 3
                // and 5 read name fields from their map and hide views for empty values.
                if (1 == bean.getType()) {
                    // 我的定位
                    final TextView tvName = holder.getTextView(R.id.tvName);
                    final TextView tvAddress = holder.getTextView(R.id.tvAddress);
                    View ivAdd = holder.getView(R.id.ivAdd);
                    String name = ConvertUtil.toStringSafe(map.get("name"));
                    if (StringUtils.isEmpty(name)) {
                        tvName.setVisibility(View.GONE);
                    } else {
                        tvName.setVisibility(View.VISIBLE);
                        tvName.setText(name);
                    }
                    String address = ConvertUtil.toStringSafe(map.get("address"));
                    if (StringUtils.isEmpty(address)) {
                        tvAddress.setVisibility(View.GONE);
                    } else {
                        tvAddress.setVisibility(View.VISIBLE);
                        tvAddress.setText(address);
                    }
                    // The relocate icon clears the shown name and address at once, before any
                    // permission check, then asks for a new fix if permission allows.
                    ivAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tvName.setVisibility(View.GONE);
                            tvAddress.setVisibility(View.GONE);
                            if (!PermissionUtil.hasLocationPermission(StationSearchActivity.this)) {
                                reminderDialog.show();
                                return;
                            }
                            locationClient.startLocation();
                        }
                    });
                    double longitude = ConvertUtil.toDouble(map.get("longitude")).doubleValue();
                    double latitude = ConvertUtil.toDouble(map.get("latitude")).doubleValue();
                } else if (2 == bean.getType()) {
                    // "我的场站"
                    TextView typeName = holder.getTextView(R.id.tvCollectTitle);
                    // The favorites title shows the count, for example 我收藏的场站(2) when two
                    // favorites are loaded.
                    typeName.setText("我收藏的场站(" + ConvertUtil.formatDecimal(fNumber, 0) + ")");
                } else if (3 == bean.getType()) {
                    // 我的收藏
                    String name = ConvertUtil.toStringSafe(map.get("name"));
                    View llAdd = holder.getView(R.id.llAdd);
                    View tvLogin = holder.getView(R.id.tvLogin);
                    TextView tvTxt = holder.getTextView(R.id.tvTxt);
                    // Placeholder row. Signed-in users see the add prompt and signed-out users see
                    // the login prompt. A real favorite hides both and shows its name.
                    if (StringUtils.isEmpty(name)) {
                        if (!StringUtils.isEmpty(App.getToken())) {
                            tvTxt.setText("");
                            llAdd.setVisibility(View.VISIBLE);
                            tvLogin.setVisibility(View.GONE);
                        } else {
                            tvTxt.setText("");
                            llAdd.setVisibility(View.GONE);
                            tvLogin.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tvTxt.setText(name);
                        llAdd.setVisibility(View.GONE);
                        tvLogin.setVisibility(View.GONE);
                    }
                } else if (4 == bean.getType()) {
                    // 搜索历史标题
                    final TextView tvClearHistory = holder.getTextView(R.id.tvClearHistory);
                    // Uses INVISIBLE rather than GONE, so the title keeps its layout space when
                    // there is no history.
                    if (hNumber > 0) {
                        tvClearHistory.setVisibility(View.VISIBLE);
                    } else {
                        tvClearHistory.setVisibility(View.INVISIBLE);
                    }
                    // The listener is attached on every bind, whether or not the clear button is
                    // visible.
                    tvClearHistory.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearHistoryDialog.show();
                        }
                    });
                } else if (5 == bean.getType()) {
                    // 搜索历史
                    final TextView tvTxt = holder.getTextView(R.id.tvHistory);
                    final String txt = ConvertUtil.toStringSafe(map.get("name"));
                    tvTxt.setText(txt);
                    holder.getView(R.id.txr1);
                    View txr2 = holder.getView(R.id.txr2);
                    // The delete control removes every equal keyword from history and rebuilds the
                    // main list. The stored history is rewritten only in onStop.
                    txr2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            history.remove(txt);
                            refreshList();
                        }
                    });

                }
            }
        };

        // 渲染 搜索列表
        searchAdapter = new XRecyclerView.XRecyclerViewAdapter(
                this,
                searchBeans,
                new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, AdapterTypeBean bean, int position) {

                        Map<String, Object> map = bean.getData();
                        // These type numbers match refreshSearchList: 1 is a station, 2 is show on map,
                        // 4 is a POI address, 5 is more. A type 1 row with an empty name is the
                        // no-result row and ignores clicks.
                        if (1 == bean.getType()) {//场站信息
                            // A station row with an empty name is the no-result placeholder from
                            // refreshSearchList, so taps on it do nothing.
                            String name = ConvertUtil.toStringSafe(map.get("name"));
                            if (StringUtils.isEmpty(name)) {
                                return;
                            }
                            Intent intent = new Intent(StationSearchActivity.this, StationDetailsActivity.class);
                            intent.putExtra("uuid", ConvertUtil.toStringSafe(map.get("uuid")));
                            startActivity(intent);
                        } else if (2 == bean.getType()) {//场站在地图上显示
                            // Opens the map page with the current keyword and type 0, so that page
                            // shows the matched stations.
                            String s = edContent.getText().toString().trim();
                            Intent intent = new Intent(StationSearchActivity.this, StationSearchMapActivity.class);
                            intent.putExtra("param", s);
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        } else if (4 == bean.getType()) {//场站地址
                            Intent intent = new Intent(StationSearchActivity.this, StationSearchMapActivity.class);
                            // The place row's LatLonPoint is stored under location. If it is
                            // missing, the map page is still opened, but with none of the
                            // coordinates, name, address, param or type extras.
                            LatLonPoint latitude =ConvertUtil.firstNonEmpty(map.get("location"),null);
                            if (latitude != null) {
                                intent.putExtra("longitude", latitude.getLongitude());
                                intent.putExtra("latitude", latitude.getLatitude());
                                intent.putExtra("name", ConvertUtil.toStringSafe(map.get("name")));
                                intent.putExtra("address", ConvertUtil.toStringSafe(map.get("address")));
                                intent.putExtra("param", "5");
                                intent.putExtra("type", 1);
                            }
                            startActivity(intent);
                        } else if (5 == bean.getType()) {//查看更多
                            // Passes the page's isFirst flag and the current keyword to the full
                            // address list page.
                            String s = edContent.getText().toString().trim();
                            Intent intent = new Intent(StationSearchActivity.this, AddressMapListActivity.class);
                            intent.putExtra("isFirst", isFirst);
                            intent.putExtra("keyword", s);
                            startActivity(intent);
                        }
                    }
                },
                R.layout.item_station_search,
                R.layout.item_station_common,
                R.layout.item_station_search_type1,
                R.layout.item_station_search_type2,
                R.layout.item_station_search_type4,
                R.layout.item_station_search_type3) {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void bindItem(XViewHolder holder, AdapterTypeBean bean, int position) {
                Map<String, Object> map = bean.getData();
                // Station rows either show the no-result view or bind the station data through
                // StationItemBinder and add a navigation button.
                if (1 == bean.getType()) {//场站信息

                    View listLL = holder.getView(R.id.listLL);
                    View listEmpty = holder.getView(R.id.listEmpty);
                    String name = ConvertUtil.toStringSafe(map.get("name"));
                    // Only the placeholder built in refreshSearchList has an empty name. Server
                    // rows are shown as received.
                    if (StringUtils.isEmpty(name)) {//无数据
                        listLL.setVisibility(View.GONE);
                        listEmpty.setVisibility(View.VISIBLE);
                    } else {
                        listLL.setVisibility(View.VISIBLE);
                        listEmpty.setVisibility(View.GONE);
                        StationItemBinder.bindStationItem(StationSearchActivity.this, holder, map);
                        View llGo = holder.getView(R.id.llGo);
                        llGo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Permission is checked on each tap, not once at bind time.
                                if (!PermissionUtil.hasLocationPermission(StationSearchActivity.this)) {
                                    reminderDialog.show();
                                    return;
                                }

                                // With no fix yet, the tap only requests one. The user must tap
                                // again after the fix arrives to get a route.
                                if (location == null) {
                                    locationClient.startLocation();
                                } else {
                                    //导航
                                    llGo.setClickable(false);
                                    // Disables the button for 3000 ms so repeated taps in that
                                    // window do not open further route screens.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            llGo.setClickable(true);
                                        }
                                    }, 3000);
                                    //起点
                                    Poi start = new Poi("我的位置", new LatLng(location.getLatitude(), location.getLongitude()), "我的位置");
                                    // 终点
                                    double latitude = ConvertUtil.toDouble(map.get("latitude")).doubleValue();
                                    // The route end uses the station's own latitude and longitude
                                    // fields, with its name as both title and id.
                                    double longitude = ConvertUtil.toDouble(map.get("longitude")).doubleValue();
                                    Poi end = new Poi(ConvertUtil.toStringSafe(map.get("name")), new LatLng(latitude, longitude), ConvertUtil.toStringSafe(map.get("name")));
                                    // Route from the current fix to the station, with no waypoint,
                                    // for driving.
                                    AmapNaviParams params = new AmapNaviParams(start, null, end, AmapNaviType.DRIVER);
                                    AmapNaviPage.getInstance().showRouteActivity(StationSearchActivity.this, params, null);
                                }

                            }
                        }); //导航


                    }

                } else if (4 == bean.getType()) {//场站地址
                    TextView name = holder.getTextView(R.id.tvPoiName);
                    TextView address = holder.getTextView(R.id.tvPoiAddress);
                    TextView distance = holder.getTextView(R.id.tvDistance);
                    String name1 = ConvertUtil.toStringSafe(map.get("name"));
                    String address1 = ConvertUtil.toStringSafe(map.get("address"));
                    LatLonPoint location1 = ConvertUtil.firstNonEmpty(map.get("location"), null);
                    // The distance needs both a fix and a place position. Otherwise the text is
                    // cleared so a reused row shows no stale value.
                    if (location != null && location1 != null) {
                        LatLng maplocation = new LatLng(StationSearchActivity.this.location.getLatitude(), StationSearchActivity.this.location.getLongitude());
                        LatLng stationLocation = new LatLng(location1.getLatitude(), location1.getLongitude());
                        float lineDistance = AMapUtils.calculateLineDistance(stationLocation, maplocation);
                        String la = ConvertUtil.formatDecimal(lineDistance, 0) + "m";
                        // Below 1000 m the straight-line distance is shown in whole metres, for
                        // example 850m. From 1000 m it is shown in kilometres with one decimal, so
                        // 2345 m gives 2.345 formatted to one place plus km.
                        if (lineDistance >= 1000) {
                            la = ConvertUtil.formatDecimal(lineDistance / 1000, 1) + "km";
                        }
                        distance.setText("距离" + la);
                    } else {
                        distance.setText("");
                    }
                    name.setText(name1);
                    address.setText(address1);
                }
            }
        }; //渲染 搜索列表

        // Starts on the main list. onPoiSearched switches to searchAdapter, and clearing the box
        // switches back.
        xRecyclerView.setAdapter(adapter);
        //上拉
        xRecyclerView.setPullLoadEnable(false);

        //下拉
        xRecyclerView.setOnRefreshListener(this);
    }


    /**
     * 初始化 历史记录-清除弹窗(取消 确认)
     */
    public final void initHistoryDialog() {
        // The dialog view is inflated once here and reused each time the clear button shows the
        // dialog.
        View inflate = LayoutInflater.from(this)
                .inflate(R.layout.dialog_sure, null);
        TextView tvT = (TextView) inflate.findViewById(R.id.tvInfo);
        TextView stS = (TextView) inflate.findViewById(R.id.stSure);
        TextView stCancel = (TextView) inflate.findViewById(R.id.stCancel);

        tvT.setText("确定要清除搜索记录吗");
        stS.setText("确定");
        stCancel.setText("取消");

        stS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears all history and rebuilds the main list, which hides the clear button
                // because hNumber becomes zero.
                history.clear();
                refreshList();
                clearHistoryDialog.dismiss();
            }
        });
        stCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistoryDialog.dismiss();
            }
        });

        // Created after the listeners are attached. They read the field only when tapped, and by
        // then it is assigned.
        clearHistoryDialog = new CenterDialog(StationSearchActivity.this, inflate, true, true);

    }


    /**
     * 初始化 权限提示对话框
     */
    public final void initRemindDiaog() {
        // Built once in onCreate. Its message text comes from a string resource, and the single
        // button only dismisses it.
        View inflate = LayoutInflater.from(this)
                .inflate(R.layout.dialog_sure_type, null);
        TextView tvL = (TextView) inflate.findViewById(R.id.tvTypeName);
        TextView tvT = (TextView) inflate.findViewById(R.id.tvInfo);
        TextView stS = (TextView) inflate.findViewById(R.id.stSure);
        tvL.setText("提醒");
        tvT.setText(getString(R.string.AudioPermissions));
        stS.setText("知道了");
        stS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reminderDialog.dismiss();
            }
        });
        reminderDialog = new CenterDialog(StationSearchActivity.this, inflate, true, true);

    }

    /**
     * 初始化 定位
     */
    public final void initLocation() {
        // If the client cannot be created, the method returns and no fix is ever requested here.
        try {
            locationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        //设置定位回调监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Failed or missing fixes are ignored, so location keeps its previous value.
                if (aMapLocation == null || aMapLocation.getErrorCode() != 0) {
                    return;
                }
                // Each fix rebuilds both lists, so the location row and the place distances update
                // even while the other list is showing.
                location = aMapLocation;
                refreshList();
                refreshSearchList();
            }
        });
        //获取定位信息
        AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
        // Single-fix mode, so each startLocation call yields at most one callback rather than
        // continuous updates.
        locationClientOption.setOnceLocation(true);//只定位一次
        locationClientOption.setOnceLocationLatest(true);//定位一次
        locationClient.setLocationOption(locationClientOption);//设置参数
        locationClient.startLocation();//启动定位
    }

    /**
     * 刷新页面
     */
    public final void refreshList() {
        // Rebuilds the whole main list in a fixed order: header, location row, favorites title,
        // favorites or placeholder, history title, then history rows. Cached counts are updated
        // before the adapter is notified.
        beans.clear();


        //1 定位
        AdapterTypeBean typeBean1 = new AdapterTypeBean();
        typeBean1.setType(0);
        beans.add(typeBean1);

        AdapterTypeBean typeBean2 = new AdapterTypeBean();
        typeBean2.setType(1);// 当前定位
        Map<String, Object> location1 = new HashMap<>();
        // Without a fix the row gets an empty map, which bindItem and the click handler treat as
        // not yet located.
        if (location != null) {
            location1.put("name", location.getPoiName());
            location1.put("address", location.getAddress());
            location1.put("longitude", location.getLongitude());
            location1.put("latitude", location.getLatitude());
        }
        typeBean2.setData(location1);
        beans.add(typeBean2);


        //2 我收藏的场站(0)
        AdapterTypeBean typeBean3 = new AdapterTypeBean();
        typeBean3.setType(2);
        beans.add(typeBean3);


        //3 我收藏的场站 数据 没有数据 - 去登录
        fNumber = mystations.size();
        // Exactly one placeholder is added when there are no favorites. Otherwise the loop below
        // adds one row per favorite.
        if (fNumber == 0) {
            AdapterTypeBean typeBean4 = new AdapterTypeBean();
            typeBean4.setType(3);// 空收藏占位
            Map<String, Object> adds1 = new HashMap<>();
            adds1.put("name", "");//title
            typeBean4.setData(adds1);
            beans.add(typeBean4);
        }

        // Favorite maps are added as received, so their name and uuid keys come from the server
        // response.
        for (Map<String, Object> ml :
                mystations) {
            AdapterTypeBean typeBean5 = new AdapterTypeBean();
            typeBean5.setType(3);// 收藏的场站
            typeBean5.setData(ml);
            beans.add(typeBean5);
        }


        //4 搜索历史标题(清除按钮)
        AdapterTypeBean typeBean6 = new AdapterTypeBean();
        typeBean6.setType(4);
        beans.add(typeBean6);


        //5 搜索历史(0/3) 没有数据 - 不显示
        hNumber = history.size();
        // One row per stored keyword. With an empty history only the title row remains.
        for (String st : history) {
            AdapterTypeBean typeBean5 = new AdapterTypeBean();
            typeBean5.setType(5);// 历史记录
            Map<String, Object> adds1 = new HashMap<>();
            adds1.put("name", st);
            typeBean5.setData(adds1);
            beans.add(typeBean5);
        }


        // Notifying the adapter redraws the main list even while searchAdapter is the one
        // attached.
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新搜索列表
     */
    public final void refreshSearchList() {
        // Rebuilds the search list in order: header, station rows or one no-result row,
        // show-on-map when there are stations, places title, up to three places, and view-more
        // when there are places.
        searchBeans.clear();
        // Progress shows only in search mode, and only while a POI search is pending and both the
        // station and the POI results are still empty.
        if (hasKeyword) {
            // For example, right after a search starts, poiPending is true and both lists are
            // still empty, so the indicator shows. It hides once either list has items or the
            // place callback clears poiPending.
            if (poiPending && stations.size() == 0 && poiItems.size() == 0) {
                setProgressVisible(true);
            } else {
                setProgressVisible(false);
            }
        }

        //前置 "场站地址"
        AdapterTypeBean typeBean1 = new AdapterTypeBean();
        typeBean1.setType(0);//固定显示
        searchBeans.add(typeBean1);

        //场站地址 有数据
        if (stations.size() != 0) {
            // Every station from the response becomes a row, with no cap, followed by one
            // show-on-map row.
            for (int i = 0; i < stations.size(); i++) {
                Map<String, Object> ls = stations.get(i);
                AdapterTypeBean typeBean2 = new AdapterTypeBean();
                typeBean2.setType(1); //有数据时显示
                typeBean2.setData(ls);
                searchBeans.add(typeBean2);
            }
            AdapterTypeBean typeBean3 = new AdapterTypeBean();
            typeBean3.setType(2);//在地图显示(默认)
            searchBeans.add(typeBean3);
        } else { //场站地址 空数据
            // The no-result row reuses station type 1 with an empty name, which both bindItem and
            // the click handler test for.
            AdapterTypeBean typeBean2 = new AdapterTypeBean();
            typeBean2.setType(1); //空数据时显示
            Map<String, Object> stmap = new HashMap<>();
            stmap.put("name", "");
            typeBean2.setData(stmap);
            searchBeans.add(typeBean2);

        }
        //title
        AdapterTypeBean typeBean4 = new AdapterTypeBean();
        typeBean4.setType(3);//"场站地址"
        searchBeans.add(typeBean4);

        if (poiItems.size() != 0) {
            // Stops at three rows even if the place result holds more. This matches the page size
            // set in searchPoi.
            for (int i = 0; i < poiItems.size() && i != 3; i++) {
                AdapterTypeBean typeBean5 = new AdapterTypeBean();
                typeBean5.setType(4);//"场站地址"
                PoiItem item = poiItems.get(i);
                Map<String, Object> poiMap = new HashMap<>();
                poiMap.put("name", item.getTitle());
                // The address is built as city plus district plus snippet, joined with no
                // separator.
                poiMap.put("address", item.getCityName() + item.getAdName() + item.getSnippet());
                poiMap.put("location", item.getLatLonPoint());
                typeBean5.setData(poiMap);
                searchBeans.add(typeBean5);
            }
            AdapterTypeBean typeBean6 = new AdapterTypeBean();
            typeBean6.setType(5);//查看更多
            searchBeans.add(typeBean6);
        }

        // Notifies even when the main adapter is attached. The list becomes visible when
        // searchAdapter is set.
        searchAdapter.notifyDataSetChanged();
    }


    /**
     * 远程刷新请求 "关键词"
     */
    public final void searchStations() {
        // Both server requests store their subscription in requestDisposable after calling
        // disposeRequest, so a new request of either kind starts from a released slot.
        disposeRequest();

        // Without a successful fix the app's last saved location is sent.
        Location from = location != null ? location : App.getLocation();
        // Sends the city, the chosen longitude and latitude, and the trimmed keyword, along with
        // fixed numeric arguments. The response is handled on the main thread.
        requestDisposable = ApiClient.createAuthApi("https://server.example").getParkList(
                3, 1, App.getCity(), from.getLongitude(), from.getLatitude(), 0, edContent.getText().toString().trim())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void showError(Map<String, Object> map) {
                        // Every outcome stops the pull-to-refresh indicator, whether success,
                        // server error or network failure.
                        xRecyclerView.stopRefresh();
                        super.showError(map);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> body) {
                        xRecyclerView.stopRefresh();
                        // A missing result or list becomes an empty container, so stations is
                        // emptied and the no-result row appears.
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(body.get("result"), new HashMap<>());
                        List<Map<String, Object>> list = ConvertUtil.firstNonEmpty(result.get("list"), new ArrayList<>());
                        stations.clear();
                        stations.addAll(list);
                        // Rebuilds the search list even if the place search is still pending, so
                        // stations can appear before the place rows.
                        refreshSearchList();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable f) throws Exception {
                        xRecyclerView.stopRefresh();
                        showToast("网络错误", 0);
                    }
                });

    }

    /**
     * 进入登录页面
     */
    public final void jumpToLogin() {
        // Tells the login page this is not a first login, and finishes this page so it is rebuilt
        // afresh afterwards.
        Intent intent = new Intent(StationSearchActivity.this, LoginActivity.class);
        intent.putExtra("isFirstLogin", false);
        startActivity(intent);
        finish();
    }


    /**
     * 获取收藏的场站
     * 取数据刷新页面
     */
    public final void loadCollectedStations() {
        // Shares requestDisposable with searchStations, so a favorites load and a keyword search
        // are not left running side by side through this field.
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://server.example")
                .getCollectParkList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void showError(Map<String, Object> map) {
                        xRecyclerView.stopRefresh();
                        super.showError(map);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> body) {
                        xRecyclerView.stopRefresh();
                        // Here result is the list itself, not a map holding a list as in
                        // searchStations. A missing value gives an empty list and so the
                        // placeholder row.
                        List<Map<String, Object>> data = ConvertUtil.firstNonEmpty(body.get("result"), new ArrayList<>());
                        mystations.clear();
                        mystations.addAll(data);
                        refreshList();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable f) throws Exception {
                        xRecyclerView.stopRefresh();
                        showToast("网络错误", 0);
                    }
                });

    }


    // 保存搜索历史
    @Override
    public void onStop() {
        // Joins history with underscores, newest first. For example [d,a,b] is saved as d_a_b and
        // an empty history as an empty string.
        String s = "";
        if (history.size() > 0) {
            s = history.get(0);
            if (history.size() > 1) {
                for (int i = 1; i < history.size(); i++) {
                    s = s + "_" + history.get(i);
                }
            }
        }
        // Saved on every stop, so removals and clears made on this page persist.
        AppPrefs.setSearchHistory(this, s);
        super.onStop();
    }

    /**
     * 初始化
     * 获取历史搜索缓存
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach onMessageEvent for the
        // whole life of the activity.
        EventBus.getDefault().register(this);
        // Defaults to true when the caller passes no extra, and is forwarded to the address list
        // page.
        isFirst = getIntent().getBooleanExtra("isFirst", true);
        setContentView(R.layout.activity_locationsearch);
        String his = AppPrefs.getSearchHistory(this);
        if (!StringUtils.isEmpty(his)) {
            // Reverses the join in onStop, so d_a_b restores [d,a,b]. An empty saved string leaves
            // history empty.
            String[] split = his.split("_");
            history.clear();
            history.addAll(Arrays.asList(split));
        }

        // initView must run before initLocation, because the location callback calls refreshList
        // and refreshSearchList, which use both adapters.
        initHistoryDialog();
        initView();
        initRemindDiaog();
        initLocation();
    }

    @Override
    public void onDestroy() {
        // Releases the location client only if initLocation managed to create it.
        EventBus.getDefault().unregister(this);
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 接收消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent event) {
        // Only events whose name starts with this prefix are handled. The name is read as
        // underscore-separated fields, and indexes 1 to 6 are used, so at least seven fields are
        // expected.
        if (event.getRefreshName().startsWith("AddressMapListActivity_")) {
            String[] split = event.getRefreshName().split("_");
            // Fields 1 and 2 are parsed as numbers, falling back to 0 when they are not numeric.
            double v = ConvertUtil.toDoubleOrDefault(split[1], 0d);
            double v1 = ConvertUtil.toDoubleOrDefault(split[2], 0d);
            String ads = split[3].trim();
            String siteName = split[4].trim();
            String sitePic = split[5].trim();
            String txt = split[6].trim();
            // Re-posts the same fields under this page's own prefix, so listeners of this page
            // receive the selection.
            EventBus.getDefault().post(new RefreshMessageEvent("StationSearchActivity_"
                    + ConvertUtil.toStringSafe(v) + "_"
                    + ConvertUtil.toStringSafe(v1) + "_"
                    + ConvertUtil.toStringSafe(ads) + "_"
                    + ConvertUtil.toStringSafe(siteName) + "_"
                    + ConvertUtil.toStringSafe(sitePic) + "_" + txt));
            // Closes this page once the selection has been forwarded.
            finish();

        }
    }

    /**
     * 刷新列表数据
     */
    @Override
    public void onRefresh() {
        // Search mode reloads keyword stations. Otherwise favorites load only when signed in; a
        // signed-out user gets an emptied favorites section without any request.
        if (hasKeyword) {
            searchStations();
        } else {
            if (!StringUtils.isEmpty(App.getToken())) {
                loadCollectedStations();
            } else {
                // Stops the refresh indicator here because no request will stop it.
                xRecyclerView.stopRefresh();
                mystations.clear();
                refreshList();
            }
        }
    }

    /**
     * 刷新页面
     */
    @Override
    public void onStart() {
        // Runs onRefresh on every start, so returning from login or details reloads favorites, or
        // reloads stations while a keyword is present.
        super.onStart();
        onRefresh();
    }


    /**
     * 按钮点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancle://搜索
                // Same checks and history update as the keyboard search action.
                String keyword = edContent.getText().toString().trim();
                if (StringUtils.isEmpty(keyword)) {
                    showToast("请输入场站或目的地", 0);
                    return;
                }
                history.remove(keyword);
                if (history.size() >= 3) {
                    history.remove(history.size() - 1);
                }
                history.add(0, keyword);
                searchPoi(App.getCity(), keyword);
                KeyboardUtils.hideSoftInput(StationSearchActivity.this);
                break;
        }
    }

    /**
     * 根据关键字搜索场站
     */
    public final void searchPoi(String city, String keyword) {
        // Requests keyword stations first, since the text watcher has set hasKeyword for non-empty
        // text, then starts the place search in parallel.
        onRefresh();
        // 第一个参数为关键字，第三个参数为城市
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", city);
        // Only the first three places are requested, matching the three rows refreshSearchList
        // shows.
        query.setPageSize(3);
        query.setPageNum(0); // 设置查第一页
        PoiSearch poiSearch = new PoiSearch(StationSearchActivity.this, query);
        // Set before the asynchronous search starts, so a station response that arrives first
        // still shows the progress indicator while both lists are empty.
        poiPending = true;

        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                // Only the result object is tested for null, not the result code. An empty or
                // missing result leaves no place rows and no view-more row.
                poiItems = ConvertUtil.firstNonEmpty(result == null ? null : result.getPois(), new ArrayList<PoiItem>());
                poiPending = false;
                // Switches to the search list on every place callback, even if the box was cleared
                // while the search ran.
                xRecyclerView.setAdapter(searchAdapter);
                refreshSearchList();
            }

            @Override
            public void onPoiItemSearched(PoiItem item, int rCode) {

            }
        });

        // Runs in the background. onPoiSearched then rebuilds the search list and swaps it in.
        poiSearch.searchPOIAsyn();
    }


}
