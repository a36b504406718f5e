/*
 * Displays increment records from getIncrementRecords as a paged list, each row showing the
 * server's detail text, time and amount. loadData requests one page and wraps each record as a
 * type-1 AdapterTypeBean in dataList. It then notifies the adapter created over that list in
 * initViews. onStart and pull-to-refresh reload from page 1. onLoadMore fetches pageNum only while
 * hasNextPage is true. Rows are display-only: the click handler does nothing for any type.
 */
package com.braviria.ryc.fragment.pay_record;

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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;

public class KimsRecordFragment extends BaseFragment implements XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener {

    public XRecyclerView recyclerView;
    public View emptyView;

    public XRecyclerView.XRecyclerViewAdapter adapter;
    /**
     * A refresh overwrites this with 10 and nothing restores 20, so every request after the first
     * refresh asks for 10 rows.
     */
    public int pageSize = 20;
    /**
     * Page to request next. A refresh asks for page 1 and sets it from that reply; it moves on by
     * one after each success.
     */
    public int pageNum = 1;
    /**
     * Set only by a successful reply; onLoadMore reads it before requesting more.
     */
    public boolean hasNextPage;
    /**
     * Passed to the adapter and changed in place, followed by notifyDataSetChanged.
     */
    public List<AdapterTypeBean> dataList = new ArrayList<>();

    //无数据界面显示
    public final void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * dropDown selects page 1 and, on success, a cleared list; otherwise the page in pageNum is
     * fetched and appended. Example: a refresh sets pageNum to 2 and the next load-more fetches
     * page 2.
     */
    public final void loadData(final boolean dropDown) {
        if (dropDown) {
            pageSize = 10;
        }
        final int page = dropDown ? 1 : pageNum;
        // Runs before disposable is reassigned, so the previous handle reaches disposeRequest.
        disposeRequest();
        disposable = ApiClient.createAuthApi("https://api.example").getIncrementRecords(pageSize, page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        recyclerView.stopRefresh();
                        Map<String, Object> map = ConvertUtil.firstNonEmpty(data.get("result"), new HashMap<String, Object>());
                        // An empty reply still advances this, since it is derived from the page
                        // that was asked for.
                        pageNum = page + 1;
                        List<Map<String, Object>> list = ConvertUtil.firstNonEmpty(map.get("list"), new ArrayList<Map<String, Object>>());
                        // Only a refresh sets the empty view; a load-more reply never hides or
                        // shows it.
                        if (dropDown) {
                            dataList.clear();
                            if (list.size() > 0) {
                                setEmptyVisible(false);
                            } else {
                                setEmptyVisible(true);
                            }
                        }
                        for (Map<String, Object> map1 : list) {
                            AdapterTypeBean bean = new AdapterTypeBean();
                            bean.setType(1);
                            bean.setData(map1);
                            dataList.add(bean);
                        }

                        hasNextPage = ConvertUtil.toBoolean(map.get("hasNextPage"));
                        if (hasNextPage) {
                            recyclerView.setPullLoadEnable(true);
                        } else {
                            // The hasNextPage check in onLoadMore stops further loads, so this
                            // footer is added once per refresh cycle.
                            recyclerView.setPullLoadEnable(false);
                            // footer item once the last page is loaded
                            if (dataList.size() > 0) {
                                AdapterTypeBean bean = new AdapterTypeBean();
                                bean.setType(2);
                                dataList.add(bean);
                            }

                        }
                        adapter.notifyDataSetChanged();

                    }

                    @Override
                    public void showError(Map<String, Object> data) {
                        recyclerView.stopRefresh();
                        // Errors keep loaded rows and leave pageNum as it was, so retrying
                        // requests the same page.
                        if (dataList.size() > 0) {
                            setEmptyVisible(false);
                        } else {
                            setEmptyVisible(true);
                        }
                        super.showError(data);

                    }


                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network failures use the same empty-view rule and show a toast.
                        recyclerView.stopRefresh();
                        if (dataList.size() > 0) {
                            setEmptyVisible(false);
                        } else {
                            setEmptyVisible(true);
                        }
                        showToast("网络错误", 0);
                    }
                });
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kims_record, container, false);
        initViews(view);
        return view;
    }

    public final void initViews(View view) {
        emptyView = view.findViewById(R.id.pay_record_empty_view);
        // This layout's list has its own id, while the empty view shares the id used by the other
        // pay-record layouts.
        recyclerView = view.findViewById(R.id.kims_record_recycler_view);
        adapter = new XRecyclerView.XRecyclerViewAdapter(activity, dataList, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean bean, int position) {
                Map<String, Object> data = bean.getData();
                // Every branch is empty, so tapping any row has no effect.
                if (bean.getType() == 0) {

                } else if (1 == bean.getType()) {

                } else {

                }
            }
        }, R.layout.footer_money_detail, R.layout.item_kims_detail, R.layout.item_null) {
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean bean, int position) {
                Map<String, Object> data = bean.getData();
                if (bean.getType() == 0) {

                } else if (1 == bean.getType()) {
                    TextView kimsDetail = holder.getTextView(R.id.tv_money_item_detial);
                    TextView kimsPayTime = holder.getTextView(R.id.tv_money_pay_time);
                    TextView kimsNumber = holder.getTextView(R.id.tv_money_item_number);
                    // Unlike the top-up lists, the label comes from the record's detail field
                    // rather than a fixed string.
                    String detail = ConvertUtil.toStringSafe(data.get("detail"));
                    String payTime = ConvertUtil.toStringSafe(data.get("payTime"));
                    // Server amounts are in hundredths: 500 becomes 5.0, which formatDecimal
                    // formats with 2 before the + and 元 are added.
                    double money = ConvertUtil.toDouble(data.get("money")) / 100;

                    kimsDetail.setText(detail);
                    kimsPayTime.setText(payTime);

                    kimsNumber.setText("+" + ConvertUtil.formatDecimal(money, 2) + "元");
                } else {

                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setPullLoadEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLoadMoreListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads page 1 and replaces the rows.
        loadData(true);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        if (hasNextPage) {
            loadData(false);
        } else {
            // No next page: no request is made, and stopRefresh runs 100 ms later to end the pull
            // state.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.stopRefresh();
                }
            }, 100);
        }

    }

}
