/*
 * Shows a paged list of exchange records fetched with getExchangeRecord(1, page) in a
 * pull-to-refresh XRecyclerView. Tapping a row opens MemberRecordDetailsActivity for it.
 * onCreateView registers with the default EventBus, builds the adapter over dataList and loads
 * page 1, and onDestroyView unregisters. Pull-down, and a RefreshMessageEvent naming
 * MemberRecordDetailsActivity, both reload from page 1. Pull-up fetches the next page while
 * hasNextPage is true. loadData runs the request on the IO scheduler and updates page,
 * hasNextPage, dataList and the empty view on the main thread before notifying the adapter.
 */
package com.braviria.ryc.fragment.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.ui.member.MemberRecordDetailsActivity;
import com.braviria.ryc.widget.XRecyclerView;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class MemberRecord1Fragment extends BaseFragment implements View.OnClickListener, XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener {

    public Map<String, Object> data;

    public XRecyclerView recyclerView;
    public XRecyclerView.XRecyclerViewAdapter adapter;
    public View emptyView;

    /**
     * Next page to request, starting at 1. A refresh asks for page 1 and sets it from that reply;
     * it goes up by one after each successful response.
     */
    public int page = 1;
    /**
     * Taken from the last successful reply. It is false until the first reply arrives, so an early
     * pull-up only stops the spinner.
     */
    public boolean hasNextPage;

    /**
     * Rows handed to the adapter. loadData clears it or appends to it before each
     * notifyDataSetChanged.
     */
    public List<AdapterTypeBean> dataList = new ArrayList<>();


    /**
     * The map goes into the bundle cast to Serializable, and onCreate casts it back to HashMap.
     * Callers should pass a HashMap, or ClassCastException is thrown.
     */
    public static MemberRecord1Fragment newInstance(Map<String, Object> data) {
        Bundle args = new Bundle();
        args.putSerializable("data", (Serializable) data);
        MemberRecord1Fragment fragment = new MemberRecord1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            data = (HashMap<String, Object>) getArguments().getSerializable("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView. EventBus throws if one subscriber registers
        // twice, so the two calls must stay in matching view callbacks.
        EventBus.getDefault().register(this); //注册EventBus
        View inflate = inflater.inflate(R.layout.fragment_common_recycler, container, false);
        initView(inflate);
        // Fetches page 1 as soon as the views exist. The old rows are cleared only once that reply
        // succeeds.
        onRefresh();
        return inflate;
    }

    public final void initView(View view) {


        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new XRecyclerView.XRecyclerViewAdapter(activity, dataList, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean item, int position) {
                Map<String, Object> data = (Map<String, Object>) item.getData();
                switch (item.getType()) {
                    case 0:
                        // Opens the detail screen for the tapped record and passes its "uuid"
                        // value as a String extra.
                        Intent intent = new Intent(activity, MemberRecordDetailsActivity.class);
                        intent.putExtra("uuid", ConvertUtil.toStringSafe(data.get("uuid")));
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        }, R.layout.item_member_record_0) {
            // Each row is a type 0 AdapterTypeBean that wraps one record map. The price is shown
            // with 0 decimals followed by a points suffix.
            @Override
            public void bindItem(XViewHolder viewHolder, AdapterTypeBean item, int position) {
                Map<String, Object> data = (Map<String, Object>) item.getData();
                switch (item.getType()) {
                    case 0:
                        viewHolder.getTextView(R.id.tv_item_welfare_name).setText(ConvertUtil.toStringSafe(data.get("name")));
                        viewHolder.getTextView(R.id.tv_item_welfare_credits).setText(ConvertUtil.formatDecimal(data.get("price"), 0) + "积分");

                        viewHolder.getTextView(R.id.tv_item_welfare_time).setText(ConvertUtil.toStringSafe(data.get("cTime")));

                        viewHolder.getTextView(R.id.tv_item_welfare_detail).setText(ConvertUtil.toStringSafe(data.get("detail")));
                        break;
                    default:
                        break;
                }
            }
        };
        recyclerView.setAdapter(adapter);
        //添加下拉上拉
        recyclerView.setPullRefreshEnable(true);
        // Enabled at first. Each successful reply then sets it from hasNextPage.
        recyclerView.setPullLoadEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLoadMoreListener(this);

    }

    @Override
    public void onDestroyView() {
        // Unregistered before super, so no refresh event reaches loadData once the view it updates
        // is being torn down.
        EventBus.getDefault().unregister(this); //解绑EventBus
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * 修改数据状态刷新的事件
     *
     * @param messageEvent 刷新事件类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent messageEvent) {
        //根据eventBus传递的subName刷新相应的界面
        if (messageEvent.getRefreshName().equals("MemberRecordDetailsActivity")){
            // Only events whose refresh name is "MemberRecordDetailsActivity" reload the list from
            // page 1. ThreadMode.MAIN delivers them on the main thread, where loadData touches the
            // views.
            onRefresh();
        }
    }
    @Override
    public void onRefresh() {

        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // With no next page nothing is requested. The spinner is stopped 100 ms later through a
        // Handler.
        if (hasNextPage) {   //是否有下一页
            loadData(false);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.stopRefresh();//刷新stop
                }
            }, 100);

        }
    }

    /**
     * A refresh always requests page 1 and a load-more requests the stored page. requestPage is
     * captured for the success handler: with page=2, a load-more asks for 2 and sets page to 3,
     * and a later refresh asks for 1 and sets page to 2. Any failure leaves page as it was, so the
     * same page is retried on the next pull-up.
     */
    public final void loadData(final boolean refresh) {
        final int requestPage = refresh ? 1 : page;
        // Runs before disposable is overwritten, so the previous subscription reaches
        // disposeRequest first.
        disposeRequest();
        disposable = ApiClient.createAuthApi("https://server.example").getExchangeRecord(1, requestPage)    //在这里获取数据
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    // Error reported through ResponseObserver: rows are kept, the empty view shows
                    // only if dataList is empty, and ResponseObserver's handling runs last.
                    @Override
                    public void showError(Map<String, Object> errorBean) {
                        recyclerView.stopRefresh();//刷新stop
                        if (dataList.size() > 0) {
                            setEmptyViewVisible(false);
                        } else {
                            setEmptyViewVisible(true);
                        }
                        adapter.notifyDataSetChanged();
                        super.showError(errorBean);//错误信息
                    }

                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        recyclerView.stopRefresh();//刷新stop
                        // Falls back to an empty map when "result" is missing or empty, so the
                        // reads below never start from null.
                        Map<String, Object> resultMap = ConvertUtil.firstNonEmpty(data.get("result"), new HashMap<String, Object>());

                        page = requestPage + 1;  //每次成功后   page  +1    page 初始值为1  默认第一页，若加载完第一页成功 则下一次要page + 1
                        List<Map<String, Object>> list = ConvertUtil.firstNonEmpty(resultMap.get("list"), new ArrayList<Map<String, Object>>());


                        // A refresh replaces the rows and sets the empty view from this page
                        // alone. A load-more only appends, so an empty later page changes neither.
                        if (refresh) {
                            dataList.clear();      //每次刷新 都先清除旧数据集合   然后再添加新数据
                            if (list.size() > 0) {
                                setEmptyViewVisible(false);
                            } else {
                                setEmptyViewVisible(true);
                            }
                        }
                        for (Map<String, Object> map : list) {
                            AdapterTypeBean typeBean = new AdapterTypeBean();
                            typeBean.setType(0);
                            typeBean.setData(map);
                            dataList.add(typeBean);
                        }
                        // Read after the rows are appended. It gates both the next loadData call
                        // from onLoadMore and the pull-up control below.
                        hasNextPage = ConvertUtil.toBoolean(resultMap.get("hasNextPage")); //获取是否有下一页

                        if (hasNextPage) {  //是否有下一页是控制底部上拉加载更多
                            recyclerView.setPullLoadEnable(true);
                        } else {
                            recyclerView.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        recyclerView.stopRefresh();//刷新stop
                        if (dataList.size() > 0) {
                            setEmptyViewVisible(false);
                        } else {
                            setEmptyViewVisible(true);
                        }
                        adapter.notifyDataSetChanged();
                        showToast("网络错误", 0);
                    }
                });
    }

    //empty view显示
    public final void setEmptyViewVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


}
