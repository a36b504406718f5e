/*
 * Shows a member's points balance, the points about to expire, the in and out totals for one month
 * and a paged list of point changes for that month. Each start runs a chain of three requests: the
 * balance request, on success, starts the monthly totals request, which on success reloads the
 * records from page 1. All three requests write the same requestDisposable, so only the latest one
 * is held at a time. currentMonth is set to the current month in onCreate and changed by the month
 * picker, and every totals and records request uses it.
 */
package com.braviria.ryc.ui.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.ui.RulesExplainActivity;
import com.braviria.ryc.widget.XRecyclerView;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;

public class MemberMainActivity extends BaseActivity implements View.OnClickListener,
        XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener {

    /**
     * These views are found in initViews; the four texts are filled by loadPoints and loadSummary,
     * never by the records list.
     */
    public TextView pointsText;
    public TextView expireText;
    public TextView inTotalText;
    public TextView outTotalText;
    public XRecyclerView recordsView;
    /**
     * Shows currentMonth after a pick and opens monthPicker when tapped.
     */
    public TextView pickDateView;

    /**
     * Rows asked for per records request; a refresh sets it back to 10 and nothing else here
     * changes it.
     */
    public int pageSize = 10;
    /**
     * Next page to request, starting at 1. A refresh asks for page 1 and sets it from that reply;
     * it is advanced by one after every successful records response.
     */
    public int pageNumber = 1;
    /**
     * Copied from the last successful records reply; while it is false, onLoadMore sends no
     * request.
     */
    public boolean hasNextPage;

    public TimePickerView monthPicker;
    /**
     * Backing list shared with recordsAdapter; each entry wraps one server row as type 0.
     */
    public List<AdapterTypeBean> records = new ArrayList<>();
    public XRecyclerView.XRecyclerViewAdapter recordsAdapter;

    /**
     * Month in yyyy-MM form; the requests append "-01" to it so the server gets the first day of
     * that month.
     */
    public String currentMonth;
    /**
     * Formatted balance from the last points reply; here it is only shown in pointsText.
     */
    public String totalPoints;

    /**
     * Builds the month picker once; the selectable range runs from the first day of January of the
     * fixed start year up to the moment of this call, and the picker opens on the current time.
     */
    public final void initDatePicker() {
        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.YEAR, 2020);
        startCal.set(Calendar.MONTH, Calendar.JANUARY);
        // getMinimum of DAY_OF_MONTH is 1, so the start is the first of the month; the time fields
        // keep their current values.
        startCal.set(Calendar.DAY_OF_MONTH, startCal.getMinimum(Calendar.DAY_OF_MONTH));

        Calendar endCal = Calendar.getInstance();
        TimePickerBuilder monthPickerBuilder = new TimePickerBuilder(this,
                new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // Only the year and month of the picked date are kept, and then the
                        // in/out totals are requested again, followed by the records list from
                        // page 1.
                        currentMonth = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(date);
                        pickDateView.setText(currentMonth);
                        // 加载记录
                        MemberMainActivity.this.disposeRequest();
                        MemberMainActivity.this.loadSummary();
                    }
                });
        monthPickerBuilder.setTitleText("请选择时间");
        monthPickerBuilder.setTitleColor(getResources().getColor(R.color.teal_200));
        monthPickerBuilder.setSubmitColor(getResources().getColor(R.color.gray_text_600));
        monthPickerBuilder.setCancelColor(getResources().getColor(R.color.red_600));
        // Only the first two flags are true, so only the year and month wheels are shown and the
        // day and time columns are hidden.
        monthPickerBuilder.setType(new boolean[]{true, true, false, false, false, false});
        monthPickerBuilder.setRangDate(startCal, endCal);
        monthPickerBuilder.setDate(Calendar.getInstance());
        monthPickerBuilder.setOutSideCancelable(true);
        monthPicker = monthPickerBuilder.build();
    }

    /**
     * Must run after setContentView because every view is looked up in the inflated layout; it
     * also routes pull to refresh and load more to this activity's callbacks.
     */
    public final void initViews() {
        initTitleToolbar("积分详情", (Toolbar) this.findViewById(R.id.mToolbar));
        pointsText = this.findViewById(R.id.pointsText);
        expireText = this.findViewById(R.id.expireText);
        inTotalText = this.findViewById(R.id.inTotalText);
        outTotalText = this.findViewById(R.id.outTotalText);
        this.findViewById(R.id.detailText).setOnClickListener(this);
        this.findViewById(R.id.shopBtn).setOnClickListener(this);
        pickDateView = this.findViewById(R.id.pickDateView);
        pickDateView.setOnClickListener(this);
        recordsView = this.findViewById(R.id.recordsView);
        // Every row is built as type 0, so bindItem handles only that case. Any other type would
        // bind nothing.
        recordsAdapter = new XRecyclerView.XRecyclerViewAdapter(this, records,
                new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, AdapterTypeBean itemData, int position) {
                        Map<String, Object> itemMap = itemData.getData();
                        int itemType = itemData.getType();
                        switch (itemType) {
                            case 0:
                                break;
                        }
                    }
                },
                R.layout.member_main_item0,
                R.layout.empty_vertical_white_list_view) {
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean itemData, int position) {
                Map<String, Object> itemMap = itemData.getData();
                int itemType = itemData.getType();
                switch (itemType) {
                    case 0:
                        TextView titleText = holder.getView(R.id.titleText);
                        TextView dateText = holder.getView(R.id.dateText);
                        TextView amountText = holder.getView(R.id.amountText);

                        titleText.setText(ConvertUtil.toStringSafe(itemMap.get("sourceDetail")));
                        dateText.setText(ConvertUtil.toStringSafe(itemMap.get("getTime")));
                        // The row's "type" picks the sign: 0 is shown as a gain with a plus, any
                        // other value as a loss with a minus, and the amount is formatted with no
                        // decimals. For example type 1 with alteration 20 shows a minus and then
                        // the formatted 20, in the second colour.
                        int type = ConvertUtil.toInteger(itemMap.get("type"));
                        double alteration = ConvertUtil.toDouble(itemMap.get("alteration"));
                        String alterationText;
                        if (type == 0) {
                            alterationText = "+" + ConvertUtil.formatDecimal(alteration, 0);
                            // Both colours are fully opaque ARGB values, one for gains and one for
                            // losses.
                            amountText.setTextColor(0xffff9900);
                        } else {
                            alterationText = "-" + ConvertUtil.formatDecimal(alteration, 0);
                            amountText.setTextColor(0xff4dcb5f);
                        }
                        amountText.setText(alterationText);
                        break;
                }
            }
        };
        recordsView.setAdapter(recordsAdapter);
        recordsView.setPullRefreshEnable(true);
        recordsView.setPullLoadEnable(true);
        recordsView.setOnRefreshListener(this);
        recordsView.setLoadMoreListener(this);
    }

    /**
     * Requests one page of records for currentMonth: a refresh asks for page 1, otherwise
     * pageNumber is used. The list is replaced only when a refresh reply arrives, so the old rows
     * stay on screen until then.
     */
    public final void loadRecords(boolean refresh) {
        if (refresh) {
            pageSize = 10;
        }
        // Kept final so the callbacks can read the page that was actually requested when they set
        // pageNumber.
        final int page = refresh ? 1 : pageNumber;
        requestDisposable = ApiClient.createAuthApi("https://app.example")
                .getIntegralList(currentMonth + "-01", pageSize, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> responseData) {
                        recordsView.stopRefresh();

                        // An empty map is the fallback passed for the "result" entry, so the
                        // lookups below run on a map in either case.
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(responseData.get("result"), new HashMap<>());
                        pageNumber = page + 1; // 加一页

                        List<Map<String, Object>> list = ConvertUtil.firstNonEmpty(result.get("list"), new ArrayList<>());
                        // Clearing happens on the reply, not when the refresh starts;
                        // setProgressVisible gets true only when the first page came back with no
                        // rows.
                        if (refresh) {
                            records.clear();
                            if (list.size() > 0) {
                                setProgressVisible(false);
                            } else {
                                setProgressVisible(true);
                            }
                        }
                        // Load-more replies append after the rows already held, so the list keeps
                        // the order of the server pages.
                        for (Map<String, Object> listItem : list) {
                            AdapterTypeBean itemData = new AdapterTypeBean();
                            itemData.setType(0);
                            itemData.setData(listItem);
                            records.add(itemData);
                        }
                        // The server's flag turns pull to load more on or off for the next scroll
                        // to the end.
                        hasNextPage = ConvertUtil.toBoolean(result.get("hasNextPage"));
                        if (hasNextPage) {
                            recordsView.setPullLoadEnable(true);
                        } else {
                            recordsView.setPullLoadEnable(false);
                        }
                        recordsAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void showError(Map<String, Object> info) {
                        recordsView.stopRefresh();
                        // On an error reply, setProgressVisible gets true only if no rows are
                        // held, so pages loaded earlier stay visible; the base observer then
                        // handles the error info.
                        if (records.size() > 0) {
                            setProgressVisible(false);
                        } else {
                            setProgressVisible(true);
                        }
                        recordsAdapter.notifyDataSetChanged();
                        super.showError(info);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a network failure the views are handled as for an error reply, but a
                        // toast is shown instead; pageNumber stays unchanged, so the same page is
                        // asked for again next time.
                        recordsView.stopRefresh();
                        if (records.size() > 0) {
                            setProgressVisible(false);
                        } else {
                            setProgressVisible(true);
                        }
                        recordsAdapter.notifyDataSetChanged();
                        MemberMainActivity.this.showToast("网络错误", Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Requests the month's in and out totals; it does not call disposeRequest itself, so its
     * callers do that first, except loadPoints, which calls it from its own reply. The records
     * reload starts only after this reply succeeds, so a failed totals request leaves the list as
     * it was.
     */
    public final void loadSummary() {
        requestDisposable = ApiClient.createAuthApi("https://app.example")
                .getIntegralTopList(currentMonth + "-01")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> responseData) {
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(responseData.get("result"), new HashMap<>());
                        inTotalText.setText(ConvertUtil.formatDecimal(result.get("inTotal"), 0));
                        outTotalText.setText(ConvertUtil.formatDecimal(result.get("outTotal"), 0));

                        loadRecords(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MemberMainActivity.this.showToast("网络错误", Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * First step of the chain, run from onStart each time the screen becomes visible, so coming
     * back from the shop or the rules screen reloads the balance, the totals and the records.
     */
    public final void loadPoints() {
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://app.example")
                .getIntegralTotal()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> responseData) {
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(responseData.get("result"), new HashMap<>());
                        totalPoints = ConvertUtil.formatDecimal(result.get("total"), 0);
                        // An expireTime holding a date and a time separated by a space keeps only
                        // the part before the first space; a value with no space is shown whole.
                        String expireSoon = ConvertUtil.formatDecimal(result.get("expireSoon"), 0);
                        String expireDate = ConvertUtil.toStringSafe(result.get("expireTime"));
                        if (expireDate.contains(" ")) {
                            expireDate = expireDate.split(" ")[0];
                        }
                        pointsText.setText(totalPoints);
                        expireText.setText(expireSoon + "积分将在" + expireDate + "过期");

                        loadSummary();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MemberMainActivity.this.showToast("网络错误", Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Without a next page no request is sent; stopRefresh is posted through a new Handler to
        // run 100 ms later.
        if (hasNextPage) {
            disposeRequest();

            loadRecords(false);
        } else {
            // 没有更多数据
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recordsView.stopRefresh();
                }
            }, 100);
        }
    }

    /**
     * The rules screen is told its title through the "name" extra; the shop screen gets no extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detailText:
                // 积分规则
                Intent rulesIntent = new Intent(this, RulesExplainActivity.class);
                rulesIntent.putExtra("name", "积分规则");
                startActivity(rulesIntent);
                break;
            case R.id.shopBtn:
                // 积分商城
                Intent shopIntent = new Intent(this, MemberShopActivity.class);
                startActivity(shopIntent);
                break;
            case R.id.pickDateView:
                monthPicker.show();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_main_activity);
        initViews();
        initDatePicker();
        // Set after initDatePicker and before onStart runs, so the first chain of requests already
        // has a month to send.
        currentMonth = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date());
    }

    @Override
    public void onStart() {
        super.onStart();
        loadPoints();
    }

    @Override
    public void onRefresh() {
        // The previous request is disposed before page 1 is requested again.
        disposeRequest();
        loadRecords(true);
    }
}
