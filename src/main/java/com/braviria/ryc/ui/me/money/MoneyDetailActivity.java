/*
 * Shows a paged list of balance records with income and expense totals above it. loadRecords
 * fetches one page through ApiClient, turns each entry of the reply's list into a type 1 row in
 * items and notifies the adapter, and bindItem fills each row's views. The fields page and
 * hasNextPage carry the paging state from one call to the next. onStart and pull-to-refresh reload
 * from page 1, while load-more asks for the stored next page. Every records callback, success or
 * failure, ends by calling loadTotals, so the totals are fetched only after a records reply; both
 * requests share requestDisposable, and each begins with disposeRequest.
 */
package com.braviria.ryc.ui.me.money;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;

public class MoneyDetailActivity extends BaseActivity implements XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener {

    public TextView incomeView, expenseView;
    public XRecyclerView recyclerView;
    public XRecyclerView.XRecyclerViewAdapter adapter;

    /**
     * Copied from the last successful records reply, and it starts false. onLoadMore only sends a
     * request while it is true, so a load-more before the first reply only stops the spinner.
     */
    public boolean hasNextPage;
    /**
     * Paging starts at page 1 with 10 rows per page; loadRecords(true) restores pageSize and asks
     * for page 1, and page is set from that reply.
     */
    public int pageSize = 10;
    /**
     * Holds the next page to request. It is set to requestPage + 1 after each successful reply, so
     * it is 2 right after a refresh.
     */
    public int page = 1;

