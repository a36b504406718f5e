/*
 * Lists the charging piles of one station, identified by the uuid argument, in a paged
 * pull-to-refresh list. Every onStart and every pull-down runs loadData(true), which requests page
 * 1 and replaces the list; load-more runs loadData(false) with pageNum, but only while hasNextPage
 * is set. Each response is wrapped into AdapterTypeBean rows in dataList, which the adapter reads
 * directly, and a successful load ends with notifyDataSetChanged. A type 0 row carries a pile map
 * bound in bindItem, and a type 1 row is the footer added once no further page exists. After each
 * response the empty view follows whether dataList has rows.
 */
package com.braviria.ryc.fragment.station;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;

public class StationDetails1Fragment extends BaseFragment implements XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener {
    /**
     * Station id sent with the pile request; it is set in onCreate from the arguments written by
     * newInstance.
     */
    public String uuid;

    public XRecyclerView recyclerView;

    /**
     * pageNum is the next page to request. A refresh requests page 1 and resets pageSize to 10, and
     * each successful response sets it one past the page received.
     */
    public int pageSize = 10;
    public int pageNum = 1;
    /**
     * Set from each successful response and false until the first one arrives, so an early
     * load-more only stops the spinner.
     */
    public boolean hasNextPage;
    public XRecyclerView.XRecyclerViewAdapter adapter;
    /**
     * Backing list handed to the adapter at construction; it is only cleared and appended to,
     * never replaced, so the adapter always reads this same list.
     */
    public List<AdapterTypeBean> dataList = new ArrayList<>();

    //空布局
    public View emptyView;

