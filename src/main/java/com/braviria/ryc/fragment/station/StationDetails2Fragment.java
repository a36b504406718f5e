/*
 * Shows the charging connectors of one station as a paged, pull-to-refresh list. newInstance
 * stores the station id in the arguments, onCreate reads it back, onCreateView builds the adapter
 * over the shared dataList, and onStart requests page 1. Refresh and load-more callbacks both go
 * through loadData. It fetches a page on an IO thread, appends rows on the main thread, and sets
 * pageIndex and hasNextPage for the next call. When the last page arrives, pull-up loading is
 * switched off and a data-less type 1 row is appended after the connector rows.
 */
package com.braviria.ryc.fragment.station;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.widget.XRecyclerView;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电站详情-TAB枪头Fragment
 */
public class StationDetails2Fragment extends BaseFragment implements XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener {

    /**
     * Shown when a refresh returns no rows, or when a request fails while dataList is still empty;
     * hidden otherwise.
     */
    public View emptyView;
    public XRecyclerView recyclerView;
    /**
     * Built over dataList itself, so changes made to that list in loadData appear only after
     * notifyDataSetChanged.
     */
    public XRecyclerView.XRecyclerViewAdapter adapter;

    //电站ID
    public String stationUuid;
    //分页大小
    public int pageSize = 10;
    //分页索引，从1开始
    public int pageIndex = 1;
    /**
     * Copied from the last successful response; while it is false, onLoadMore sends no request.
     */
    public boolean hasNextPage;

    /**
     * Holds one type 0 row per connector map, plus a trailing type 1 row with no data once the
     * last page is in; a refresh clears it before adding the new page.
     */
    public List<AdapterTypeBean> dataList = new ArrayList<>(); //列表数据

    /**
     * The "uuid" key written here is the one onCreate reads, so both must change together.
     */
    public static StationDetails2Fragment newInstance(String uuid){

        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);

