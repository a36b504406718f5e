/*
 * Shows the invoice history as a paged list and opens InvoiceDetailsActivity for a tapped invoice,
 * passing along its uuid. onCreate builds the list and then loads page 1. Refresh reloads from
 * page 1, and load-more asks for the next page while the last response's hasNextPage is true.
 * Results become type-0 rows in the items list, which the adapter reads by reference. The fields
 * page, hasMore and items carry state from one request to the next.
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

public class InvoiceRecordActivity
    extends BaseActivity
    implements XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener {
    public XRecyclerView                     recyclerView;
    public XRecyclerView.XRecyclerViewAdapter adapter;

    /**
     * Page size sent to the server. loadRecords sets it back to 10 on each refresh.
     */
    public int pageSize = 10;
    /**
     * Next page for load-more. onSuccess sets it to one past the page it just loaded.
     */
    public int page     = 1;

    /**
     * hasNextPage from the last successful response. onLoadMore fetches only while it is true.
     */
    public boolean hasMore;

    /**
     * Rows shared with the adapter. A successful refresh clears them and every success appends to
     * them.
     */
    public List<AdapterTypeBean> items = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoice_record);

        // The views and the adapter must exist before the first load, because the request
        // callbacks use recyclerView and adapter.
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
            // No request is made when there is no next page. The indicator is stopped after 100 ms
            // instead.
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
        initTitleToolbar("开票历史", toolbar);

        recyclerView = findViewById(R.id.rv_invoice_record);

        // items is passed by reference, so rows added in onSuccess appear once
        // notifyDataSetChanged runs.
        adapter = new XRecyclerView.XRecyclerViewAdapter(
            this,
            items,
            new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, AdapterTypeBean item, int position) {
                    Map<String, Object> data = item.getData();
                    if(item.getType() == 0) {
                        // Only type-0 rows open the details screen. The row's uuid is passed as a
                        // string extra under the key uuid.
                        Intent intent = new Intent(InvoiceRecordActivity.this, InvoiceDetailsActivity.class);
                        intent.putExtra("uuid", ConvertUtil.toStringSafe(data.get("uuid")));

                        startActivity(intent);
                    }
                }
            },
            R.layout.layout_city_invoice_record_item
        ) {
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean item, int position) {
                Map data = item.getData();

                if(item.getType() == 0) {
                    TextView tvTime   = holder.getTextView(R.id.tv_invoice_time);
                    TextView tvStatus = holder.getTextView(R.id.tv_status);
                    TextView tvCompany = holder.getTextView(R.id.tv_company);
                    TextView tvAmount = holder.getTextView(R.id.tv_amount);

                    String cTime = ConvertUtil.toStringSafe(data.get("cTime"));
                    String uTime = ConvertUtil.toStringSafe(data.get("uTime"));
                    tvTime.setText(cTime);
                    // Status 1 and status 2 each get their own label. Any other value falls to the
                    // default label.
                    switch(ConvertUtil.toInteger(data.get("status"))) {
                    case 1:
                        tvStatus.setText("已开票");
                        break;
                    case 2:
                        tvStatus.setText("开票中");
                        break;
                    default:
                        tvStatus.setText("开票失败");
                        break;
                    }

                    tvCompany.setText(
                        new StringBuilder()
                            .append("抬头：")
                            .append(ConvertUtil.toStringSafe(data.get("companyName")))
                            .toString()
                    );
                    // faceMoney is shown as given, only rounded to two decimals, so 12.5 becomes
                    // 12.50. The details screen scales its balance and degree, but no scaling is
                    // applied here.
                    tvAmount.setText(
                        ConvertUtil.formatDecimal(
                            ConvertUtil.toDouble(data.get("faceMoney")).doubleValue(),
                            2
                        )
                    );
                }
            }
        };

        recyclerView.setAdapter(adapter);

        recyclerView.setPullLoadEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLoadMoreListener(this);
    }

    public final void loadRecords(final boolean refresh) {
        if(refresh) {
            // A refresh asks for the first page. A load-more continues from the page number the
            // last success left.
            pageSize = 10;
        }
        // For example, a successful refresh leaves page at 2. The next load-more requests 2 and on
        // success leaves page at 3.
        final int requestPage = refresh ? 1 : page;

        // The previous subscription goes to disposeRequest before requestDisposable holds the new
        // one.
        disposeRequest();
        // The request runs on an io thread and its callbacks run on the main thread, which they
        // need because they update views.
        requestDisposable =
            ApiClient.createAuthApi("https://app.evcharge.example")
                .getInvoiceRecordPage(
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

                            // A server error keeps the rows already loaded. The progress view is
                            // shown only when no rows exist.
                            if(items.size() > 0) {
                                setProgressVisible(false);
                            } else {
                                setProgressVisible(true);
                            }

                            adapter.notifyDataSetChanged();

                            // The base class handles the error data after the list has been
                            // updated.
                            super.showError(responseData);
                        }

                        @Override
                        public void onSuccess(Map<String, Object> response) {
                            recyclerView.stopRefresh();

                            // A missing result falls back to the empty map given here, which
                            // leaves nothing to add.
                            Map returnData = ConvertUtil.firstNonEmpty(response.get("result"), new HashMap<String, Object>());
                            // page advances only on success, so a failed load-more retries the
                            // same page.
                            page = requestPage + 1;

                            List lst = ConvertUtil.firstNonEmpty(returnData.get("list"), new ArrayList<>());
                            if(refresh) {
                                // Rows are cleared only once a refresh succeeds, so a failed
                                // refresh keeps the old list.
                                items.clear();

                                if(lst.size() > 0) {
                                    setProgressVisible(false);
                                } else {
                                    setProgressVisible(true);
                                }
                            }
                            // Every element is cast to Map and wrapped as a type-0 row.
                            for(Object item : lst) {

                                AdapterTypeBean adapterTypeBean = new AdapterTypeBean();
                                adapterTypeBean.setType(0);
                                adapterTypeBean.setData((Map)item);
                                items.add(adapterTypeBean);
                            }

                            // Both hasMore and the load-more switch follow this response's
                            // hasNextPage.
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
                            // Network failures update the list state in the same way as server
                            // errors, then show a toast.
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
