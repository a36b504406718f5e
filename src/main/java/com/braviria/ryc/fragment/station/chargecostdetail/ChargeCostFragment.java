/*
 * Lists the time-of-day price bands of a charge as a fixed, non-paged list. newInstance puts the
 * band maps in the arguments, onCreate reads them back into data, and onCreateView builds the
 * adapter before bindData wraps each map as a type 0 row. Binding a row names the band and shows
 * its time range and current-band marker. Raw amounts are divided by 100 before the unit price, an
 * optional struck-through original price, and the electricity and service parts are shown.
 */
package com.braviria.ryc.fragment.station.chargecostdetail;

import android.graphics.Paint;
import android.os.Bundle;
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
import com.braviria.ryc.widget.XRecyclerView;

import app.util.ConvertUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 充电消费明细-电费/服务费Fragment
 */
public class ChargeCostFragment extends BaseFragment {

    public XRecyclerView recyclerView;
    public XRecyclerView.XRecyclerViewAdapter adapter;

    /**
     * The adapter reads from this same list, so bindData rebuilds it in place instead of replacing
     * it.
     */
    public List<AdapterTypeBean> items = new ArrayList<>();
    /**
     * Must be an ArrayList of serializable maps, since newInstance casts it to Serializable and
     * onCreate casts it back to ArrayList.
     */
    public List<Map<String, Object>> data; //电费/服务费详情