    public static StationDetails1Fragment newInstance(String uuid) {
        Bundle args = new Bundle();
        args.putString("uuid",uuid);
        StationDetails1Fragment fragment = new StationDetails1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uuid = getArguments().getString("uuid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_details_1, container, false);
        initViews(view);
        return view;
    }

    /**
     * 初始化控件
     */
    public final void initViews(View view) {
        emptyView = view.findViewById(R.id.emptyView);
        recyclerView = view.findViewById(R.id.station_details_1_recyclerView);
        adapter = new XRecyclerView.XRecyclerViewAdapter(activity, dataList, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean data, int position) {
                data.getData();
                data.getType();
            }
        }, R.layout.item_station_details_1, R.layout.item_station_details_1_footer) {
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean data, int position) {
                Map map = (Map) data.getData();
                int type = data.getType();
                // Only type 0 rows are bound here; type 1 footer rows carry no map and are left as
                // inflated.
                if (type == 0) {
                    TextView tvDeviceStatusView = holder.getTextView(R.id.tvDeviceStatus);
                    int status = ConvertUtil.toInteger(map.get("status"));
                    // Status codes: 0 (offline) and 255 (fault) share the offline icon and off
                    // color, 1 (idle) has its own, and 2, 3 and 4 share the reservation icon and
                    // color with different text. Any other code leaves this view unchanged.
                    switch (status) {
                        case 0:
                            //离线
                            tvDeviceStatusView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.offline), null, null);
                            tvDeviceStatusView.setText("离线");
                            tvDeviceStatusView.setTextColor(getResources().getColor(R.color.textTypeOff));
                            break;
                        case 1:
                            //空闲
                            tvDeviceStatusView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.idle), null, null);
                            tvDeviceStatusView.setText("空闲");
                            tvDeviceStatusView.setTextColor(getResources().getColor(R.color.textTypeIdle));
                            break;
                        case 2:
                            tvDeviceStatusView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.reservation), null, null);
                            tvDeviceStatusView.setText("未充电");
                            tvDeviceStatusView.setTextColor(getResources().getColor(R.color.textTypeReservation));
                            break;
                        case 3:
                            tvDeviceStatusView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.reservation), null, null);
                            tvDeviceStatusView.setText("充电中");
                            tvDeviceStatusView.setTextColor(getResources().getColor(R.color.textTypeReservation));
                            break;
                        case 4:
                            tvDeviceStatusView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.reservation), null, null);
                            tvDeviceStatusView.setText("预约锁定");
                            tvDeviceStatusView.setTextColor(getResources().getColor(R.color.textTypeReservation));
                            break;
                        case 255:
                            //故障
                            tvDeviceStatusView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.offline), null, null);
                            tvDeviceStatusView.setText("故障");
                            tvDeviceStatusView.setTextColor(getResources().getColor(R.color.textTypeOff));
                            break;
                    }

                    TextView tvNoView = holder.getTextView(R.id.tvNo);
                    String pileNum = ConvertUtil.toStringSafe(map.get("pileNum"));
                    // The text is cleared when pileNum is empty, so a reused row does not keep an
                    // earlier number.
                    if (!StringUtils.isEmpty(pileNum)) {
                        tvNoView.setText("枪号" + pileNum);
                    } else {
                        tvNoView.setText("");
                    }

                    TextView tvSpecView = holder.getTextView(R.id.tvSpec);
                    String ratedPower = ConvertUtil.toStringSafe(map.get("ratedPower"));
                    String ratedVoltage = ConvertUtil.toStringSafe(map.get("ratedVoltage"));
                    // Spec is built up from 直流: power 60 and voltage 750 give "直流  |  60  |  750",
                    // voltage alone gives "直流  |  750", and neither leaves "直流".
                    String spec = "直流";
                    if (!StringUtils.isEmpty(ratedPower)) {
                        spec = "直流  |  " + ratedPower;
                    }
                    if (!StringUtils.isEmpty(ratedVoltage)) {
                        spec = spec + "  |  " + ratedVoltage;
                    }
                    tvSpecView.setText(spec);
                    TextView tvParkSpotView = holder.getTextView(R.id.tvParkSpot);
                    String spaceNum = ConvertUtil.toStringSafe(map.get("spaceNum"));
                    // The label and its prefix are always set, even when spaceNum is empty.
                    tvParkSpotView.setText("车位号 "+spaceNum);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Load-more is enabled from the start, and each successful response then turns it on or
        // off from hasNextPage.
        recyclerView.setPullLoadEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLoadMoreListener(this);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // With no next page no request is made; the spinner is stopped after 100 ms through a
        // Handler on the calling thread's looper.
        if (hasNextPage) {
            loadData(false);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.stopRefresh();
                }
            }, 100);
        }
    }


    @Override
    public void onStart() {
        // This runs on every start, so coming back to the screen reloads page 1 and replaces what
        // was listed.
        super.onStart();
        //页面启动-触发数据加载
        loadData(true);
    }

    public final void loadData(boolean refresh) {
        if (refresh) {
            // Only a refresh writes pageSize, and only back to 10, so every request in this code
            // asks for 10 rows per page.
            pageSize = 10;
        }
        // page is a final local so the anonymous observer can capture it, and onSuccess then works
        // from the page that was actually requested even if pageNum changes meanwhile; for
        // example, a load-more with pageNum 3 requests page 3.
        final int page = refresh ? 1 : pageNum;
        // The previous request is disposed before the new subscription is stored in disposable.
        disposeRequest();
        // The call runs on the io scheduler and its results are delivered on the main thread,
        // where the views are updated.
        this.disposable = ApiClient.createAuthApi("https://server.example")
                .getParkPiles(uuid, 1, pageSize, page)
                . subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void showError(Map<String, Object> map) {
                        // On a server error, rows already loaded stay in place and the empty view
                        // is shown only if there are none; the base observer then handles the
                        // error.
                        recyclerView.stopRefresh();
                        if (dataList.size() > 0) {
                            setEmptyViewVisible(false);
                        } else {
                            setEmptyViewVisible(true);
                        }

                        super.showError(map);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        recyclerView.stopRefresh();
                        //请求成功
                        Map result = (Map) ConvertUtil.firstNonEmpty(map.get("result"), new HashMap<String, Object>());
                        pageNum = page + 1;
                        //刷新数据。 加载数据
                        List list = (List) ConvertUtil.firstNonEmpty(result.get("list"), new ArrayList<Map<String, Object>>());
                        // Only a refresh clears the list, which also drops any footer row, and the
                        // empty view is then decided from the new page alone; a load-more appends
                        // and leaves the empty view as it was.
                        if (refresh) {
                            dataList.clear();
                            if (list.size() > 0) {
                                setEmptyViewVisible(false);
                            } else {
                                setEmptyViewVisible(true);
                            }
                        }
                        // Each pile map becomes one type 0 row, in the order the server returned
                        // them.
                        Iterator iterator = list.iterator();
                        while (iterator.hasNext()) {
                            Map itemMap = (Map) iterator.next();

                            AdapterTypeBean binBean = new AdapterTypeBean();
                            binBean.setType(0);//有数据类型
                            binBean.setData(itemMap);
                            dataList.add(binBean);
                        }
                        hasNextPage = ConvertUtil.toBoolean(result.get("hasNextPage"));
                        // While more pages exist, load-more stays enabled and no footer is added.
                        if (hasNextPage) {
                            recyclerView.setPullLoadEnable(true);
                        } else {
                            recyclerView.setPullLoadEnable(false);
                            //没有下一页。手动显示一个数据已经全闭
                            if (dataList.size() > 0) {
                                //没有下一页。手动显示一个数据已经全闭
                                AdapterTypeBean binBean1 = new AdapterTypeBean();
                                binBean1.setType(1);//已经加载完毕
                                // The footer is added only when rows exist, so an empty station
                                // shows the empty view with no footer; because load-more is now
                                // disabled, only a refresh removes the footer.
                                dataList.add(binBean1);
                            }
                        }
                        // One full rebind after the clear, the appends and the footer are all
                        // done.
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request follows the same rule as showError for the spinner and
                        // the empty view, then shows a network-error toast.
                        recyclerView.stopRefresh();

                        if (dataList.size() > 0) {
                            setEmptyViewVisible(false);
                        } else {
                            setEmptyViewVisible(true);
                        }

                        //网络错误
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * 设置空白布局的显示隐藏
     * @param boolen true：显示，false：隐藏
     */
    public final void setEmptyViewVisible(boolean boolen) {
        // GONE is used rather than INVISIBLE, so the hidden empty view takes no space in the
        // layout.
        if(boolen){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }
}
