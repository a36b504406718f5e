/*
 * Lists the user's own feedback entries page by page, with pull-to-refresh and pull-to-load-more.
 * loadFeedbacks fetches one page, appends type-0 rows to items, and adds a type-1 tail row once
 * the server reports no further page. page and hasNextPage carry the paging state between calls.
 * Tapping a row opens FeedbackDetailsActivity with that entry's uuid, and the submit button opens
 * FeedbackActivity. Every onStart reloads from page 1.
 */
package com.braviria.ryc.ui.me.feedback;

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
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackListActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_feedback);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading here means the list is refreshed after returning from FeedbackActivity or the
        // details screen.
        loadFeedbacks(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitBtn:
                // Only the submit button is registered with this listener, in initViews.
                startActivity(new Intent(FeedbackListActivity.this, FeedbackActivity.class));
                break;
        }
    }

//------------------------------------------------------加载数据-Start

    public int pageSize = 10;
    /**
     * page is the next page number to request, and it advances only after a successful response.
     */
    public int page = 1;
    /**
     * hasNextPage holds the last successful response's flag, and onLoadMore checks it before
     * requesting more.
     */
    public boolean hasNextPage;
    /**
     * items is the adapter's backing list: type-0 rows carry a feedback map, and at most one
     * type-1 tail row appears at the end.
     */
    public List<AdapterTypeBean> items = new ArrayList<AdapterTypeBean>();

    /**
     * A refresh requests page 1 and resets the paging only on success. items is cleared on
     * success, so a failed refresh keeps the old rows.
     */
    public final void loadFeedbacks(final boolean refresh) {
        // For example, a refresh asks for page 1 and success sets page to 2. A later load-more
        // then asks for page 2 and success sets page to 3.
        final int requestPage = refresh ? 1 : page;
        if (refresh) {
            pageSize = 10;
        }

        // Any earlier request is disposed before the new one is stored, so a refresh and a
        // load-more never both append rows.
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://gateway.example").getSuggestionList(pageSize, requestPage)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> responseObject) {
                        recyclerView.stopRefresh();
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(responseObject.get("result"), new HashMap<String, Object>());
                        // page is derived from requestPage, not incremented, so a repeated refresh
                        // always lands back on 2.
                        page = requestPage + 1;
                        List<Map<String, Object>> feedbacks = ConvertUtil.firstNonEmpty(result.get("list"), new ArrayList<Map<String, Object>>());
                        if (refresh) {
                            items.clear();
                            // After a refresh, setProgressVisible is true exactly when the server
                            // returned no rows.
                            if (feedbacks.size() > 0) {
                                setProgressVisible(false);
                            } else {
                                setProgressVisible(true);
                            }
                        }
                        for (Map<String, Object> feedback : feedbacks) {
                            AdapterTypeBean adapterBean = new AdapterTypeBean();
                            // Type 0 rows are the ones bindItem and the click handler act on. Type
                            // 1 is the tail marker with no data.
                            adapterBean.setType(0);
                            adapterBean.setData(feedback);
                            items.add(adapterBean);
                        }
                        // hasNextPage decides whether the load-more gesture stays enabled.
                        hasNextPage = ConvertUtil.toBoolean(result.get("hasNextPage"));
                        if (hasNextPage) {
                            recyclerView.setPullLoadEnable(true);
                        } else {
                            recyclerView.setPullLoadEnable(false);
                            // The tail row is added only on the last page and only when there are
                            // rows, so an empty list gets no tail.
                            if (items.size() > 0) {
                                //尾项（无更多数据）
                                AdapterTypeBean adapterBean = new AdapterTypeBean();
                                adapterBean.setType(1);
                                items.add(adapterBean);
                            }
                        }
                        // One full notify covers both the cleared rows of a refresh and the
                        // appended rows of a load-more.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void showError(Map<String, Object> error) {
                        // An error reported by the server stops the indicator and sets the same
                        // progress state as a network failure, then falls through to the base
                        // handling.
                        recyclerView.stopRefresh();
                        if (items.size() > 0) {
                            setProgressVisible(false);
                        } else {
                            setProgressVisible(true);
                        }
                        super.showError(error);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        recyclerView.stopRefresh();
                        if (items.size() > 0) {
                            setProgressVisible(false);
                        } else {
                            setProgressVisible(true);
                        }
                        // Network failures keep items and page untouched, so the next refresh or
                        // load-more retries the same page.
                        showToast("网络错误", 0);
                    }
                });
    }

