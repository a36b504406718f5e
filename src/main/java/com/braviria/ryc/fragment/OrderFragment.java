/*
 * Lists the user's charging orders in a paged, filterable list and routes each tapped order to the
 * right screen. The tabs and the refresh and load-more gestures, EventBus refresh messages and
 * visibility changes all end in loadOrders, which fetches one page and rebuilds or extends the
 * shared items list that the adapter renders. pageNum, hasNextPage and status carry the paging and
 * filter state between calls. Tapping an order that is still charging first asks the server for
 * its live status through checkOrderStatus. That call then opens the charging screen or the order
 * details, or shows an explanation dialog.
 */
package com.braviria.ryc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.ui.charge.OrderDetailsActivity;
import com.braviria.ryc.ui.scan.ChargingActivity;
import com.braviria.ryc.widget.XRecyclerView;
import com.braviria.ryc.widget.XRecyclerView.XRecyclerViewAdapter;
import com.braviria.ryc.R;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.ui.CenterDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;

/**
 * 订单Fragment
 */
public class OrderFragment extends BaseFragment implements XRecyclerView
.OnRefreshListener, XRecyclerView.OnLoadMoreListener {

    /**
     * Page numbers start at 1. A refresh asks for page 1, and each successful response moves
     * pageNum to the page after the one received.
     */
    public int pageSize = 10;//每页显示的条目数量
    public int pageNum = 1;//显示的页数
    /**
     * Taken from the last successful response; onLoadMore only requests another page while this is
     * true.
     */
    public boolean hasNextPage;//是否有下一页
    public View emptyView;//空View 订单无数据时显示
    /**
     * Holds order rows of type 0, each carrying one order map from the response, plus at most one
     * trailing type 1 row that marks the end of the list. The adapter is given this same list, so
     * every change must be followed by notifyDataSetChanged.
     */
    public List<AdapterTypeBean> items = new ArrayList<>();
    public XRecyclerView recyclerView;
    public TabLayout tabLayout;
    public TabLayout.OnTabSelectedListener tabListener;
    public XRecyclerView.XRecyclerViewAdapter adapter;
    public CenterDialog messageDialog;
    public TextView messageView;
    /**
     * Set by the tab listener: tab 0 gives 0, tab 1 gives 1, and tab 2 gives null. It is read on
     * every loadOrders call, so a change applies to the next page requested.
     */
    public Integer status = 0;//获取订单列表查询条件 status 不传为查询全部 0待充电,充电中 1完成
    public String[] tabTitles = {"未完成", "已完成", "全部"};
    /**
     * Becomes true once the views exist, so setUserVisibleHint cannot start a load before
     * recyclerView and adapter are created.
     */
    public boolean loaded;
    /**
     * Kept apart from the list request's disposable so the two kinds of request can be cancelled
     * independently.
     */
    private Disposable statusDisposable;
    /**
     * The dialog's built-in text, kept so a status check without a server remark can put it back
     * after an earlier remark replaced it.
     */
    private String defaultMessage;

    /**
     * 加载更多 点击
     */
    @Override
    public void onLoadMore() {
        // A load-more is only requested while the server reported more pages. Otherwise pageNum
        // stays as it is and only the loading indicator is stopped.
        if (hasNextPage) {
            loadOrders(false);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.stopRefresh();
                }
            }, 100);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Registration here is paired with unregistration in onDestroyView, so each created view
        // registers exactly once.
        EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.fragment_order, container, false);
        initViews(view);
        createMessageDialog();
        // Marked before the visibility check so that later setUserVisibleHint(true) calls also
        // trigger reloads.
        loaded = true;
        // Loads at once only when the fragment is already visible; a hidden fragment waits for
        // setUserVisibleHint.
        if (getUserVisibleHint()) {
            loadOrders(true);
        }
        return view;
    }

    /**
     * 订单页面销毁时 在onDestroyView()方法中取消注销订阅者
     */
    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        // Cancels a pending status check so its callback cannot open a screen or dialog after the
        // view is gone.
        if (statusDisposable != null) {
            statusDisposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * 收到 ConsumerNext 或 ChargingActivity 刷新消息时 刷新订单列表
     *
     * @param event 刷新信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent event) {
        // Both event names cause the same full reload from page 1. Events with any other name are
        // ignored.
        if (event.getRefreshName().equals("ConsumerNext")) {
            loadOrders(true);
        }

        if (event.getRefreshName().equals("ChargingActivity")) {
            loadOrders(true);
        }
    }

    /**
     * 选择列表刷新 刷新数据
     */
    @Override
    public void onRefresh() {
        loadOrders(true);
    }

    /**
     * 加载订单数据
     *
     * @param refresh 是否为刷新
     */
    public final void loadOrders(final boolean refresh) {
        // A refresh restores the page size to 10 before page 1 is requested.
        if (refresh) {
            pageSize = 10;
        }
        // A refresh always asks for page 1 and ignores pageNum; a load-more asks for the page
        // stored after the last success.
        final int page = refresh ? 1 : pageNum;

        // This runs before disposable is overwritten, so the earlier request is handled while it
        // is still referenced.
        disposeRequest();

        disposable = ApiClient.createAuthApi("https://api.charging.example").getChargeRecords(pageSize,
                page, status).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new
                ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void showError(Map<String, Object> response) {
                        // On a server error the empty view follows what is already shown: it
                        // appears only if no rows were loaded before, so a failed refresh keeps
                        // the old list.
                        recyclerView.stopRefresh();
                        if (items.size() > 0) {
                            setEmptyVisible(false);
                        } else {
                            setEmptyVisible(true);
                        }
                        super.showError(response);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        recyclerView.stopRefresh();
                        // A missing or empty result falls back to an empty map, so the lookups
                        // below yield an empty list and a false hasNextPage instead of failing.
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(response.get("result"),
                                new HashMap<String, Object>());
                        // The page counter advances even when the page is empty. Example: a
                        // refresh asks for 1, a success makes it 2, and the next load-more asks
                        // for page 2.
                        pageNum = page + 1;
                        List<Map<String, Object>> list = ConvertUtil.firstNonEmpty(result.get
                                ("list"), new ArrayList<Map<String, Object>>());

                        // Old rows are cleared only when the refresh response arrives, so the
                        // previous list stays on screen while it loads. The empty view is only
                        // decided on refresh; a load-more never changes it.
                        if (refresh) {
                            items.clear();
                            if (list.size() > 0) {
                                setEmptyVisible(false);
                            } else {
                                setEmptyVisible(true);
                            }
                        }

                        // Each order map is appended as a type 0 row in server order after any
                        // rows already held.
                        for (Map<String, Object> datum : list) {
                            AdapterTypeBean adapterTypeBean = new AdapterTypeBean();
                            adapterTypeBean.setType(0);
                            adapterTypeBean.setData(datum);
                            items.add(adapterTypeBean);
                        }
                        // Example: a response with hasNextPage false and 4 rows gives 5 items, the
                        // last one a type 1 end marker. Pull-to-load is also disabled, and
                        // onLoadMore then stops without requesting.
                        hasNextPage = ConvertUtil.toBoolean(result.get("hasNextPage"));
                        if (hasNextPage) {
                            recyclerView.setPullLoadEnable(true);
                        } else {
                            recyclerView.setPullLoadEnable(false);
                            if (items.size() > 0) {
                                //当前没有更多为最后一项数据
                                AdapterTypeBean adapterTypeBean = new AdapterTypeBean();
                                adapterTypeBean.setType(1);
                                items.add(adapterTypeBean);
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On a network failure the list is kept as it is and only the empty-view
                        // state and a toast change; pageNum is not advanced.
                        recyclerView.stopRefresh();
                        if (items.size() > 0) {
                            setEmptyVisible(false);
                        } else {
                            setEmptyVisible(true);
                        }
                        showToast("网络错误", 0);
                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each time the fragment becomes visible after its views exist, the list is reloaded from
        // page 1.
        if (isVisibleToUser && loaded) {
            loadOrders(true);
        }
    }

    /**
     * 检查订单的状态
     *
     * @param uuid  交易唯一标识
     * @param orderNum 订单号 充电中订单编号
     */
    public final void checkOrderStatus(final String uuid, final String orderNum) {
        // A status check keeps its own disposable, so it replaces only an earlier status check and
        // leaves a pending list request running.
        if (statusDisposable != null) {
            statusDisposable.dispose();
        }

        // The status request runs on the io scheduler and its result is handled on the main
        // thread, where starting activities and showing the dialog is allowed.
        statusDisposable = ApiClient.createAuthApi("https://api.charging.example").getChargingStatus(uuid)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe
                (new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(response.get
                                ("result"), new HashMap<String, Object>());
                        // A missing or unreadable status becomes 2, which falls to the default
                        // branch and shows the dialog.
                        int status = ConvertUtil.toIntegerOrDefault(result.get("status"), 2);
                        Intent intent;
                        switch (status) {
                            case 0://充电中
                                // An order still charging opens the charging screen with its order
                                // number and a status extra of 2.
                                intent = new Intent(OrderFragment.this.activity,
                                        ChargingActivity.class);
                                intent.putExtra("status", 2);
                                intent.putExtra("orderNum", orderNum);
                                startActivity(intent);
                                break;
                            case 1://已完成
                                // A finished order opens its details, identified by uuid.
                                intent = new Intent(OrderFragment.this.activity,
                                        OrderDetailsActivity.class);
                                intent.putExtra("uuid", uuid);
                                startActivity(intent);
                                break;
                            default://未知的错误
                                // The server remark replaces the default dialog text. Without a
                                // remark the default text is shown.
                                String remark = ConvertUtil.toStringSafe(result.get("remark"));
                                messageView.setText(remark.isEmpty() ? defaultMessage : remark);
                                messageDialog.show();
                                break;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * 创建消息提示框
     */
    public final void createMessageDialog() {
        // Builds the dialog once per view creation. messageView is kept in a field so
        // checkOrderStatus can change the text before each show.
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_text_message,
                null);
        TextView titleView = view.findViewById(R.id.dialog_center_title);
        messageView = view.findViewById(R.id.dialog_center_message);
        TextView confirmButton = view.findViewById(R.id.dialog_center_confirm);
        titleView.setText("订单异常说明");
        String message = "暂未查到该订单的最新状态，请稍后再试。如有影响您的使用，请联系" +
                "客服处理。";
        messageView.setText(message);
        defaultMessage = message;
        // Lets a long server remark scroll inside the message view.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        confirmButton.setText("知道了");

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });

        // The dialog is created after the confirm listener is set; that listener only refers to
        // messageDialog when clicked, by which time the field is set.
        messageDialog = new CenterDialog(activity, view, true, true);
    }

    /**
     * 初始化列表控件
     *
     * @param view 父Fragment控件
     */
    public final void initViews(View view) {
        emptyView = view.findViewById(R.id.empty_order);

        TextView titleView = view.findViewById(R.id.title);
        titleView.setText("充电订单");

        //初始化 订单状态 Tab
        tabLayout = view.findViewById(R.id.order_tab_layout);

        // Tabs are added in tabTitles order, so a tab's position is the index the selection
        // listener maps to a status filter.
        for (String title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }

        tabListener = new TabLayout.OnTabSelectedListener() {
            /**
             * 当选中Tab时
             */
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                //0未完成，1已完成，2全部
                switch (position) {
                    case 0:
                        status = 0;
                        break;
                    case 1:
                        status = 1;
                        break;
                    case 2:
                        // A null status requests every order, with no status filter.
                        status = null;
                        break;
                }
                // Any new filter restarts the list from page 1 and discards rows loaded under the
                // previous filter.
                loadOrders(true);
            }

            /**
             * 当离开 Tab 时
             */
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            /**
             * 当再次选中 Tab 时
             */
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabListener);

        //初始化订单列表
        recyclerView = view.findViewById(R.id.xrv_order);
        // The adapter renders the shared items list. The two layout ids serve order rows and the
        // end-of-list row.
        adapter = new XRecyclerViewAdapter(activity, items, new XRecyclerViewAdapter
                .OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean adapterTypeBean, int position) {
                Map<String, Object> bean = adapterTypeBean.getData();
                int adapterType = adapterTypeBean.getType();
                switch (adapterType) {
                    case 0:
                        // The status of the tapped row comes from the list data, which may be out
                        // of date, so a charging row is checked against the server below.
                        int status = ConvertUtil.toInteger(bean.get("status"));
                        Intent intent;
                        switch (status) {
                            // For an order that was charging when the list loaded, the live status
                            // decides where to go: it may have finished meanwhile.
                            case 0:
                                //充电中
                                checkOrderStatus(ConvertUtil.toStringSafe(bean.get
                                        ("uuid")), ConvertUtil.toStringSafe(bean.get("orderNum")));
                                break;
                            case 1:
                                //已完成
                                intent = new Intent(activity,
                                        OrderDetailsActivity.class);
                                intent.putExtra("uuid", ConvertUtil.toStringSafe(bean.get
                                        ("uuid")));
                                startActivity(intent);
                                break;
                            // Any status other than 0 or 1 only shows a toast and navigates
                            // nowhere.
                            default:
                                showToast("订单状态异常", 0);
                                break;
                        }
                        break;
                    // The end-of-list row carries no data and a tap on it does nothing.
                    case 1:
                        //没有更多
                        break;
                }
            }
        }, R.layout.list_item_order, R.layout.list_item_order_no_more) {
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean adapterTypeBean, int position) {
                Map<String, Object> bean = adapterTypeBean.getData();
                int adapterType = adapterTypeBean.getType();
                switch (adapterType) {
                    case 0:
                        TextView timeView = holder.getTextView(R.id.order_item_time);
                        TextView stateView = holder.getTextView(R.id.order_item_state);
                        TextView stationView = holder.getTextView(R.id.order_item_station);
                        TextView pilesView = holder.getTextView(R.id.order_item_piles);
                        TextView degreeView = holder.getTextView(R.id.order_item_degree_text);
                        View degree = holder.getView(R.id.order_item_degree);
                        TextView moneyView = holder.getTextView(R.id.order_item_money);

                        String bt = ConvertUtil.toStringSafe(bean.get("beginTime"));
                        String pn = ConvertUtil.toStringSafe(bean.get("parkName"));
                        String pm = ConvertUtil.toStringSafe(bean.get("pileNum"));
                        // Degree is divided by 1000 before display. Example: 12345 becomes 12.345
                        // and is formatted with 3 as the digits argument.
                        double de = ConvertUtil.toDouble(bean.get("degree")) / 1000;
                        // Money is divided by 100. Example: 1250 becomes 12.5 before formatting
                        // with 2 as the digits argument.
                        double tm = ConvertUtil.toDouble(bean.get("totalMoney")) / 100;
                        int st = ConvertUtil.toInteger(bean.get("status"));

                        timeView.setText(bt);
                        stationView.setText("充电场站：" + pn);
                        pilesView.setText("充电枪号：" + pm);
                        degreeView.setText("充电度数：" + ConvertUtil.formatDecimal(de, 3) +
                                "度");
                        moneyView.setText(ConvertUtil.formatDecimal(tm, 2));

                        // A charging order (0) shows no state text and hides its degree row. A
                        // finished order (1) shows its state and the degree.
                        switch (st) {
                            case 0:
                                stateView.setText("");
                                degree.setVisibility(View.INVISIBLE);
                                degreeView.setVisibility(View.INVISIBLE);
                                break;
                            case 1:
                                stateView.setText("已完成");
                                degree.setVisibility(View.VISIBLE);
                                degreeView.setVisibility(View.VISIBLE);
                                break;
                        }
                        break;
                    case 1:
                        break;
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Load-more starts enabled before the first response; each successful load then sets it
        // from hasNextPage.
        recyclerView.setPullLoadEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLoadMoreListener(this);
    }

    /**
     * 设置空View是否显示
     *
     * @param visible 可见性
     */
    public final void setEmptyVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

}
