/*
 * Shows the bank name, bank account, address and remark of an invoice record that arrives as a
 * JSON string in the "map" extra. The map is parsed once in onCreate before initView runs, and
 * each value passes through ConvertUtil.toStringSafe before display.
 */
package com.braviria.ryc.ui.invoice;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.util.ConvertUtil;

import java.util.Map;

/**
 * Description： 电子发票详情-更多信息
 */
public class InvoiceDetailsMoreActivity extends BaseActivity
{
    public Map<String, Object> info;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String json = getIntent().getStringExtra("map");
        info = new Gson().fromJson(json, new TypeToken<Map<String, Object>>()
        {
        }.getType());
        setContentView(R.layout.activity_invoice_details_more);
        initView();
    }

    public final void initView()
    {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        initTitleToolbar("更多信息", mToolbar);

        TextView tv_bank = findViewById(R.id.tv_bank);
        TextView tv_account = findViewById(R.id.tv_account);
        TextView tv_adress = findViewById(R.id.tv_adress);
        TextView tv_remark = findViewById(R.id.tv_remark);

        // Only these four keys are read; the rest of the forwarded record is ignored.
        tv_bank.setText(ConvertUtil.toStringSafe(info.get("bankName")));
        tv_account.setText(ConvertUtil.toStringSafe(info.get("bankAccount")));
        tv_adress.setText(ConvertUtil.toStringSafe(info.get("address")));
        tv_remark.setText(ConvertUtil.toStringSafe(info.get("remark")));
    }
}
