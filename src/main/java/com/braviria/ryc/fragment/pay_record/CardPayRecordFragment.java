/*
 * Shows a paged list of card top-up records. loadData fetches one page from getChargeCardRecord
 * and turns each returned map into a type-1 AdapterTypeBean in dataList. It then notifies the
 * adapter that initViews built over that list. onStart and pull-to-refresh call loadData(true),
 * which restarts at page 1 and replaces the rows. onLoadMore calls loadData(false) only while the
 * last reply reported hasNextPage. Every callback runs on the main thread, so the paging fields
 * and dataList are only touched there. onCreateView must have bound the views before onStart
 * starts the first load.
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

public class CardPayRecordFragment extends BaseFragment implements XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener {

    public XRecyclerView recyclerView;
    public View emptyView;

    public XRecyclerView.XRecyclerViewAdapter adapter;
    /**
     * Starts at 20, but every refresh sets it to 10 and nothing restores it. After the first
     * refresh, each later page request also asks for 10 rows.
     */
    public int pageSize = 20;
    /**
     * pageNum is the next page to request. A refresh asks for page 1 and sets it from that reply;
     * it goes up by one after each successful response.
     */
    public int pageNum = 1;
    /**
     * Copied from the last successful reply and read by onLoadMore to decide whether another
     * request is made. A failed request leaves it unchanged.
     */
    public boolean hasNextPage;
    /**
     * Handed to the adapter in initViews and changed in place by the callbacks, each batch of
     * changes followed by notifyDataSetChanged.
     */
    public List<AdapterTypeBean> dataList = new ArrayList<>();

    //无数据界面显示
    public final void setEmptyVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden placeholder takes no layout space.
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * dropDown true means a refresh: it requests page 1 and clears dataList on success before
     * appending. False requests the page held in pageNum. Example: after a refresh pageNum is 2,
     * so load-more asks for page 2 and leaves pageNum at 3.
     */
    public final void loadData(final boolean dropDown) {
        if (dropDown) {
            pageSize = 10;
        }
        final int page = dropDown ? 1 : pageNum;
        // Runs before disposable is reassigned, so the previous request's handle goes to
        // disposeRequest instead of being overwritten.
        disposeRequest();
        // The request runs on the io scheduler and the callbacks on the main thread, which they
        // need because they change views and dataList.
        disposable = ApiClient.createAuthApi("https://api.example").getChargeCardRecord(pageSize, page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        recyclerView.stopRefresh();
                        Map<String, Object> map = ConvertUtil.firstNonEmpty(data.get("result"), new HashMap<String, Object>());
                        // Taken from the requested page rather than incremented, so an empty reply
                        // still moves it on. Example: load-more of page 3 sets it to 4 even if
                        // page 3 had no rows.
                        pageNum = page + 1;
                        List<Map<String, Object>> list = ConvertUtil.firstNonEmpty(map.get("list"), new ArrayList<Map<String, Object>>());
                        // Only a refresh decides the empty view from this reply. Load-more leaves
                        // it as it is.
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
                            // onLoadMore also checks hasNextPage, so this footer is added once per
                            // refresh cycle, and a refresh clears it along with the rows.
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
                        // Rows already shown are kept, and the placeholder appears only when
                        // nothing is loaded. pageNum is untouched, so a retry asks for the same
                        // page.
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
                        // A transport failure gets the same list handling as showError, but is
                        // reported with a toast.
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
        View view = inflater.inflate(R.layout.fragment_pay_record, container, false);
        // Views are bound before returning, so they exist when onStart calls loadData.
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
                    // Opens the detail screen with type 1 and the record's uuid.
                    // CashPayRecordFragment passes 0 in the same extra.
                    Intent intent = new Intent(activity, MoneyRecordDetailActivity.class);
                    intent.putExtra("type", 1);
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
                    String payTime = ConvertUtil.toStringSafe(data.get("payTime"));
                    // Amounts arrive in hundredths: money 1550 becomes 15.5, which formatDecimal
                    // formats with 2 before the + and 元 are added.
                    double money = ConvertUtil.toDouble(data.get("money")) / 100;
                    moneyImage.setImageResource(R.mipmap.money_card);
                    moneyDetail.setText("充值卡充值");
                    moneyPayTime.setText(payTime);
                    moneyNumber.setText("+" + ConvertUtil.formatDecimal(money, 2) + "元");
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
        // Runs on every start, so returning to the fragment reloads page 1 and replaces the list.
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
            // No request is made without a next page. stopRefresh is posted after 100 ms to end
            // the pull state.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.stopRefresh();
                }
            }, 100);
        }

    }

}
