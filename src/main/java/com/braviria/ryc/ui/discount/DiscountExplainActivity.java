/*
 * Shows a static coupon explanation page: onCreate sets its layout and then titles the shared
 * toolbar, and no data is loaded.
 */
package com.braviria.ryc.ui.discount;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

public class DiscountExplainActivity extends BaseActivity {

    // 初始化—初始化标题栏
    public final void initToolbar(){
        Toolbar toolbar = findViewById(R.id.default_toolbar);
        initTitleToolbar("优惠券说明",toolbar);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be in place before initToolbar, which looks the toolbar up in it.
        setContentView(R.layout.activity_discount_explain);

        initToolbar();
    }
}