    /**
     * Rows rendered by the adapter. Type 1 rows carry one record map each, and one type 2 row with
     * no data is appended after the last page.
     */
    public List<AdapterTypeBean> items = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_detail);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads page 1 each time the activity becomes visible, so coming back from another
        // screen replaces the list rather than appending to it.
        loadRecords(true);
    }

    @Override
    public void onRefresh() {
        loadRecords(true);
    }

    @Override
    public void onLoadMore() {
        // With no next page, no request is sent; the spinner is stopped 100 ms later through a
        // Handler created on the current thread.
        if (hasNextPage) {
            loadRecords(false);
        } else {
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
        initTitleToolbar("余额明细", toolbar);

        incomeView = findViewById(R.id.money_income_view);
        expenseView = findViewById(R.id.money_expense_view);

        recyclerView = findViewById(R.id.money_recycler_view);
        // The adapter gets the shared items list plus the header, footer and row layouts; bindItem
        // below fills only type 1 rows.
        adapter = new XRecyclerView.XRecyclerViewAdapter(
                this, items,
                new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, AdapterTypeBean item, int position) {
                        item.getData();
                        if (item.getType() != 0) {
                            item.getType();
                        }
                    }
                },
                R.layout.xrecycler_view_list_header,
                R.layout.xrecycler_view_list_footer,
                R.layout.item_money_detail
        ) {
            // Formats one record. totalMoney is divided by 100 and passed to formatDecimal with 2,
            // then given the unit suffix. Record type 0 adds a minus sign and red, type 1 adds a
            // plus sign and green, and any other type gets no sign and keeps the view's current
            // color. For example, totalMoney 12345 with type 1 shows 123.45, as formatted, with a
            // plus sign.
            @Override
            public void bindItem(
                    XRecyclerView.XRecyclerViewAdapter.XViewHolder holder,
                    AdapterTypeBean item,
                    int position) {
                Map<String, Object> itemData = item.getData();
                if (item.getType() == 1) {
                    TextView detailView = holder.getView(R.id.money_detail_view);
                    TextView moneyView = holder.getView(R.id.money_money_view);
                    TextView ctimeView = holder.getView(R.id.money_ctime_view);
                    TextView totalView = holder.getView(R.id.money_total_view);

                    String detailText = ConvertUtil.toStringSafe(itemData.get("detail"));
                    double money = ConvertUtil.toDouble(itemData.get("totalMoney")) / 100;
                    int type = ConvertUtil.toInteger(itemData.get("type"));
                    String ctime = ConvertUtil.toStringSafe(itemData.get("ctime"));

                    detailView.setText(detailText);
                    String moneyText = ConvertUtil.formatDecimal(money, 2) + "元";
                    switch (type) {
                        case 0:
                            moneyText = "-" + moneyText;
                            moneyView.setTextColor(MoneyDetailActivity.this.getResources().getColor(R.color.red_400));
                            break;
                        case 1:
                            moneyText = "+" + moneyText;
                            moneyView.setTextColor(MoneyDetailActivity.this.getResources().getColor(R.color.green_400));
                            break;
                    }
                    moneyView.setText(moneyText);
                    ctimeView.setText(ctime);

                    // The total label gets its text but is hidden, so rows show no running
                    // balance.
                    totalView.setText("余额：");
                    totalView.setVisibility(View.GONE);
                }
            }
        };
        recyclerView.setAdapter(adapter);

        // Load-more starts enabled; each successful reply then turns it on or off from
        // hasNextPage.
        recyclerView.setPullLoadEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLoadMoreListener(this);
    }

    /**
     * When refresh is true, pageSize is reset, page 1 is requested and a success replaces the
     * list. When false, the stored page is requested and the rows are appended. requestPage is a
     * final local, so onSuccess works out the next page from the page that was actually requested,
     * not from whatever page holds when the reply arrives.
     */
    public final void loadRecords(final boolean refresh) {
        if (refresh) {
            pageSize = 10;
        }
        final int requestPage = refresh ? 1 : page;

        // disposeRequest runs before the new subscription is stored in requestDisposable, the same
        // field loadTotals uses.
        disposeRequest();
        // The request runs on the io scheduler and its callbacks run on the main thread, where
        // they change items and the views.
        requestDisposable = ApiClient
                .createAuthApi("https://service.example")
                .getBalanceRecords(pageSize, requestPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(MoneyDetailActivity.this) {
                    @Override
                    public void showError(Map<String, Object> responseMap) {
                        // For an error response, the spinner is stopped, the progress flag is set
                        // from whether rows are already shown, the base observer handles the
                        // response, and the totals are still loaded.
                        recyclerView.stopRefresh();
                        if (getItems(MoneyDetailActivity.this).size() > 0) {
                            hideEmptyView(MoneyDetailActivity.this, false);
                        } else {
                            showEmptyView(MoneyDetailActivity.this, true);
                        }

                        super.showError(responseMap);
                        refreshTotals(MoneyDetailActivity.this);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> responseMap) {
                        recyclerView.stopRefresh();
                        // firstNonEmpty is given an empty map here and an empty list below as
                        // fallbacks, so a reply without result or list adds no rows.
                        Map map = ConvertUtil.firstNonEmpty(responseMap.get("result"), new HashMap<>());

                        // Set from requestPage rather than incremented: a refresh that asked for
                        // page 1 leaves page at 2, and a load-more for page 2 leaves it at 3.
                        page = requestPage + 1;
                        List list = ConvertUtil.firstNonEmpty(map.get("list"), new ArrayList<>());

                        // Only a refresh clears items, which also drops any type 2 end row added
                        // earlier. Its progress call depends on whether this page has entries.
                        if (refresh) {
                            getItems(MoneyDetailActivity.this).clear();
                            if (list.size() > 0) {
                                hideNoDataHint(MoneyDetailActivity.this, false);
                            } else {
                                showNoDataHint(MoneyDetailActivity.this, true);
                            }
                        }

                        // Each entry becomes a type 1 row holding the entry map as its data.
                        for (Map item : (List<Map>) list) {
                            AdapterTypeBean adapterTypeBean = new AdapterTypeBean();
                            adapterTypeBean.setType(1);
                            adapterTypeBean.setData(item);
                            getItems(MoneyDetailActivity.this).add(adapterTypeBean);
                        }

                        // A type 2 row is appended only when this reply is the last page and items
                        // is not empty. Load-more is then disabled and onLoadMore refuses while
                        // hasNextPage is false, so at most one such row follows the records until
                        // the next refresh clears it.
                        hasNextPage = ConvertUtil.toBoolean(map.get("hasNextPage"));
                        if (hasNextPage) {
                            //当前不是最后一页，可以上拉加载
                            getRecyclerView(MoneyDetailActivity.this).setPullLoadEnable(true);
                        } else {
                            //当前已经是最后一页，不可再上拉加载
                            getRecyclerView(MoneyDetailActivity.this).setPullLoadEnable(false);
                            if (getItems(MoneyDetailActivity.this).size() > 0) {
                                AdapterTypeBean adapterTypeBean= new AdapterTypeBean();
                                adapterTypeBean.setType(2);
                                getItems(MoneyDetailActivity.this).add(adapterTypeBean);
                            }
                        }

                        // One notifyDataSetChanged after the clear and all the appends redraws the
                        // whole list, and then the totals are reloaded.
                        getAdapter(MoneyDetailActivity.this).notifyDataSetChanged();
                        refreshTotals(MoneyDetailActivity.this);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a network failure the rows already loaded stay in place, a toast is
                        // shown and the totals are still requested.
                        recyclerView.stopRefresh();
                        if (getItems(MoneyDetailActivity.this).size() > 0) {
                            hideErrorView(MoneyDetailActivity.this, false);
                        } else {
                            showErrorView(MoneyDetailActivity.this, true);
                        }

                        MoneyDetailActivity.this.showToast("网络错误", 0);
                        refreshTotals(MoneyDetailActivity.this);
                    }
                });
    }

    /**
     * Fetches the income and expense totals and shows each one divided by 100 after a currency
     * sign; for example, inTotal 5000 shows 50.00 as formatted by formatDecimal. On failure it
     * only shows a toast and leaves the previous text. It also calls disposeRequest on the shared
     * requestDisposable, and it is started only from the records callbacks.
     */
    public final void loadTotals() {
        disposeRequest();
        requestDisposable = ApiClient
                .createAuthApi("https://service.example")
                .getTotalChange()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(MoneyDetailActivity.this) {
                    @Override
                    public void onSuccess(Map<String, Object> responseMap) {
                        Map map = ConvertUtil.firstNonEmpty(responseMap.get("result"), new HashMap<>());

                        double income = ConvertUtil.toDouble(map.get("inTotal")) / 100;
                        double expense = ConvertUtil.toDouble(map.get("outTotal")) / 100;

                        String incomeText = "￥" + ConvertUtil.formatDecimal(income, 2);
                        String expenseText = "￥" + ConvertUtil.formatDecimal(expense, 2);

                        getIncomeView(MoneyDetailActivity.this).setText(incomeText);
                        getExpenseView(MoneyDetailActivity.this).setText(expenseText);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MoneyDetailActivity.this.showToast("网络错误", 0);
                    }
                });
    }

    /**
     * These static accessors are how the anonymous observers reach the activity's fields and
     * methods.
     */
    public static XRecyclerView getRecyclerView(MoneyDetailActivity activity) {
        return activity.recyclerView;
    }

    public static TextView getIncomeView(MoneyDetailActivity activity) {
        return activity.incomeView;
    }

    public static TextView getExpenseView(MoneyDetailActivity activity) {
        return activity.expenseView;
    }

    public static int incrementPage(MoneyDetailActivity activity) {
        return activity.page++;
    }

    /**
     * Returns the field itself, so the clear and add calls in the callbacks change the list the
     * adapter was built with; notifyDataSetChanged then redraws it.
     */
    public static List getItems(MoneyDetailActivity activity) {
        return activity.items;
    }

    public static XRecyclerView.XRecyclerViewAdapter getAdapter(MoneyDetailActivity activity) {
        return activity.adapter;
    }

    public static void refreshTotals(MoneyDetailActivity activity) {
        activity.loadTotals();
    }

    /**
     * Each of the six hide and show helpers only passes its flag to setProgressVisible. Callers
     * pass false to the hide helpers and true to the show helpers.
     */
    public static void hideNoDataHint(MoneyDetailActivity activity, boolean visible) {
        activity.setProgressVisible(visible);
    }

    public static void hideErrorView(MoneyDetailActivity activity, boolean visible) {
        activity.setProgressVisible(visible);
    }

    public static void hideEmptyView(MoneyDetailActivity activity, boolean visible) {
        activity.setProgressVisible(visible);
    }

    public static void showNoDataHint(MoneyDetailActivity activity, boolean visible) {
        activity.setProgressVisible(visible);
    }

    public static void showErrorView(MoneyDetailActivity activity, boolean visible) {
        activity.setProgressVisible(visible);
    }

    public static void showEmptyView(MoneyDetailActivity activity, boolean visible) {
        activity.setProgressVisible(visible);
    }
    
}
