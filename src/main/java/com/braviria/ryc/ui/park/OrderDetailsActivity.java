/*
 * Shows a static order-details screen: onCreate sets the layout, then initViews titles the toolbar
 * and selects the order-number text view.
 */
package com.braviria.ryc.ui.park;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

/**
 * <p>描述：订单详情</p>
 */
public class OrderDetailsActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        initViews();
    }

    public final void initViews(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        initTitleToolbar("订单详情",toolbar);

        TextView tvNumberNum = findViewById(R.id.tvNumberNum);
        // A TextView only scrolls marquee-ellipsized text while it is selected, so this call
        // matters when the layout gives this view a marquee.
        tvNumberNum.setSelected(true);
    }
}
