/*
 * Shows a paged list of entries fetched with getEntityList, two per row, each with an image loaded
 * by Glide, a name and a price. Tapping either half of a row opens ShopDetailsActivity with type 1
 * and that entry's uuid. onCreateView sets up the XRecyclerView and adapter in initViews and then
 * calls onRefresh. Refresh and load-more both call loadData, which requests one page, pairs the
 * returned entries into rows and appends them to items, the list the adapter draws from. The page,
 * hasNextPage and items fields hold paging state between requests, and emptyView reflects whether
 * items is empty.
 */
package com.braviria.ryc.fragment.member;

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
import com.braviria.ryc.ui.member.ShopDetailsActivity;
import com.braviria.ryc.widget.XRecyclerView;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;

import com.bumptech.glide.Glide;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Consumer;

public class MemberShop1Fragment extends BaseFragment implements View.OnClickListener, XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener {

    public Map<String, Object> data;

    /**
     * Number of entries requested per page; every refresh sets it back to 10.
     */
    public int pageSize = 10;

    /**
     * Page number used by the next load-more. A successful response sets it to the requested page
     * plus one, so it becomes 2 after page 1 loads.
     */
    public int page = 1;

    /**
     * Taken from the response's hasNextPage value; onLoadMore only requests data while it is true.
     */
    public boolean hasNextPage;

    /**
     * Rows shown by the adapter, each a map with up to two entries under "0" and "1". A successful
     * refresh empties it first, and every success appends to it.
     */
    public List<AdapterTypeBean> items = new ArrayList<>();

    public XRecyclerView.XRecyclerViewAdapter adapter;

    public XRecyclerView recyclerView;

    public View emptyView;

