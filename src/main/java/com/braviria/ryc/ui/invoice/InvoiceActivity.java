/*
 * Entry screen for electronic invoices that leads to three places: the order selection step that
 * starts a new invoice, the list of past invoice records, and an explanation page. It keeps no
 * state; each tap starts a new activity and leaves this screen underneath.
 */
package com.braviria.ryc.ui.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.ui.RulesExplainActivity;

/**
 * Description： 电子发票
 */
public class InvoiceActivity extends BaseActivity implements View.OnClickListener
{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        initView();
    }

    public final void initView()
    {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        initTitleToolbar("开具发票", mToolbar);

        TextView tvHint = findViewById(R.id.tv_msg);
        // A TextView must be selected before a marquee ellipsize can scroll, so this enables
        // scrolling if the layout uses one.
        tvHint.setSelected(true);

        findViewById(R.id.new_invoice).setOnClickListener(this);
        findViewById(R.id.invoice_record).setOnClickListener(this);
        findViewById(R.id.how_to_use).setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.new_invoice:
                Intent intent = new Intent(InvoiceActivity.this, Invoice01OrderSelectActivity.class);
                startActivity(intent);
                break;
            case R.id.invoice_record:
                Intent intent1 = new Intent(InvoiceActivity.this, InvoiceRecordActivity.class);
                startActivity(intent1);
                break;
            case R.id.how_to_use:
                Intent intent2 = new Intent(InvoiceActivity.this, RulesExplainActivity.class);
                // The explanation page is opened with the billing notes title in its "name" extra.
                intent2.putExtra("name", "开票说明");
                startActivity(intent2);
                break;
        }
    }
}
