/*
 * Shows a paged list of the user's refunds with pull-to-refresh and load-more. loadRefundList
 * fetches one page into the datas list shared with the adapter: a refresh requests page 1 and
 * replaces the contents, while load-more appends the page at pageNum. Type 0 entries are refund
 * rows that open MoneyRefundDetailActivity by uuid. A type 1 footer entry is appended once the
 * server reports no next page. The refreshing and hasNextPage flags, set by the request callbacks,
 * decide whether onLoadMore may fetch.
 */
package com.braviria.ryc.ui.me.money;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;

public class MoneyRefundListActivity extends BaseActivity implements XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener {
    private XRecyclerView refundList;
    private XRecyclerView.XRecyclerViewAdapter refundListAdapter;
    /**
     * Reset to 10 on every refresh and never changed elsewhere, so every request asks for 10
     * items.
     */
    private int pageSize = 10;
    /**
     * The next page to request on load-more. Each success sets it to the page just loaded plus
     * one.
     */
    private int pageNum = 1;
    /**
     * Taken from the latest successful response. It gates onLoadMore and decides whether the
     * footer entry is appended.
     */
    private boolean hasNextPage;
    /**
     * True from the start of a refresh until any of its three callbacks runs. It keeps load-more
     * from starting while page 1 is being fetched.
     */
    private boolean refreshing;
    /**
     * Backing list passed to the adapter. It is changed in place and then announced with
     * notifyDataSetChanged.
     */
    private List<AdapterTypeBean> datas = new ArrayList<>();

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshing in onStart rebuilds the list from page 1 each time the screen becomes
        // visible, for example after the detail screen cancels a refund and finishes.
        loadRefundList(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_list);
        initView();
    }

    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        initTitleToolbar("退款记录", toolbar);
        refundList = findViewById(R.id.refund_list);
        // Only type 0 rows react to a tap; the footer (type 1) does nothing. The row's "uuid"
        // becomes the detail screen's extra.
        refundListAdapter = new XRecyclerView.XRecyclerViewAdapter(this, datas, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean itemType, int position) {
                Map<String, Object> data = itemType.getData();
                switch (itemType.getType()) {
                    case 0:
                        Intent intent = new Intent(MoneyRefundListActivity.this, MoneyRefundDetailActivity.class);
                        intent.putExtra("uuid", ConvertUtil.toStringSafe(data.get("uuid")));
                        startActivity(intent);
                        break;
                }
            }
        }, R.layout.item_money_refund_list, R.layout.item_recyclerview_footer){
            @Override
            public void bindItem(XViewHolder viewHolder, AdapterTypeBean viewType, int position) {
                Map<String, Object> data = viewType.getData();
                switch (viewType.getType()) {
                    case 0:
                        TextView applyTimeText = viewHolder.getTextView(R.id.refund_time_text);
                        TextView amountText = viewHolder.getTextView(R.id.refund_amount_text);
                        TextView statusText = viewHolder.getTextView(R.id.refund_status_text);
                        String applyTime = ConvertUtil.toStringSafe(data.get("ctime"));
                        // Amounts arrive divided by 100 for display, as on the detail screen: 1250
                        // is shown from 12.5 with "元" appended.
                        double amount = ConvertUtil.toDouble(data.get("money")) / 100;
                        int status = ConvertUtil.toInteger(data.get("status"));
                        String statusStr = "";
                        applyTimeText.setText(applyTime);
                        amountText.setText(ConvertUtil.formatDecimal(amount, 2) + "元");
                        // Statuses 2 and 97 both read as failed and are coloured red here. A
                        // status outside this list gets an empty label and keeps whatever colour
                        // the recycled view last had.
                        switch (status) {
                            case 0:
                                statusText.setTextColor(getResources().getColor(R.color.textColorGray));
                                statusStr = "退款待处理";
                                break;
                            case 1:
                                statusText.setTextColor(getResources().getColor(R.color.textColorGray));
                                statusStr = "退款成功";
                                break;
                            case 2:
                                statusText.setTextColor(getResources().getColor(R.color.colorRed));
                                statusStr = "退款失败";
                                break;
                            case 3:
                                statusText.setTextColor(getResources().getColor(R.color.textColorGray));
                                statusStr = "退款取消";
                                break;
                            case 97:
                                statusText.setTextColor(getResources().getColor(R.color.colorRed));
                                statusStr = "退款失败";
                                break;
                            case 98:
                                statusText.setTextColor(getResources().getColor(R.color.textColorGray));
                                statusStr = "退款成功";
                                break;
                            case 99:
                                statusText.setTextColor(getResources().getColor(R.color.colorYellow));
                                statusStr = "退款处理中";
                                break;
                        }
                        statusText.setText(statusStr);
                        break;
                }
            }
        };
        refundList.setAdapter(refundListAdapter);
        // Load-more starts enabled. The first successful response then turns it on or off
        // according to hasNextPage.
        refundList.setPullLoadEnable(true);
        refundList.setOnRefreshListener(this);
        refundList.setLoadMoreListener(this);
    }

    //加载退款列表
    private void loadRefundList(boolean isRefresh) {
        if (isRefresh) {
            pageSize = 10;
            refreshing = true;
        }
        // Load-more passes pageNum, so after a refresh that loaded page 1 (pageNum 2) the next
        // load asks for page 2 and sets pageNum to 3.
        final int page = isRefresh ? 1 : pageNum;
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://server.example")
                .getRefundList(pageSize, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void showError(Map<String, Object> data) {
                        //停止刷新
                        refreshing = false;
                        refundList.stopRefresh();
                        // On failure the list keeps its old entries, and setProgressVisible gets
                        // true only when there are none to show.
                        if (datas.size() > 0) {
                            setProgressVisible(false);
                        } else {
                            setProgressVisible(true);
                        }
                        super.showError(data);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        //刷新成功
                        refreshing = false;
                        refundList.stopRefresh();
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(data.get("result"), new HashMap<String, Object>());
                        // pageNum advances only on success, so a failed load-more retries the same
                        // page next time.
                        pageNum = page + 1;
                        //获取当前页数据
                        List<Map<String, Object>> list = ConvertUtil.firstNonEmpty(result.get("list"), new ArrayList<Map<String, Object>>());
                        //判断是否刷新
                        if (isRefresh) {
                            //清空缓存数据
                            datas.clear();
                            // Only a refresh clears the list, including any footer added earlier,
                            // and picks the progress state from the new page's size.
                            if (list.size() > 0) {
                                setProgressVisible(false);
                            } else {
                                setProgressVisible(true);
                            }
                        }
                        //将当前页数据添加到缓存
                        for (Map<String, Object> item : list) {
                            AdapterTypeBean valuesLeft = new AdapterTypeBean();
                            valuesLeft.setType(0);
                            valuesLeft.setData(item);
                            datas.add(valuesLeft);
                        }
                        //是否有下一页
                        hasNextPage = ConvertUtil.toBoolean(result.get("hasNextPage"));
                        //是否有下一页
                        if (hasNextPage) {
                            //设置能否加载更多
                            refundList.setPullLoadEnable(true);
                        } else {
                            //设置能否加载更多
                            refundList.setPullLoadEnable(false);
                            // A footer is added only when there is at least one refund. An empty
                            // result leaves datas empty, so the adapter has no rows at all.
                            if (datas.size() > 0) {
                                AdapterTypeBean footer = new AdapterTypeBean();
                                footer.setType(1);
                                datas.add(footer);
                            }
                        }
                        //通知列表刷新
                        refundListAdapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //刷新失败
                        refreshing = false;
                        refundList.stopRefresh();
                        // This failure path ends the same way as showError, but shows a network
                        // toast instead of the base error handling.
                        if (datas.size() > 0) {
                            setProgressVisible(false);
                        } else {
                            setProgressVisible(true);
                        }
                        showToast("网络错误", 0);
                    }
                });

    }

    @Override
    public void onRefresh() {
        //执行刷新
        loadRefundList(true);
    }

    @Override
    public void onLoadMore() {
        //判断是否能够加载更多
        if (hasNextPage && !refreshing) {
            //加载下一页
            loadRefundList(false);
        } else {
            //没有更多数据，结束加载
            final Handler handler = new Handler();
            // When load-more is not allowed, the refresh indicator is still stopped after 100 ms.
            // The Handler is created on the calling thread's looper, so the runnable runs there.
            handler.postDelayed(new Runnable() {
                public void run() {
                    refundList.stopRefresh();
                }
            }, 100);
        }
    }
}