    /**
     * Stores the map as a Serializable argument under "data". onCreate casts it back to HashMap,
     * so the caller's map has to be a HashMap.
     */
    public static MemberShop1Fragment newInstance(Map<String, Object> data) {
        Bundle args = new Bundle();
        args.putSerializable("data", (Serializable) data);
        MemberShop1Fragment fragment = new MemberShop1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Null is kept when there are no arguments; otherwise this is the map stored by
            // newInstance.
            data = (HashMap<String, Object>) getArguments().getSerializable("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_shop_1, container, false);
        // The views and adapter are created before the first request so that its callbacks can
        // update them.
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

    public final void initViews(View view) {

        emptyView = view.findViewById(R.id.empty);

        recyclerView = (XRecyclerView) view.findViewById(R.id.listView);
        // Rows are drawn with the adapter_shop_1 layout; bindItem reads the two entries of each
        // row from the keys "0" and "1".
        adapter = new XRecyclerView.XRecyclerViewAdapter(activity, items, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean item, int itemViewType) {
                final Map<String, Object> data = (Map<String, Object>) item.getData();
                switch (item.getType()) {
                    default:
                        break;
                }
            }
        }, R.layout.adapter_shop_1) {
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean item, int position) {
                final Map<String, Object> data = (Map<String, Object>) item.getData();
                final Map<String, Object> item0 = ConvertUtil.firstNonEmpty(data.get("0"), new HashMap<String, Object>());
                // The second entry is absent in the last row of an odd-length page; the empty
                // HashMap fallback lets the isEmpty test below hide that half.
                final Map<String, Object> item1 = ConvertUtil.firstNonEmpty(data.get("1"), new HashMap<String, Object>());
                switch (item.getType()) {
                    default:
                        break;
                    case 0: {
                        // The same three locals are reused for both halves and are reassigned
                        // before each use.
                        TextView productPrice, productName;
                        ImageView productPic;

                        productPic = holder.getImageView(R.id.productPic0);
                        // Glide loads the entry's imageUrl into the first half's image view. A new
                        // into call on the same ImageView replaces any earlier load, so a rebound
                        // holder shows the current row's image.
                        Glide.with(activity)
                                .load(ConvertUtil.toStringSafe(item0.get("imageUrl")))
                                .into(productPic);

                        productName = holder.getTextView(R.id.goodsName0);
                        productName.setText(ConvertUtil.toStringSafe(item0.get("name")));

                        productPrice = holder.getTextView(R.id.goodsPrice0);
                        // The price is shown with zero decimal places.
                        productPrice.setText(ConvertUtil.formatDecimal(item0.get("price"), 0));

                        // Captures item0, so the uuid is taken from that entry when the tap
                        // happens. Type 1 is the value this list sends to ShopDetailsActivity.
                        holder.getView(R.id.goodsItem0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, ShopDetailsActivity.class);
                                intent.putExtra("type",1);
                                intent.putExtra("uuid", ConvertUtil.toStringSafe(item0.get("uuid")));
                                startActivity(intent);
                            }
                        });

                        // INVISIBLE keeps the missing half's layout space, so a single entry in
                        // the final row lines up with the left column of full rows.
                        if (item1.isEmpty()) {
                            holder.getView(R.id.goodsItem1).setVisibility(View.INVISIBLE);
                        } else {
                            // Restored explicitly so that a holder previously used for a half row
                            // shows its second half again.
                            holder.getView(R.id.goodsItem1).setVisibility(View.VISIBLE);

                            productPic = holder.getImageView(R.id.productPic1);
                            Glide.with(activity)
                                    .load(ConvertUtil.toStringSafe(item1.get("imageUrl")))
                                    .into(productPic);

                            productName = holder.getTextView(R.id.goodsName1);
                            productName.setText(ConvertUtil.toStringSafe(item1.get("name")));

                            productPrice = holder.getTextView(R.id.goodsPrice1);
                            productPrice.setText(ConvertUtil.formatDecimal(item1.get("price"), 0));

                            holder.getView(R.id.goodsItem1).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(activity, ShopDetailsActivity.class);
                                    intent.putExtra("type",1);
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
        // Load-more starts enabled and is later switched according to the hasNextPage value in
        // each response.
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnable(true);
        recyclerView.setPullLoadEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLoadMoreListener(this);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // With no further page, nothing is requested, and the loading indicator is stopped after a
        // 100 ms delay posted on the calling thread's looper.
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

    public final void loadData(final boolean refresh) {
        // Refresh always starts at page 1; load-more continues from the stored page.
        final int requestPage = refresh ? 1 : page;
        if (refresh) {
            // 加载第一页的内容
            pageSize = 10;
        }
        // The previous reference is handled by disposeRequest before disposable is overwritten
        // with the new subscription.
        disposeRequest();
        // The network work is subscribed on the io scheduler and the callbacks run on the main
        // thread, where views can be updated.
        disposable = ApiClient.createAuthApi("https://api.example").getEntityList(pageSize,requestPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void showError(Map<String,Object> error) {
                        // After an error reported through the observer, the existing rows stay,
                        // and the empty view is shown only if there are no rows.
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
                        // Absent result or list fields fall back to an empty map and an empty
                        // list, which leads to adding no rows.
                        Map<String, Object> payload = ConvertUtil.firstNonEmpty(result.get("result"), new HashMap<String, Object>());
                        // Only a successful response moves page forward, so a failed load-more is
                        // retried with the same page number.
                        page = requestPage + 1;
                        List listEntities = ConvertUtil.firstNonEmpty(payload.get("list"), new ArrayList<Map<String, Object>>());
                        // Clearing waits until refresh data has arrived, so the old rows remain
                        // visible until then. A load-more leaves the empty view as it was.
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
                        // Pairing works like this: even indices each open a row holding "0", then
                        // odd indices add "1" to the row with the same position. Four entries e0
                        // to e3 give (e0,e1) and (e2,e3). Three entries give (e0,e1) and (e2)
                        // alone, with the first half only.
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
                            // Type 0 is the only type bindItem draws, so every row uses it.
                            adapterTypeBean.setType(0);
                            adapterTypeBean.setData(p);
                            items.add(adapterTypeBean);
                        }
                        // Load-more is switched off once the server reports no further page.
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
                        // Stream errors arrive here instead of in showError. The views are handled
                        // the same way, followed by a toast from showToast.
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
     * Hidden means GONE, so the empty view releases its layout space.
     */
    public final void setEmptyViewVisible(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

}
