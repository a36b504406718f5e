/*
 * Balance-management menu screen with three rows, each opening one screen: balance details,
 * transaction records or refund.
 */
package com.braviria.ryc.ui.me.money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

/**
 * 余额管理
 */
public class MoneySelectListActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_list);
        initView();
    }

    /**
     * initView must run after setContentView, because it looks up the toolbar and the three row
     * views in activity_select_list.
     */
    public final void initView() {
        initTitleToolbar("余额管理", findViewById(R.id.toolbar));
        findViewById(R.id.item1).setOnClickListener(this);
        findViewById(R.id.item2).setOnClickListener(this);
        findViewById(R.id.item3).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row only starts its target screen; this menu stays open beneath it.
        switch (v.getId()) {
            case R.id.item1:
                //余额明细
                startActivity(new Intent(this, MoneyDetailActivity.class));
                break;
            case R.id.item2:
                //流水记录
                startActivity(new Intent(this, MoneyRecordActivity.class));
                break;
            case R.id.item3:
                //退款
                startActivity(new Intent(this, MoneyRefundActivity.class));
                break;
        }
    }
}
