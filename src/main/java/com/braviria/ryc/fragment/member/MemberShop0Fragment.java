/*
 * Shows a paged list of entries fetched with getCouponList, two entries per row, each with a
 * reduction amount, a name and a price. Tapping either half of a row opens ShopDetailsActivity
 * with type 0 and that entry's uuid. onCreateView builds the XRecyclerView and its adapter in
 * initViews and then calls onRefresh. Pull-to-refresh and load-more both go through loadData,
 * which fetches one page, pairs its entries into rows and appends them to the items list that the
 * adapter renders. The page, hasNextPage and items fields carry paging state from one request to
 * the next, and emptyView shows whether items has anything in it.
 */
package com.braviria.ryc.fragment.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.ui.member.ShopDetailsActivity;
import com.braviria.ryc.widget.XRecyclerView;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;

public class MemberShop0Fragment extends BaseFragment implements View.OnClickListener, XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener {

    public Map<String, Object> data;

    /**
     * Page size sent with each request; loadData sets it back to 10 on every refresh.
     */
    public int pageSize = 10;

    /**
     * Page to request on the next load-more. It starts at 1, and each successful response sets it
     * to the requested page plus one, so it is 2 after the first refresh succeeds.
     */
    public int page = 1;

    /**
     * Copied from the response's hasNextPage flag; while it is false, onLoadMore sends no request.
     */
    public boolean hasNextPage;

    /**
     * Backing list shared with the adapter. Each element is one row holding up to two entries
     * under the keys "0" and "1". It is cleared only when a refresh succeeds and is appended to on
     * every success.
     */
    public List<AdapterTypeBean> items = new ArrayList<>();

    public XRecyclerView.XRecyclerViewAdapter adapter;

    public XRecyclerView recyclerView;

    /**
     * Shown when items has nothing to display; it is toggled only through setEmptyViewVisible.
     */
    public View emptyView;

