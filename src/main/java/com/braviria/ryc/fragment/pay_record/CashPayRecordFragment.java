/*
 * Lists top-up records from getChargeRecord page by page, labelling each row by its numeric type.
 * loadData requests a page and appends type-1 AdapterTypeBeans to dataList. The adapter built over
 * dataList in initViews then redraws. Starting the fragment and pulling down both reload from page
 * 1, clearing old rows. Scrolling to the end appends the next page while hasNextPage, set by the
 * previous reply, is true. The views must be bound in onCreateView before onStart issues the first
 * request.
 */
package com.braviria.ryc.fragment.pay_record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.ui.me.money.MoneyRecordDetailActivity;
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

public class CashPayRecordFragment extends BaseFragment implements XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener {

    public XRecyclerView recyclerView;
    public View emptyView;

    public XRecyclerView.XRecyclerViewAdapter adapter;
    /**
     * Rows per request. A refresh sets this to 10 and no code sets it back, so later load-more
     * requests use 10 as well.
     */
    public int pageSize = 20;
    /**
     * Next page to fetch. A refresh asks for page 1 and sets it from that reply; it is incremented
     * after each successful response, even an empty one.
     */
    public int pageNum = 1;
    /**
     * Last reply's hasNextPage flag. It gates onLoadMore and keeps its old value after a failure.
     */
    public boolean hasNextPage;
    /**
     * Shared with the adapter: the callbacks add to or clear this list and then call
     * notifyDataSetChanged.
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
     * A refresh requests page 1 and clears old rows once the reply arrives; otherwise pageNum is
     * requested and rows are appended. Example: pageNum 3 requests page 3 and then becomes 4.
     */
    public final void loadData(final boolean dropDown) {
        if (dropDown) {
            pageSize = 10;
        }
        final int page = dropDown ? 1 : pageNum;
        // Called before the new subscription replaces disposable, so the earlier request's handle
        // is passed to disposeRequest first.
        disposeRequest();
        // The network call runs on the io scheduler, and the callbacks run on the main thread
        // because they update views.
        disposable = ApiClient.createAuthApi("https://api.example").getChargeRecord(pageSize, page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        recyclerView.stopRefresh();
                        // The empty map is the fallback when result is missing, so the later
                        // lookups have a map to read from.
                        Map<String, Object> map = ConvertUtil.firstNonEmpty(data.get("result"), new HashMap<String, Object>());
                        pageNum = page + 1;
                        List<Map<String, Object>> list = ConvertUtil.firstNonEmpty(map.get("list"), new ArrayList<Map<String, Object>>());
                        // Only a refresh sets the empty view from this page; an appended page
                        // never changes it.
                        if (dropDown) {
                            dataList.clear();
                            if (list.size() > 0) {
                                setEmptyVisible(false);
                            } else {
                                setEmptyVisible(true);
                            }
                        }
                        // Each server record is wrapped as a type-1 row, the only type bindItem
                        // fills and the click handler opens.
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
                            // With pull-load off and onLoadMore checking hasNextPage, the footer
                            // below is appended once per refresh cycle.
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
                        // A server error keeps any rows already shown and leaves pageNum alone, so
                        // the next load asks for the same page.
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
                        // A network failure shows a toast instead of the observer's error
                        // handling, with the same empty-view rule.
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
        View view = inflater.inflate(R.layout.fragment_cash_record, container, false);
        // initViews runs before the view is returned, so the fields are set when onStart calls
        // loadData.
        initViews(view);
        return view;
    }

    public final void initViews(View view) {
        emptyView = view.findViewById(R.id.pay_record_empty_view);
        recyclerView = view.findViewById(R.id.pay_record_recycler_view);
        adapter = new XRecyclerView.XRecyclerViewAdapter(activity, dataList, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean bean, int position) {
                Map<String, Object> data = bean.getData();
                if (bean.getType() == 0) {

                } else if (1 == bean.getType()) {
                    Intent intent = new Intent(activity, MoneyRecordDetailActivity.class);
                    // Type 0 tells the detail screen this is a charge record.
                    // CardPayRecordFragment sends 1 instead.
                    intent.putExtra("type", 0);
                    intent.putExtra("uuid", ConvertUtil.toStringSafe(data.get("uuid")));
                    startActivity(intent);
                } else {

                }
            }
        }, R.layout.footer_money_detail, R.layout.item_money_detail, R.layout.item_null) {
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean bean, int position) {
                Map<String, Object> data = bean.getData();
                if (bean.getType() == 0) {

                } else if (1 == bean.getType()) {
                    ImageView moneyImage = holder.getImageView(R.id.im_money_item);
                    TextView moneyDetail = holder.getTextView(R.id.tv_money_item_detial);
                    TextView moneyPayTime = holder.getTextView(R.id.tv_money_pay_time);
                    TextView moneyNumber = holder.getTextView(R.id.tv_money_item_number);
                    // Record type chooses the icon and label in the switch below.
                    int type = ConvertUtil.toInteger(data.get("type"));
                    String payTime = ConvertUtil.toStringSafe(data.get("payTime"));
                    // Stored in hundredths: 2000 becomes 20.0, which formatDecimal formats with 2.
                    double money = ConvertUtil.toDouble(data.get("money")) / 100;

                    switch (type) {
                        case 0:
                            moneyImage.setImageResource(R.mipmap.money_alipay);
                            moneyDetail.setText("支付宝充值");
                            break;

                        case 1:
                            moneyImage.setImageResource(R.mipmap.money_we_chat);
                            moneyDetail.setText("微信充值");
                            break;

                        // Any other type leaves the icon and label as they are, setting only time
                        // and amount.
                        default:
                            break;
                    }
                    moneyPayTime.setText(payTime);
                    moneyNumber.setText("+" + ConvertUtil.formatDecimal(money, 2) + "元");
                } else {

                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Enabled at first; each successful reply then sets it from hasNextPage.
        recyclerView.setPullLoadEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLoadMoreListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads page 1, so the list is rebuilt whenever the fragment becomes visible
        // again.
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
            // With no further page, only a delayed stopRefresh runs, ending the pull state after
            // 100 ms without a request.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.stopRefresh();
                }
            }, 100);
        }

    }

}
