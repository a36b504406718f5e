/*
 * Result screen after a successful invoice application, offering two ways out: go_back just closes
 * it, while go_over opens the invoice record list and then closes it. In both cases this screen
 * does not stay on the back stack.
 */
package com.braviria.ryc.ui.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

/**
 * Description： 发票开具-开具成功
 */
public class Invoice04SuccessActivity extends BaseActivity implements View.OnClickListener
{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_success);
        initView();
    }

    public final void initView()
    {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        initTitleToolbar("开票结果", mToolbar);

        findViewById(R.id.go_back).setOnClickListener(this);
        findViewById(R.id.go_over).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.go_back:
                finish();
                break;
            case R.id.go_over:
                Intent intent = new Intent(Invoice04SuccessActivity.this, InvoiceRecordActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
