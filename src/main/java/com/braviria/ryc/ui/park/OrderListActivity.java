/*
 * Shows the parking-order list in a pull-to-refresh XRecyclerView. initViews builds an adapter
 * over the shared orderBeans list and wires up the refresh, load-more, item-click and
 * section-explain listeners. On every onStart, loadData refills that list and notifies the
 * adapter, so the list is rebuilt each time the screen becomes visible. Tapping an entry whose
 * type is 0 opens the order-details screen.
 */
package com.braviria.ryc.ui.park;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.widget.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：订单列表</p>
 */
public class OrderListActivity extends BaseActivity implements XRecyclerView.OnRefreshListener,
        XRecyclerView.OnLoadMoreListener,View.OnClickListener {

    /**
     * Given to the adapter in initViews and changed in place by loadData, which then calls
     * notifyDataSetChanged so the rows are redrawn.
     */
    public List<AdapterTypeBean> orderBeans = new ArrayList<>();
    public XRecyclerView.XRecyclerViewAdapter adapter;
    public XRecyclerView recyclerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadData();
    }

    @Override
    public void onRefresh() {
        // Only ends the refresh indicator; nothing is reloaded on pull.
        recyclerView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        recyclerView.stopRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvSectionExplain:
                break;
        }
    }

    public final void initViews(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        initTitleToolbar("停车订单",toolbar);

        findViewById(R.id.tvSectionExplain).setOnClickListener(this);

        recyclerView = findViewById(R.id.xRvList);
        // The adapter gets the shared list, the item click listener and item_order as the row
        // layout; bindItem is called for each row with that row's bean and position.
        adapter = new XRecyclerView.XRecyclerViewAdapter(this,orderBeans,
                new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, AdapterTypeBean data, int position) {
                        Object object = data.getData();
                        if(data.getType() == 0){//跳转--订单详情
                            Intent intent = new Intent(OrderListActivity.this,OrderDetailsActivity.class);
                            startActivity(intent);
                        }
                    }
                },R.layout.item_order) {
            @Override
            public void bindItem(XViewHolder viewHolder, AdapterTypeBean data, int position) {
                Object object = data.getData();
                int type = data.getType();
            }
        };
        recyclerView.setAdapter(adapter);
        // Enables the load-more footer so that scrolling to the end can trigger onLoadMore.
        recyclerView.setPullLoadEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLoadMoreListener(this);
    }

    /**
     * Clearing first keeps exactly three entries on repeated onStart calls instead of adding three
     * more each time. This must run after initViews creates the adapter, which holds because
     * onCreate always runs before onStart.
     */
    public final void loadData(){
        orderBeans.clear();
        orderBeans.add(new AdapterTypeBean());
        orderBeans.add(new AdapterTypeBean());
        orderBeans.add(new AdapterTypeBean());
        adapter.notifyDataSetChanged();
    }

}