    /**
     * Puts the map into the fragment's arguments under "data". The cast needs a Serializable map,
     * and onCreate casts it back to HashMap, so a HashMap satisfies both.
     */
    public static MemberShop0Fragment newInstance(Map<String, Object> data) {
        Bundle args = new Bundle();
        args.putSerializable("data", (Serializable) data);
        MemberShop0Fragment fragment = new MemberShop0Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads back the map stored by newInstance; the field stays null when the fragment has
            // no arguments.
            data = (HashMap<String, Object>) getArguments().getSerializable("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_shop_0, container, false);
        // initViews must run before onRefresh because the callbacks in loadData use recyclerView,
        // adapter and emptyView.
        initViews(view);
        onRefresh();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // When there is no further page, no request is made. Instead the loading indicator is
        // stopped 100 ms later through a Handler on the calling thread's looper.
        if (hasNextPage) {
            loadData(false);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.stopRefresh();
                }
            }, 100);
        }
    }

    public final void initViews(View view) {

        emptyView = view.findViewById(R.id.empty);

        recyclerView = (XRecyclerView) view.findViewById(R.id.listView);
        // The adapter renders items with the adapter_shop_0 layout, and bindItem fills both halves
        // of a row from the maps stored under "0" and "1".
        adapter = new XRecyclerView.XRecyclerViewAdapter(activity,items,new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean item, int itemViewType) {
                final Map<String,Object> data = (Map<String, Object>) item.getData();
                switch (item.getType()){
                    default:
                        break;
                }
            }
        }, R.layout.adapter_shop_0) {
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean item, int position) {
                final Map<String,Object> data = (Map<String, Object>) item.getData();
                // A row built from an odd-length page has no "1" entry, so an empty HashMap is
                // passed as the fallback and later tested with isEmpty.
                final Map<String,Object> item0 = ConvertUtil.firstNonEmpty(data.get("0"),new HashMap<String, Object>());
                final Map<String,Object> item1 = ConvertUtil.firstNonEmpty(data.get("1"),new HashMap<String, Object>());
                switch (item.getType()){
                    default:
                        break;
                    case 0:{
                        TextView reduction0 = holder.getTextView(R.id.reduction0);
                        TextView reduction1 = holder.getTextView(R.id.reduction1);
                        // The reduction is divided by 100, formatted to two decimals and split at
                        // the dot into a whole part and a fractional part. For example, 1250
                        // becomes 12.5, and if it is formatted as "12.50" the two views show "12"
                        // and ".50".
                        final String transReduction = ConvertUtil.formatDecimal(ConvertUtil.toDouble(item0.get("reduction")) / 100.00 , 2);
                        reduction0.setText(transReduction.split("\\.")[0]);
                        reduction1.setText("." + transReduction.split("\\.")[1]);

                        TextView productName0 = holder.getTextView(R.id.productName0);
                        TextView productPrice0 = holder.getTextView(R.id.productPrice0);
                        productName0.setText(ConvertUtil.toStringSafe(item0.get("name")));
                        // Unlike the reduction, the price is not divided by 100 and is formatted
                        // with zero decimal places.
                        productPrice0.setText(ConvertUtil.formatDecimal(item0.get("price"), 0));

                        // The listener closes over item0, so the uuid is read from that map when
                        // the tap happens. Type 0 is the extra this list sends.
                        holder.getView(R.id.item0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, ShopDetailsActivity.class);
                                intent.putExtra("type",0);
                                intent.putExtra("uuid", ConvertUtil.toStringSafe(item0.get("uuid")));
                                startActivity(intent);
                            }
                        });

                        // INVISIBLE rather than GONE keeps the empty half's space, so a lone entry
                        // in the last row has the same width and position as entries in full rows.
                        if (item1.isEmpty()) {
                            holder.getView(R.id.item1).setVisibility(View.INVISIBLE);
                        } else {
                            // Set back to VISIBLE explicitly so that a holder last bound to a half
                            // row is not left hidden when it is bound to a full row.
                            holder.getView(R.id.item1).setVisibility(View.VISIBLE);

                            TextView reduction2 = holder.getTextView(R.id.reduction2);
                            TextView reduction3 = holder.getTextView(R.id.reduction3);
                            final String transReduction2 = ConvertUtil.formatDecimal(ConvertUtil.toDouble(item1.get("reduction")) / 100.00 , 2);
                            reduction2.setText(transReduction2.split("\\.")[0]);
                            reduction3.setText("." + transReduction2.split("\\.")[1]);

                            TextView productName1 = holder.getTextView(R.id.productName1);
                            TextView productPrice1 = holder.getTextView(R.id.productPrice1);
                            productName1.setText(ConvertUtil.toStringSafe(item1.get("name")));
                            productPrice1.setText(ConvertUtil.formatDecimal(item1.get("price"), 0));

                            holder.getView(R.id.item1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, ShopDetailsActivity.class);
                                    intent.putExtra("type",0);
                                    intent.putExtra("uuid", ConvertUtil.toStringSafe(item1.get("uuid")));
                                    startActivity(intent);
                                }
                            });

                        }

                        break;
                    }
                }
            }
        };
        // Pull refresh and load-more both start enabled; loadData turns load-more off once the
        // server reports no next page.
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnable(true);
        recyclerView.setPullLoadEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLoadMoreListener(this);
    }

    public final void loadData(final boolean refresh) {
        // A refresh always asks for page 1 whatever the page field holds, while load-more asks for
        // the stored page.
        final int requestPage = refresh ? 1 : page;
        if (refresh) {
            // 加载第一页的内容
            pageSize = 10;
        }
        // disposeRequest runs before the new subscription is assigned to disposable, so the
        // previous reference is dealt with before it is overwritten.
        disposeRequest();
        // The request is subscribed on the io scheduler and its results arrive on the Android main
        // thread, because the callbacks below touch views.
        disposable = ApiClient.createAuthApi("https://api.example").getCouponList(pageSize,requestPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void showError(Map<String,Object> error) {
                        // On an error reported through the observer, the current items are kept,
                        // and the empty view appears only if items is already empty.
                        recyclerView.stopRefresh();
                        if (items.size() > 0) {
                            setEmptyViewVisible(false);
                        } else {
                            setEmptyViewVisible(true);
                        }
                        adapter.notifyDataSetChanged();
                        super.showError(error);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        recyclerView.stopRefresh();
                        // Missing result or list fields fall back to an empty map and an empty
                        // list, so a bare response is treated as an empty page.
                        Map<String, Object> payload = ConvertUtil.firstNonEmpty(result.get("result"), new HashMap<String, Object>());
                        // page advances only here, on success, so after a failure the next
                        // load-more asks for the same page again.
                        page = requestPage + 1;
                        List listEntities = ConvertUtil.firstNonEmpty(payload.get("list"), new ArrayList<Map<String, Object>>());
                        // Items are cleared only once refresh data has arrived, so old rows stay
                        // on screen while a refresh is in progress. On load-more the empty view is
                        // left unchanged.
                        if (refresh) {
                            items.clear();
                            if (listEntities.size() > 0) {
                                setEmptyViewVisible(false);
                            } else {
                                setEmptyViewVisible(true);
                            }
                        }
                        // 数据重组
                        List<Map<String,Object>> temp = new ArrayList<>();
                        // Entries are paired into rows: each even index starts a new row under
                        // "0", then each odd index fills "1" of the row at the same position. Five
                        // entries e0 to e4 give the rows (e0,e1), (e2,e3) and (e4) alone.
                        // temp.get(j) stays in range because there are never more odd indices than
                        // even ones.
                        for (int i = 0; i < listEntities.size(); i += 2) {
                            Map<String,Object> map = new HashMap<String, Object>();
                            map.put("0",(Map<String, Object>) listEntities.get(i));
                            temp.add(map);
                        }
                        int j = 0;
                        for (int i = 1; i < listEntities.size(); i += 2) {
                            Map<String,Object> map = (Map<String, Object>) temp.get(j);
                            map.put("1",(Map<String, Object>) listEntities.get(i));
                            j++;
                        }
                        for (Map<String,Object> p : temp) {
                            final AdapterTypeBean adapterTypeBean = new AdapterTypeBean();
                            // Every row gets type 0, which is the only case bindItem renders.
                            adapterTypeBean.setType(0);
                            adapterTypeBean.setData(p);
                            items.add(adapterTypeBean);
                        }
                        // Load-more stays enabled only while the server says another page exists.
                        hasNextPage = ConvertUtil.toBoolean(payload.get("hasNextPage"));
                        if (hasNextPage) {
                            recyclerView.setPullLoadEnable(true);
                        } else {
                            recyclerView.setPullLoadEnable(false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors raised by the stream land here rather than in showError. The view
                        // handling is the same, and a toast is then shown through showToast.
                        recyclerView.stopRefresh();
                        if (items.size() > 0) {
                            setEmptyViewVisible(false);
                        } else {
                            setEmptyViewVisible(true);
                        }
                        adapter.notifyDataSetChanged();
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * GONE when hidden, so the empty view takes up no layout space.
     */
    public final void setEmptyViewVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

}
