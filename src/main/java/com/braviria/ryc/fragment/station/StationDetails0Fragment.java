/*
 * Shows a station's charging prices and parking fee from a map passed in through the fragment
 * arguments. newInstance stores the map in the Bundle, onCreate reads it back into data, and
 * onCreateView builds the page from it in initViews, so data must be set before the view is
 * created. The DC and AC sections are filled the same way: find the price rule marked as current,
 * scale its amounts, and choose a discounted or a plain display. A tap on the price row opens the
 * price-rule screen with the same map, and a tap on the parking-fee row opens login or the car
 * screen depending on the token.
 */
package com.braviria.ryc.fragment.station;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braviria.ryc.App;
import com.braviria.ryc.LoginActivity;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.ui.car.MyCarActivity;
import com.braviria.ryc.ui.station.StationDetailsPriceNewRuleActivity;

import app.util.ConvertUtil;
import app.util.DensityUtils;
import app.util.StringUtils;
import app.util.ToastHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationDetails0Fragment extends BaseFragment implements View.OnClickListener {
    /**
     * Station map read by both initViews and onClick; the keys used here are directCount,
     * alternatingCount, dcPriceRuleList, acPriceRuleList and parkFee.
     */
    public Map<String, Object> data;

    /**
     * The map is cast to Serializable to go into the Bundle, and onCreate casts it back to
     * HashMap, so callers must pass a HashMap or a subclass of it.
     */
    public static StationDetails0Fragment newInstance(Map<String, Object> data) {
        Bundle args = new Bundle();
        args.putSerializable("data", (Serializable) data);
        StationDetails0Fragment fragment = new StationDetails0Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // data stays null when no arguments were set, so the fragment has to be created through
        // newInstance.
        if (getArguments() != null) {
            data = (HashMap<String, Object>) getArguments().getSerializable("data");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_details_0, container, false);
        initViews(view);
        return view;
    }

    /**
     * 初始化控件
     */
    public final void initViews(View view) {
        LinearLayout lldcView = view.findViewById(R.id.lldc);
        LinearLayout lldcView2 = view.findViewById(R.id.lldc2);
        TextView tvdcPriceView = view.findViewById(R.id.tvdcPrice);
        TextView tvdcCountView = view.findViewById(R.id.tvdcCount);
        TextView tvdcOriginalPriceView = view.findViewById(R.id.tvdcOriginalPrice);
        TextView tvdcTimeView = view.findViewById(R.id.tvdcTime);

        LinearLayout llacView = view.findViewById(R.id.llac);
        LinearLayout llacView2 = view.findViewById(R.id.llac2);
        TextView tvacPriceView = view.findViewById(R.id.tvacPrice);
        TextView tvacCountView = view.findViewById(R.id.tvacCount);
        TextView tvacOriginalPriceView = view.findViewById(R.id.tvacOriginalPrice);
        TextView tvacTimeView = view.findViewById(R.id.tvacTime);

        view.findViewById(R.id.llParkFee).setOnClickListener(this);

        TextView tvParkFeeView = view.findViewById(R.id.tvParkFee);
        View llPark = view.findViewById(R.id.llPark);

        view.findViewById(R.id.llPrice).setOnClickListener(this);

        // setFlags replaces every paint flag with strike-through plus anti-alias, so the original
        // price is always drawn crossed out; it is only seen when the discount branch makes it
        // visible.
        tvdcOriginalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        tvacOriginalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);


        //设置样式
        Double directCount = ConvertUtil.toDouble(data.get("directCount"));
        List dcPriceRuleList = ConvertUtil.firstNonEmpty(data.get("dcPriceRuleList"), new ArrayList<>());
        // The DC block is shown only for a positive pile count; a count of 0 hides it and skips
        // the rule scan entirely.
        if (directCount > 0) {
            lldcView.setVisibility(View.VISIBLE);
            //直流桩单价(当前时间)
            double dcTotal = 0;
            //直流桩单价(当前时段的优惠单价)
            double dcDiscount = 0;
            //直流桩时间(当前时间)
            String dcTime = "";
            //直流桩是否有优惠（1-有优惠）
            int dcHasDiscount = 0;
            // Every rule is scanned, and each one flagged isNow == 1 overwrites the values, so if
            // several are flagged the last one wins; if none is, the price stays 0 and the time
            // stays empty.
            for (int i = 0; i < dcPriceRuleList.size(); i++) {
                Map dcPriceRuleBean = (Map) dcPriceRuleList.get(i);
                if (1 == ConvertUtil.toInteger(dcPriceRuleBean.get("isNow"))) {
                    // Amounts arrive scaled by 100: a totalMoney of 150 becomes 1.5 here, and a
                    // discountMoney of 120 becomes 1.2.
                    dcTotal = ConvertUtil.toDouble(dcPriceRuleBean.get("totalMoney")) / 100;
                    dcHasDiscount = ConvertUtil.toInteger(dcPriceRuleBean.get("hasDiscount"));
                    dcDiscount = ConvertUtil.toDouble(dcPriceRuleBean.get("discountMoney")) / 100;
                    dcTime = ConvertUtil.toStringSafe(dcPriceRuleBean.get("start")) + "-" + ConvertUtil.toStringSafe(dcPriceRuleBean.get("end"));
                }
            }
            //判断是否显示优惠
            if (dcDiscount > 0 && dcHasDiscount == 1) {
                //显示优惠价，划掉原价
                tvdcOriginalPriceView.setVisibility(View.VISIBLE);

                //有优惠
                tvdcPriceView.setText(ConvertUtil.formatDecimal(dcDiscount, 2));
                // Discount path: with the numbers above and hasDiscount 1, the main price shows
                // the 1.2 discount and the struck original shows ¥ followed by the 1.5 total; a
                // total of 0 shows -- instead.
                if (dcTotal > 0) {
                    tvdcOriginalPriceView.setText("¥" + ConvertUtil.formatDecimal(dcTotal, 2));
                } else {
                    tvdcOriginalPriceView.setText("--");
                }
            } else {
                //不显示原价，不显示划掉的线
                tvdcOriginalPriceView.setVisibility(View.GONE);

                //无优惠
                if (dcTotal > 0) {
                    // No discount, or a positive discount with hasDiscount other than 1, shows the
                    // plain total; a total of 0, as when no rule is current, shows --.
                    tvdcPriceView.setText(ConvertUtil.formatDecimal(dcTotal, 2));
                } else {
                    tvdcPriceView.setText("--");
                }
            }
            // Text is the current rule's start and end joined by a dash, or empty when no rule
            // matched.
            tvdcTimeView.setText(dcTime);
        } else {
            lldcView.setVisibility(View.GONE);
        }

        Double alternatingCount = ConvertUtil.toDouble(data.get("alternatingCount"));
        List acPriceRuleList = ConvertUtil.firstNonEmpty(data.get("acPriceRuleList"), new ArrayList<>());
        // The AC block mirrors the DC block above step for step, using alternatingCount and
        // acPriceRuleList.
        if (alternatingCount > 0) {
            llacView.setVisibility(View.VISIBLE);
            //交流桩单价(当前时间)
            double acTotal = 0;
            //交流桩单价(当前时段的优惠单价)
            double acDiscount = 0;
            //交流桩时间(当前时间)
            String acTime = "";
            //交流桩是否有优惠(1-有优惠）
            int acHasDiscount = 0;
            for (int i = 0; i < acPriceRuleList.size(); i++) {
                Map acPriceRuleBean = (Map) acPriceRuleList.get(i);
                // The same last-match rule as in the DC loop applies, and amounts are scaled by
                // 100 in the same way.
                if (1 == ConvertUtil.toInteger(acPriceRuleBean.get("isNow"))) {
                    acTotal = ConvertUtil.toDouble(acPriceRuleBean.get("totalMoney")) / 100;
                    acHasDiscount = ConvertUtil.toInteger(acPriceRuleBean.get("hasDiscount"));
                    acDiscount = ConvertUtil.toDouble(acPriceRuleBean.get("discountMoney")) / 100;
                    acTime = ConvertUtil.toStringSafe(acPriceRuleBean.get("start")) + "-" + ConvertUtil.toStringSafe(acPriceRuleBean.get("end"));
                }
            }
            //判断是否显示优惠
            if (acDiscount > 0 && acHasDiscount == 1) {
                //显示优惠价，划掉原价
                tvacOriginalPriceView.setVisibility(View.VISIBLE);

                //有优惠
                tvacPriceView.setText(ConvertUtil.formatDecimal(acDiscount, 2));
                if (acTotal > 0) {
                    tvacOriginalPriceView.setText("¥" + ConvertUtil.formatDecimal(acTotal, 2));
                } else {
                    tvacOriginalPriceView.setText("--");
                }
            } else {
                //不显示原价，不显示划掉的线
                tvacOriginalPriceView.setVisibility(View.GONE);

                //无优惠
                if (acTotal > 0) {
                    tvacPriceView.setText(ConvertUtil.formatDecimal(acTotal, 2));
                } else {
                    tvacPriceView.setText("--");
                }
            }
            tvacTimeView.setText(acTime);
        } else {
            llacView.setVisibility(View.GONE);
        }

        //设置背景
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // Corner radius is 6 dp converted to pixels for the current screen density.
        drawable.setCornerRadius(DensityUtils.dp2px(getContext(), 6f));
        // The rounded background is set only when exactly one pile type exists; with both types,
        // or with neither, no background is set here.
        if (directCount > 0 && alternatingCount <= 0) {
            //只有直流
            drawable.setColor(Color.parseColor("#FFF6EC"));
            lldcView2.setBackground(drawable);
        } else if (directCount <= 0 && alternatingCount > 0) {
            //只有交流
            drawable.setColor(Color.parseColor("#F5F5F8"));
            llacView2.setBackground(drawable);
        }


        // Any non-empty parkFee text is shown as it is; an empty value hides the whole parking
        // row.
        String parkFee = ConvertUtil.toStringSafe(data.get("parkFee"));
        if (TextUtils.isEmpty(parkFee)) {
            llPark.setVisibility(View.GONE);
        } else {
            llPark.setVisibility(View.VISIBLE);
            tvParkFeeView.setText(parkFee);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llPrice:
                //充电价格
                Double directCount = ConvertUtil.toDouble(data.get("directCount"));
                Double alternatingCount = ConvertUtil.toDouble(data.get("alternatingCount"));
                // Counts are read again from data; the price screen opens only if at least one DC
                // or AC pile exists, and otherwise a toast says that none is available.
                if(directCount<=0 && alternatingCount<=0){
                    ToastHelper.showToast("当前没有可用的充电桩");
                }else {
                    Intent intent = new Intent(activity, StationDetailsPriceNewRuleActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole station map is forwarded under the same data key it arrived with.
                    bundle.putSerializable("data", (Serializable) data);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.llParkFee:
                //停车费用
                String token = App.getToken();
                // Without a token the user is sent to login with isFirstLogin false; with a token,
                // the car screen opens.
                if (StringUtils.isEmpty(token)) {
                    Intent loginIntent = new Intent(activity, LoginActivity.class);
                    loginIntent.putExtra("isFirstLogin", false);
                    startActivity(loginIntent);
                } else {
                    Intent carIntent = new Intent(activity, MyCarActivity.class);
                    startActivity(carIntent);
                }
                break;
        }
    }
}