    public static ChargeCostFragment newInstance(List<Map<String, Object>> data){

        Bundle bundle = new Bundle();
        // A list type that is not Serializable fails here with a ClassCastException.
        bundle.putSerializable("data", (Serializable) data);

        ChargeCostFragment fragment=new ChargeCostFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments data stays null, and the loop in bindData then throws.
        if(getArguments() != null){
            data = (ArrayList<Map<String, Object>>) getArguments().getSerializable("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_charge_cost, container, false);

        // initView has to come first because bindData notifies the adapter that initView creates.
        initView(view);

        bindData(); //绑定数据

        return view;
    }

    /**
     * 绑定数据
     */
    public final void bindData(){

        // Cleared first so a recreated view does not show each band twice.
        items.clear();

        for (Map<String, Object> item : data){

            AdapterTypeBean typeBean = new AdapterTypeBean();
            typeBean.setType(0);
            typeBean.setData(item);

            items.add(typeBean);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化控件
     */
    public final void initView(View view){

        recyclerView = (XRecyclerView) view.findViewById(R.id.recyclerView);

        // Only one row layout is passed, matching the single row type that bindData creates.
        adapter = new XRecyclerView.XRecyclerViewAdapter(getContext(), items, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean itemData, int position) {

            }
        }, R.layout.item_charge_cost_time_quantum) {
            @Override
            public void bindItem(XRecyclerView.XRecyclerViewAdapter.XViewHolder holder, AdapterTypeBean itemData, int position) {

                Map<String, Object> item = (Map<String, Object>) itemData.getData();

                switch (itemData.getType()){
                    case 0:

                        TextView tvType = holder.getTextView(R.id.electType);
                        TextView tvCostTime = holder.getTextView(R.id.costTime);
                        ImageView ivCurrentTime = holder.getImageView(R.id.currentTime);
                        TextView tvPrice = holder.getTextView(R.id.price);
                        TextView tvSourcePrice = holder.getTextView(R.id.sourcePrice);
                        TextView tvCostPrice = holder.getTextView(R.id.costPrice);
                        View viewLine = holder.getView(R.id.line);
                        TextView tvServiceCostPrice = holder.getTextView(R.id.serviceCostPrice);

                        int type = ConvertUtil.toInteger(item.get("type")); //类型
                        // Band types outside 1 to 5 set nothing, so a recycled row keeps its
                        // previous band name.
                        switch (type){
                            case 1:
                                tvType.setText("峰电");
                                break;
                            case 2:
                                tvType.setText("谷电");
                                break;
                            case 3:
                                tvType.setText("平电");
                                break;
                            case 4:
                                tvType.setText("尖电");
                                break;
                            case 5:
                                tvType.setText("深谷电");
                                break;
                        }

                        // Start and end are joined with a hyphen, e.g. 08:00 and 12:00 give
                        // 08:00-12:00.
                        String costTime = ConvertUtil.toStringSafe(item.get("start")) + "-" + ConvertUtil.toStringSafe(item.get("end")); //时间段
                        tvCostTime.setText(costTime);

                        int isNow = ConvertUtil.toInteger(item.get("isNow")); //是否当前时间段
                        if(1 == isNow){
                            ivCurrentTime.setVisibility(View.VISIBLE);
                        } else {
                            ivCurrentTime.setVisibility(View.GONE);
                        }

//元为单位
                        double totalMoney = ConvertUtil.toDouble(item.get("totalMoney")); //总单价
                        // Raw values are in hundredths, e.g. 150 becomes 1.5 and is shown as 1.50.
                        totalMoney = totalMoney/100;

                        // setFlags replaces all paint flags with these two, and it runs on every
                        // bind whether or not the original price ends up visible.
                        tvSourcePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //添加中划线、抗锯齿

                        int hasDiscount = ConvertUtil.toInteger(item.get("hasDiscount")); //是否有折扣
                        double discountMoney = ConvertUtil.toDouble(item.get("discountMoney")); //优惠单价
                        discountMoney = discountMoney / 100;
                        // The discounted price is used only when the flag is 1 and the amount is
                        // positive; e.g. totalMoney 150, discountMoney 120 and hasDiscount 1 show
                        // 1.20 beside a struck-through 1.50元/度.
                        if(discountMoney > 0 && hasDiscount == 1){
                            tvSourcePrice.setVisibility(View.VISIBLE);
                            tvPrice.setText(ConvertUtil.formatDecimal(discountMoney, 2));
                            if(totalMoney > 0) {
                                tvSourcePrice.setText(ConvertUtil.formatDecimal(totalMoney, 2) + "元/度");
                            } else {
                                tvSourcePrice.setText("--");
                            }
                        } else {
                            // INVISIBLE keeps the original price's layout space, unlike GONE.
                            tvSourcePrice.setVisibility(View.INVISIBLE);
                            tvSourcePrice.setText("--");
                            if(totalMoney > 0) {
                                tvPrice.setText(ConvertUtil.formatDecimal(totalMoney, 2));
                            } else {
                                tvPrice.setText("--");
                            }
                        }

                        double electMoney = ConvertUtil.toDouble(item.get("electMoney")); //电花费单价
                        electMoney = electMoney / 100;
                        // Zero, negative or missing amounts blank and hide the text but keep its
                        // space.
                        if(electMoney > 0){
                            tvCostPrice.setText("电费" + ConvertUtil.formatDecimal(electMoney, 2) + "元/度");
                            tvCostPrice.setVisibility(View.VISIBLE);
                            viewLine.setVisibility(View.VISIBLE);
                        } else {
                            tvCostPrice.setText("");
                            tvCostPrice.setVisibility(View.INVISIBLE);
                            viewLine.setVisibility(View.GONE);
                        }

                        double serviceMoney = ConvertUtil.toDouble(item.get("serviceMoney")); //服务花费单价
                        serviceMoney = serviceMoney / 100;
                        // This block runs after the electricity block, so it sets the divider's
                        // final visibility: electMoney 80 with serviceMoney 0 leaves the divider
                        // gone.
                        if(serviceMoney > 0){
                            tvServiceCostPrice.setText("服务费" + ConvertUtil.formatDecimal(serviceMoney, 2) + "元/度");
                            tvServiceCostPrice.setVisibility(View.VISIBLE);
                            viewLine.setVisibility(View.VISIBLE);
                        } else {
                            tvServiceCostPrice.setText("");
                            tvServiceCostPrice.setVisibility(View.INVISIBLE);
                            viewLine.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };

        recyclerView.setAdapter(adapter);
        // Both pull gestures are off because the whole list comes from the arguments.
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setPullLoadEnable(false);
    }
}
