/*
 * Shows a paged, pull-to-refresh list of coupon records requested with discountType 0, with an
 * empty-state view. onStart and onRefresh call loadData(true), which replaces the list starting
 * from page 1. onLoadMore calls loadData(false) only while hasNextPage holds, so later pages are
 * appended in order. Every reply changes the shared items list that the adapter built in initView
 * reads, then calls notifyDataSetChanged. Type 0 rows are coupons that open DiscountDetailActivity
 * when tapped, and one type 1 footer row is added once the server reports no further page.
 */
package com.braviria.ryc.fragment.discount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.ui.discount.DiscountDetailActivity;
import com.braviria.ryc.widget.XRecyclerView;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDiscount0Fragment extends BaseFragment implements XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener {
    public View emptyView;
    public XRecyclerView recyclerView;
    public XRecyclerView.XRecyclerViewAdapter adapter;

    public int pageSize = 10;
    /**
     * Number of the next page to request. A refresh asks for page 1 and sets it from that reply;
     * it grows after every successful response, even an empty one.
     */
    public int pageNum = 1;
    /**
     * Set from the "hasNextPage" field of the latest successful reply. onLoadMore checks it before
     * requesting, and it is false until the first reply arrives.
     */
    public boolean hasNextPage;
    /**
     * Sent as the third argument of getCouponRecords on every request.
     */
    public int discountType = 0;
    /**
     * Passed to the adapter by reference in initView. loadData clears or extends it in place, so
     * the adapter shows the change after notifyDataSetChanged.
     */
    public List<AdapterTypeBean> items = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView has to run here, before onStart calls loadData, because the reply callbacks use
        // recyclerView, adapter and emptyView.
        View view = inflater.inflate(R.layout.fragment_my_discount, container, false);
        initView(view);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reloads from page 1 each time the fragment starts, which drops any pages appended
        // before.
        loadData(true);
    }


    public final void loadData(boolean refresh) {
        if (refresh) {
            pageSize = 10;
        }
        // The page is kept in a final local so the callbacks set pageNum from the page actually
        // requested. For example, a load-more with pageNum 3 asks for page 3 and on success sets
        // pageNum to 4.
        final int page = refresh ? 1 : pageNum;
        disposeRequest();
        // The subscription is stored in the inherited disposable field after disposeRequest runs.
        // The call runs on the io scheduler and the callbacks on the main thread, where views may
        // be touched.
        disposable = ApiClient.createAuthApi("https://service.example").getCouponRecords(
                pageSize, page, discountType
        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void showError(Map<String, Object> resp) {
                        recyclerView.stopRefresh();
                        if (items.size() > 0) {
                            updateEmptyView(false);
                        } else {
                            updateEmptyView(true);
                        }
                        super.showError(resp);

                    }

                    @Override
                    public void onSuccess(Map<String, Object> resp) {
                        recyclerView.stopRefresh();
                        // A missing result or list falls back to an empty map or list, so a reply
                        // without data is treated as an empty page.
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(resp.get("result"), new HashMap<>());
                        pageNum = page + 1;
                        List<Map<String, Object>> list = ConvertUtil.firstNonEmpty(result.get("list"), new ArrayList<>());
                        // Only a refresh clears the old rows, including any footer, and sets the
                        // empty view from this page. An empty load-more page leaves the empty view
                        // unchanged.
                        if (refresh) {
                            items.clear();
                            if (list.size() > 0) {
                                updateEmptyView(false);
                            } else {
                                updateEmptyView(true);
                            }
                        }

                        for (Map<String, Object> item : list) {

                            AdapterTypeBean bean1 = new AdapterTypeBean();
                            bean1.setType(0);
                            bean1.setData(item);
                            items.add(bean1);
                        }
                        hasNextPage = ConvertUtil.toBoolean(result.get("hasNextPage"));
                        if (hasNextPage) {
                            recyclerView.setPullLoadEnable(true);
                        } else {
                            // With no next page, load-more is turned off and one footer row is
                            // appended. It is added only if rows exist, so an empty result shows
                            // just the empty view.
                            recyclerView.setPullLoadEnable(false);
                            // 添加底部
                            if (items.size() > 0) {
                                AdapterTypeBean bean1 = new AdapterTypeBean();
                                bean1.setType(1);
                                items.add(bean1);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        recyclerView.stopRefresh();
                        if (items.size() > 0) {
                            updateEmptyView(false);
                        } else {
                            updateEmptyView(true);
                        }
                        showToast("网络错误", 0);
                    }
                }

        );
    }

    public final void initView(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        recyclerView = view.findViewById(R.id.recyclerView);
        adapter = new XRecyclerView.XRecyclerViewAdapter(activity, items,
                new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, AdapterTypeBean bean, int position) {
                        Map<String, Object> item = bean.getData();
                        if (bean.getType() == 0) {
                            Intent intent = new Intent(activity, DiscountDetailActivity.class);
                            intent.putExtra("data", new Gson().toJson(item));
                            startActivity(intent);
                        }


                    }
                }, R.layout.item_my_discount, R.layout.list_footer
        ) {
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean bean, int index) {
                Map<String, Object> data = bean.getData();
                if (bean.getType() != 0) {
                    return;
                }
                TextView tvPrice = holder.getView(R.id.tv_price);
                TextView tvPre = holder.getView(R.id.tv_pre);
                TextView tvName = holder.getView(R.id.tv_name);
                TextView tvPark = holder.getView(R.id.tv_park);
                TextView tvTime = holder.getView(R.id.tv_time);


                // Amounts arrive in hundredths. For example, a reduction of 1500 becomes 15.0 and
                // is formatted with two decimals.
                double reduction = ConvertUtil.toDouble(data.get("reduction")) / 100d;
                double threshold = ConvertUtil.toDouble(data.get("threshold")) / 100d;
                String couponName = ConvertUtil.toStringSafe(data.get("couponName"));
                int applyParkType = ConvertUtil.toInteger(data.get("applyParkType"));
                String endTime = ConvertUtil.toStringSafe(data.get("endTime"));


                tvPrice.setText(ConvertUtil.formatDecimal(reduction, 2) + "元");
                // A threshold of 0 leaves the minimum-spend line blank. Otherwise it shows the
                // amount, so 5000 becomes 50.00.
                tvPre.setText(0d != threshold ? "满" + ConvertUtil.formatDecimal(threshold, 2) + "元可用" : "");

                String couponApplyType = "适用场站：";
                // An applyParkType other than 0 or 1 leaves only the label prefix.
                switch (applyParkType) {
                    case 0:
                        couponApplyType += "全部场站";
                        break;
                    case 1:
                        couponApplyType += "指定场站";
                        break;
                }
                String couponAvaliableTime = "有限期至：";

                tvName.setText(couponName);
                tvPark.setText(couponApplyType );
                tvTime.setText(couponAvaliableTime+endTime );

            }
        };
        recyclerView.setAdapter(adapter);
        // Load-more starts enabled. onSuccess turns it off once a reply reports no next page.
        recyclerView.setPullLoadEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLoadMoreListener(this);
    }

    public final void updateEmptyView(boolean isShow) {
        if (isShow) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // Without a next page no request is sent. A Handler on the calling thread calls
        // stopRefresh after 100 ms instead.
        if (hasNextPage) {
            loadData(false);
        } else {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                recyclerView.stopRefresh();

            }
        }, 100);
        }
    }


}