        StationDetails2Fragment fragment=new StationDetails2Fragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments stationUuid stays null and is still sent with every request.
        if(getArguments() != null){
            stationUuid = getArguments().getString("uuid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_station_details2, container, false);

        initView(view); //初始化控件

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, not just the first, so returning to the fragment reloads page 1 and
        // replaces the list.
        loadData(true); //加载数据
    }

    /**
     * 初始化控件
     */
    public final void initView(View view){

        emptyView = view.findViewById(R.id.emptyView);

        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerViewItem);

        // Passing dataList hands the adapter the same list instance that loadData fills.
        adapter = new XRecyclerView.XRecyclerViewAdapter(activity, dataList, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean itemData, int position) {

                Map<String, Object> item = (Map<String, Object>) itemData.getData();
                switch (itemData.getType()){
                    case 0:
                        break;
                    default:
                        break;
                }
            }
        }, R.layout.item_charge_status, R.layout.item_common_load_bar) {
            @Override
            public void bindItem(XRecyclerView.XRecyclerViewAdapter.XViewHolder holder, AdapterTypeBean itemData, int position) {

                Map<String, Object> item = (Map<String, Object>) itemData.getData();

                // Only type 0 rows are bound here; type 1 rows get no binding.
                switch (itemData.getType()){
                    case 0: //充电枪信息

                        //状态
                        TextView tvStatus = holder.getTextView(R.id.status);
                        int status = ConvertUtil.toInteger(item.get("status")); //枪状态
                        // Status codes not listed here set nothing, so a recycled row keeps the
                        // icon, text and colour from its previous binding.
                        switch (status){
                            case 255: //故障
                                tvStatus.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.station_fault), null, null);
                                tvStatus.setText("故障");
                                tvStatus.setTextColor(getResources().getColor(R.color.status_red));
                                break;
                            case 0: //枪离线
                                tvStatus.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.station_fault), null, null);
                                tvStatus.setText("离线");
                                tvStatus.setTextColor(getResources().getColor(R.color.status_red));
                                break;
                            case 1: //枪空闲
                                tvStatus.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.station_normal), null, null);
                                tvStatus.setText("空闲");
                                tvStatus.setTextColor(getResources().getColor(R.color.status_green));
                                break;
                            case 2: //枪未充电
                                tvStatus.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.bg_filter_normal), null, null);
                                tvStatus.setText("未充电");
                                tvStatus.setTextColor(getResources().getColor(R.color.com_text_color));
                                break;
                            case 3: //枪正在充电
                                tvStatus.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.bg_filter_normal), null, null);
                                tvStatus.setText("充电中");
                                tvStatus.setTextColor(getResources().getColor(R.color.com_text_color));
                                break;
                            case 4: //预约锁定
                                tvStatus.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.bg_filter_normal), null, null);
                                tvStatus.setText("预约锁定");
                                tvStatus.setTextColor(getResources().getColor(R.color.com_text_color));
                                break;
                        }

                        //枪号
                        TextView tvCode = holder.getTextView(R.id.code);
                        String code = ConvertUtil.toStringSafe(item.get("pileNum"));
                        // The empty text on the else branch clears a value left over from a
                        // recycled row.
                        if(!StringUtils.isEmpty(code)){
                            tvCode.setText("枪号" + code);
                        } else {
                            tvCode.setText("");
                        }

                        //枪头类型
                        TextView tvType = holder.getTextView(R.id.type);
                        String ratedPower    = ConvertUtil.toStringSafe(item.get("ratedPower")); //额定功率
                        String ratedVoltage = ConvertUtil.toStringSafe(item.get("ratedVoltage")); //额定电压
                        // Always starts with the same label and appends power and voltage only
                        // when present; for example power "7kW" and voltage "220V" give "交流  |
                        // 7kW  |  220V", and with neither only the label remains.
                        String topSkinType = "交流";
                        if(!StringUtils.isEmpty(ratedPower)){
                            topSkinType += "  |  " + ratedPower;
                        }
                        if(!StringUtils.isEmpty(ratedVoltage)){
                            topSkinType += "  |  " + ratedVoltage;
                        }
                        tvType.setText(topSkinType);

                        //车位号
                        TextView tvParkNumber = holder.getTextView(R.id.parkNumber);
                        // The label is written even when spaceNum is empty.
                        tvParkNumber.setText("车位号 " + ConvertUtil.toStringSafe(item.get("spaceNum")));

                        break;
                }
            }
        };

        recyclerView.setAdapter(adapter);
        // Enabled up front; loadData turns it off when a response says there is no next page.
        recyclerView.setPullLoadEnable(true); // isSetPullUp
        recyclerView.setOnRefreshListener(this); // pulldown refresh callback
        recyclerView.setLoadMoreListener(this); // to load more
    }

    @Override
    public void onRefresh() {
        // A pull-down restarts from page 1 and replaces the current rows.
        loadData(true);
    }

    @Override
    public void onLoadMore() {

        // Requests the next page only if the last response said one exists.
        if(hasNextPage) {
            loadData(false);
        } else {
            // With no further page no request is made; the loading indicator is stopped after 100
            // ms through a Handler bound to the current thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.stopRefresh();
                }
            }, 100);
        }
    }

    /**
     * 加载数据
     */
    public final void loadData(boolean isRefresh){

        // A refresh restores the page size to 10 and always asks for page 1, while load-more asks
        // for pageIndex.
        if(isRefresh) {
            pageSize = 10;
        }
        // Held as a final local so the callbacks below compute the next index from the page
        // actually requested.
        final int page = isRefresh ? 1 : pageIndex;

        // Runs before the new subscription is stored in the shared disposable field.
        disposeRequest();

        // The request is subscribed on the IO scheduler and results are delivered on the main
        // thread, where the views and dataList are touched.
        disposable = ApiClient.createAuthApi("https://app.charging.example").getParkPiles(stationUuid, 2, pageSize, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void onSuccess(Map<String, Object> retMap) {

                        // Stopped first on every outcome so the pull indicator does not stay
                        // visible.
                        recyclerView.stopRefresh();

                        // A missing or empty result or list falls back to an empty map or list, so
                        // a bare response counts as zero rows.
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(retMap.get("result"), new HashMap<String, Object>());
                        // Advances from the requested page, not from the old pageIndex: after a
                        // refresh pageIndex becomes 2, and loading page 2 sets it to 3.
                        pageIndex = page + 1;
                        List<Map<String, Object>> items = ConvertUtil.firstNonEmpty(result.get("list"), new ArrayList<Map<String, Object>>());
                        // Only a refresh clears old rows and decides the empty view; a load-more
                        // with no rows leaves both as they were.
                        if(isRefresh) {

                            dataList.clear();

                            if (items.size() > 0) { //有数据显示数据，没有数据显示空

                                setEmptyVisible(false);

                            } else {

                                setEmptyVisible(true);
                            }
                        }

                        // Each connector map becomes one type 0 row appended after the existing
                        // rows.
                        for (Map<String, Object> item : items){

                            AdapterTypeBean typeData = new AdapterTypeBean();
                            typeData.setType(0);
                            typeData.setData(item);
                            dataList.add(typeData);
                        }

                        hasNextPage = ConvertUtil.toBoolean(result.get("hasNextPage")); //是否还有下一页数据
                        // Pull-up loading follows hasNextPage, so the last page disables further
                        // load-more gestures.
                        if(hasNextPage){ //有下一页显示加载动画
                            recyclerView.setPullLoadEnable(true); //加载数据控件
                        } else {
                            recyclerView.setPullLoadEnable(false); //加载数据控件
                            // The end row is added only when at least one row exists, so a station
                            // with no connectors shows just the empty view.
                            if(dataList.size() > 0){ //有数据显示已经加载到底部布局
                                AdapterTypeBean typeData = new AdapterTypeBean();
                                typeData.setType(1);
                                dataList.add(typeData);
                            }
                        }

                        // One full notify after all additions covers both the cleared and the
                        // appended rows.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void showError(Map<String, Object> errorMap) {

                        recyclerView.stopRefresh();

                        // A failed request keeps the existing rows, so the empty view appears only
                        // if nothing had been loaded yet.
                        if (dataList.size() > 0) { //有数据显示数据，没有数据显示空

                            setEmptyVisible(false);

                        } else {

                            setEmptyVisible(true);
                        }

                        // Hands the error map on to ResponseObserver's own handling after the list
                        // state is settled.
                        super.showError(errorMap);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {

                        // Same list handling as showError, followed by a short toast instead of
                        // passing on an error map.
                        recyclerView.stopRefresh();

                        if (dataList.size() > 0) { //有数据显示数据，没有数据显示空

                            setEmptyVisible(false);

                        } else {

                            setEmptyVisible(true);
                        }

                        showToast("网络错误", Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * GONE removes the view from layout rather than only hiding it.
     */
    public final void setEmptyVisible(boolean visible){

        if(visible){
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