//------------------------------------------------------加载数据-End

//------------------------------------------------------控件相关-Start

    public XRecyclerView recyclerView;
    public XRecyclerView.XRecyclerViewAdapter adapter;

    public final void initViews() {
        initTitleToolbar("我的反馈", (Toolbar) findViewById(R.id.app_bar));
        View submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);

        recyclerView = findViewById(R.id.recyclerView);
        // The two layouts pair with the two row types: item_feedback for type 0 and item_none for
        // the type-1 tail.
        adapter = new XRecyclerView.XRecyclerViewAdapter(this, items, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean bean, int position) {
                Map<String, Object> map = bean.getData();
                if (bean.getType() == 0) {
                    Intent intent = new Intent(FeedbackListActivity.this, FeedbackDetailsActivity.class);
                    // Only the uuid is passed, and FeedbackDetailsActivity prefers uuid over param
                    // when it loads.
                    intent.putExtra("uuid", ConvertUtil.toStringSafe(map.get("uuid")));
                    startActivity(intent);
                }
            }
        }, R.layout.item_feedback, R.layout.item_none) {
            @Override
            public void bindItem(XRecyclerView.XRecyclerViewAdapter.XViewHolder holder, AdapterTypeBean bean, int position) {
                Map<String, Object> map = bean.getData();
                if (bean.getType() == 0) {
                    // A missing type becomes -1, which describeType maps to the catch-all label.
                    int type = ConvertUtil.toIntegerOrDefault(map.get("type"), -1);
                    String typeStr = describeType(type);
                    int status = ConvertUtil.toInteger(map.get("status"));
                    String time = ConvertUtil.toStringSafe(map.get("ctime"));
                    String content = ConvertUtil.toStringSafe(map.get("content"));

                    TextView typeText = holder.getView(R.id.itemTypeText);
                    TextView statusText = holder.getView(R.id.itemStatusText);
                    TextView timeText = holder.getView(R.id.itemTimeText);
                    TextView contentText = holder.getView(R.id.itemContentText);

                    typeText.setText(typeStr);
                    // Only statuses 0, 1 and 2 set the status text; no other value has a case.
                    switch (status) {
                        case 0:
                            statusText.setText("未查看");
                            break;
                        case 1:
                            statusText.setText("已查看");
                            break;
                        case 2:
                            statusText.setText("已回复");
                            break;
                    }
                    timeText.setText(time);
                    // Empty content shows a placeholder, the same one the details screen uses.
                    if (StringUtils.isEmpty(content)) {
                        content = "暂无内容";
                    }
                    contentText.setText(content);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Load-more starts enabled; the first successful response then sets it from hasNextPage.
        recyclerView.setPullLoadEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLoadMoreListener(this);
    }

    /**
     * Same code-to-label mapping as FeedbackDetailsActivity.getTypeDescription: 0 to 5 are
     * specific, and anything else is the catch-all.
     */
    public final String describeType(int type) {
        switch (type) {
            case 0:// 场站位置描述不准确
                return "场站位置描述不准确";
            case 1: //充电桩电价和实际扣款不符
                return "充电桩电价和实际扣款不符";
            case 2: //二维码无法识别
                return "二维码无法识别";
            case 3: //充电桩无法充电
                return "充电桩无法充电";
            case 4: //充电车位被占用
                return "充电车位被占用";
            case 5: //停车费标准不一样
                return "停车费标准不一样";
            default: //其他
                return "其他";
        }
    }

//------------------------------------------------------控件相关-End

//------------------------------------------------------上下拉刷新相关-Start

    @Override
    public void onRefresh() {
        loadFeedbacks(true);
    }

    @Override
    public void onLoadMore() {
        // With no next page nothing is requested, and the pull indicator is stopped after a 100 ms
        // delay on a new Handler.
        if (hasNextPage) {
            loadFeedbacks(false);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.stopRefresh();
                }
            }, 100);
        }
    }

//------------------------------------------------------上下拉刷新相关-End
}
