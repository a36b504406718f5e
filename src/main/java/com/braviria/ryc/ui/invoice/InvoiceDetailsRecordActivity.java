/*
 * Shows a paged list of charge records for one invoice, which is identified by the uuid string
 * extra of the launching intent. onCreate builds the list and then loadRecords fetches page 1.
 * Pull-to-refresh reloads from page 1, and load-more asks for the next page while the last
 * response reported one. Each response is wrapped into type-0 AdapterTypeBean rows in the shared
 * items list, which the adapter reads directly, so every change ends with notifyDataSetChanged.
 * The fields page, hasMore and items carry state from one request to the next.
 */
package com.braviria.ryc.ui.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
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

public class InvoiceDetailsRecordActivity
    extends BaseActivity
    implements XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener {
    public XRecyclerView                     recyclerView;
    public XRecyclerView.XRecyclerViewAdapter adapter;

    /**
     * Invoice key sent with every request. If the intent has no such extra it is null and is still
     * sent.
     */
    public String        uuid;

    /**
     * Page size sent to the server. loadRecords sets it back to 10 on each refresh.
     */
    public int pageSize = 10;
    /**
     * Next page to ask for on load-more. onSuccess sets it to one past the page just loaded.
     */
    public int page     = 1;

    /**
     * Copied from the last successful response's hasNextPage. It decides whether onLoadMore
     * fetches or only ends the indicator.
     */
    public boolean hasMore;

    /**
     * Backing list shared with the adapter. Only a successful refresh clears it, and every
     * successful response appends to it.
     */
    public List<AdapterTypeBean> items = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // uuid must be set before loadRecords runs below, because the first request sends it.
        uuid = intent.getStringExtra("uuid");

        setContentView(R.layout.activity_invoice_details_record);

        // The views and the adapter must exist before loadRecords, because its callbacks call
        // recyclerView and adapter.
        initViews();

        loadRecords(true);
    }

    @Override
    public void onRefresh() {
        loadRecords(true);
    }

    @Override
    public void onLoadMore() {
        if(hasMore) {
            loadRecords(false);
        } else {
            // With no further page no request is made. The load-more indicator is stopped after a
            // 100 ms delay instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.stopRefresh();
                }
            }, 100);
        }
    }

    public final void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        initTitleToolbar("电子开票详情", toolbar);

        recyclerView = findViewById(R.id.recyclerView);

        // The adapter gets items by reference, so rows that onSuccess adds show up after
        // notifyDataSetChanged without passing a new list.
        adapter = new XRecyclerView.XRecyclerViewAdapter(
            this,
            items,
            new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, AdapterTypeBean item, int position) {
                    Map data = item.getData();
                    if(item.getType() == 0) {
                    }
                }
            },
            R.layout.layout_invoice_details_record_item
        ) {
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean item, int position) {
                Map data = item.getData();

                // Only type-0 rows are filled in, and loadRecords creates no other type.
                if(item.getType() == 0) {
                    TextView tvTime        = holder.getTextView(R.id.tv_time);
                    TextView tvChargingLot = holder.getTextView(R.id.tv_charging_lot);
                    TextView tvCharge      = holder.getTextView(R.id.tv_charge);
                    TextView tvBalance     = holder.getTextView(R.id.tv_balance);

                    tvTime.setText(ConvertUtil.toStringSafe(data.get("ctime")));
                    tvChargingLot.setText(
                        new StringBuilder()
                            .append("充电场站：")
                            .append(ConvertUtil.toStringSafe(data.get("parkName")))
                            .toString()
                    );
                    // degree is divided by 1000 and shown with three decimals, then a unit label.
                    // For example, 12345 becomes 12.345.
                    tvCharge.setText(
                        new StringBuilder()
                            .append("充电度数：")
                            .append(ConvertUtil.formatDecimal(ConvertUtil.toDouble(data.get("degree")).doubleValue() / 1000d, 3))
                            .append("度")
                            .toString()
                    );
                    // balance is divided by 100 and shown with two decimals. For example, 2550
                    // becomes 25.50.
                    tvBalance.setText(
                        ConvertUtil.formatDecimal(
                            ConvertUtil.toDouble(data.get("balance")).doubleValue() / 100d,
                            2
                        )
                    );
                }
            }
        };

        recyclerView.setAdapter(adapter);

        // Load-more starts enabled. Each successful response then turns it on or off from
        // hasNextPage.
        recyclerView.setPullLoadEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLoadMoreListener(this);
    }

    public final void loadRecords(final boolean refresh) {
        if(refresh) {
            pageSize = 10;
        }
        // A refresh always asks for page 1, and a load-more asks for the page the last success
        // stored. After a refresh page is 2, so the next load-more requests 2 and leaves page at
        // 3.
        final int requestPage = refresh ? 1 : page;

        // The earlier subscription is passed to disposeRequest before requestDisposable is
        // replaced by the new one.
        disposeRequest();
        // The call is subscribed on an io thread and its results are observed on the main thread,
        // where the callbacks below touch the views.
        requestDisposable =
            ApiClient.createAuthApi("https://app.evcharge.example")
                .getInvoiceChargeRecordPage(
                    uuid,
                    pageSize,
                    requestPage
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    new ResponseObserver<Map<String, Object>>(this) {
                        @Override
                        public void showError(Map<String, Object> responseData) {
                            recyclerView.stopRefresh();

                            // A server-reported error ends the indicator and keeps the rows
                            // already shown. The progress view is made visible only when the list
                            // is empty.
                            if(items.size() > 0) {
                                setProgressVisible(false);
                            } else {
                                setProgressVisible(true);
                            }

                            adapter.notifyDataSetChanged();

                            // The base class handles the error data last, after the list state is
                            // settled.
                            super.showError(responseData);
                        }

                        @Override
                        public void onSuccess(Map<String, Object> response) {
                            recyclerView.stopRefresh();

                            // An absent result falls back to the empty map passed here, which
                            // yields no rows.
                            Map returnData = ConvertUtil.firstNonEmpty(response.get("result"), new HashMap<String, Object>());
                            // page moves forward only on success, so a failed load-more asks for
                            // the same page again.
                            page = requestPage + 1;

                            List lst = ConvertUtil.firstNonEmpty(returnData.get("list"), new ArrayList<>());
                            // Clearing happens here, after the response arrives, so a failed
                            // refresh leaves the old rows in place.
                            if(refresh) {
                                items.clear();

                                if(lst.size() > 0) {
                                    setProgressVisible(false);
                                } else {
                                    setProgressVisible(true);
                                }
                            }
                            // Each element is cast to Map and becomes one type-0 row.
                            for(Object item : lst) {

                                AdapterTypeBean adapterTypeBean = new AdapterTypeBean();
                                adapterTypeBean.setType(0);
                                adapterTypeBean.setData((Map)item);
                                items.add(adapterTypeBean);
                            }

                            // hasMore and the load-more switch both follow hasNextPage from this
                            // response.
                            hasMore = ConvertUtil.toBoolean(returnData.get("hasNextPage"));
                            if(hasMore) {
                                recyclerView.setPullLoadEnable(true);
                            } else {
                                recyclerView.setPullLoadEnable(false);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    },
                    new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Transport failures take the same cleanup path as server errors. They
                            // then show a toast instead of the base error handling.
                            recyclerView.stopRefresh();

                            if(items.size() > 0) {
                                setProgressVisible(false);
                            } else {
                                setProgressVisible(true);
                            }

                            adapter.notifyDataSetChanged();

                            showToast("网络错误", 0);
                        }
                    }
                );
    }
}
