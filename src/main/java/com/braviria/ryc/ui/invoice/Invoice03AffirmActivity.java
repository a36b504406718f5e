/*
 * Shows the invoice request built by the previous step for a last check and submits it through
 * ApiClient.applyInvoice. The body arrives as a JSON string in the "requestBody" extra and is
 * parsed once into params, which both initView and submit read. Tapping the button disables it
 * until the call ends. A reply with code 1 broadcasts a RefreshMessageEvent so the form screen
 * closes, then opens the success screen and finishes this one.
 */
package com.braviria.ryc.ui.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import io.reactivex.schedulers.Schedulers;

/**
 * Description： 发票开具-核对发票信息
 */
public class Invoice03AffirmActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request body parsed from the extra; Gson yields numbers such as type as Double, so they go
     * through ConvertUtil before use.
     */
    public Map<String, Object> params;

    public TextView tvSave;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String requestBody = getIntent().getStringExtra("requestBody");
        params = new Gson().fromJson(requestBody, new TypeToken<Map<String, Object>>()
        {
        }.getType());
        setContentView(R.layout.activity_invoice_affirm);
        initView();
    }

    public final void setSaveEnabled(boolean isEnable)
    {
        if (isEnable)
        {
            tvSave.setClickable(true);
            tvSave.setBackgroundResource(R.drawable.shape_layer_color_theme_20);
            tvSave.setTextColor(getResources().getColor(R.color.white));
        } else
        {
            tvSave.setClickable(false);
            tvSave.setBackgroundResource(R.drawable.shape_layer_color_line_20);
            tvSave.setTextColor(getResources().getColor(R.color.dark_gray_99));
        }
    }

    public final void initView()
    {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        initTitleToolbar("发票信息", mToolbar);

        tvSave = findViewById(R.id.next);
        tvSave.setOnClickListener(this);
        setSaveEnabled(true);

        View ll_special = findViewById(R.id.ll_tax_num);
        TextView tv_type = findViewById(R.id.tv_affirm_type);
        // Type 0 shows the personal label and hides the tax number row; type 1 shows the
        // enterprise label and fills the tax number; any other value leaves both views as the
        // layout sets them.
        int type = ConvertUtil.toInteger(params.get("type"));

        switch (type)
        {
            case 0:
                tv_type.setText("个人");
                ll_special.setVisibility(View.GONE);
                break;
            case 1:
                tv_type.setText("企业单位");
                ll_special.setVisibility(View.VISIBLE);
                String taxNum = ConvertUtil.toStringSafe(params.get("taxNum"));
                TextView tv_taxNum = findViewById(R.id.tv_taxNum);
                tv_taxNum.setText(taxNum);
                break;
        }

        TextView tv_name = findViewById(R.id.tv_name);
        String companyName = ConvertUtil.toStringSafe(params.get("companyName"));
        tv_name.setText(companyName);

        TextView tv_email = findViewById(R.id.tv_affirm_email);
        String email = ConvertUtil.toStringSafe(params.get("email"));
        tv_email.setText(email);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.next:
                // Disabled before submit so a second tap cannot send the request again while it is
                // running.
                setSaveEnabled(false);
                submit();
                break;
        }
    }

    public final void submit()
    {
        showLoading();
        // Runs the call on the io scheduler and delivers the reply on the main thread, since every
        // callback here touches views.
        requestDisposable = ApiClient
                .createAuthApi("https://app.example")
                .applyInvoice(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this)
                {
                    @Override
                    public void onFinish(Map<String, Object> map)
                    {
                        // Re-enables the button once the call ends, after whatever the base
                        // observer does on finish.
                        super.onFinish(map);
                        setSaveEnabled(true);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> map)
                    {
                        int code = ConvertUtil.toInteger(map.get("code"));
                        // Only code 1 counts as success; any other code shows the server's "msg"
                        // and re-enables the button so the user can retry.
                        if (code == 1)
                        {
                            // Posted before finishing so Invoice02WriteActivity, which listens for
                            // this name, closes too.
                            EventBus.getDefault().post(new RefreshMessageEvent(Invoice03AffirmActivity.class.getSimpleName()));
                            Intent intent = new Intent(Invoice03AffirmActivity.this, Invoice04SuccessActivity.class);
                            startActivity(intent);
                            finish();
                        } else
                        {
                            String msg = ConvertUtil.toStringSafe(map.get("msg"));
                            showToast(msg, Toast.LENGTH_SHORT);
                            setSaveEnabled(true);
                        }
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        // Errors from the call end here with a generic message and a re-enabled
                        // button.
                        showToast("网络错误", Toast.LENGTH_SHORT);
                        setSaveEnabled(true);
                    }
                });
    }

}
