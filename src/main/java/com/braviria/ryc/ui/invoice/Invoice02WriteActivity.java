/*
 * Collects the invoice header details for a set of orders picked earlier and hands them to the
 * confirmation step as one JSON request body. The order list arrives as JSON in the "list" extra,
 * and its "balance" values are summed twice: once for display and once for the "faceMoney" field.
 * Optional extra fields come back from Invoice02MoreActivity through onActivityResult into
 * moreInfo, and submit merges them in. The screen registers with EventBus on create and
 * unregisters on destroy, so it can close itself when the confirmation screen reports a successful
 * application.
 */
package com.braviria.ryc.ui.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;

import app.common.core.util.ArithUtils;
import app.util.LogUtils;
import app.util.ConvertUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description： 发票开具-信息填写
 */
public class Invoice02WriteActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Orders handed over by the previous step, each a map read for its "balance"; the whole list
     * is sent on under "list".
     */
    public List<Map<String, Object>> orderList;
    /**
     * Extra fields returned by Invoice02MoreActivity; null until that screen first returns result
     * code 2002, and each later result replaces it entirely.
     */
    public Map<String, Object> moreInfo;

    public TextView tvNext;

    public ImageView ivGeneral;
    public ImageView ivSpecial;
    /**
     * Section holding the tax number field; submit reads its visibility, not either check icon, to
     * decide the invoice type.
     */
    public View llSpecialContent;
    public EditText etHead;
    public EditText etTaxNum;
    public EditText etPhone;
    public EditText etEmail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered before anything else so the close event from the confirmation screen can
        // reach this instance; the unregister in onDestroy balances it.
        EventBus.getDefault().register(this);
        String json = getIntent().getStringExtra("list");
        // Gson parses the extra into plain maps, so numeric values such as balance come back as
        // Double.
        orderList = new Gson().fromJson(json, new TypeToken<List<Map<String, Object>>>()
        {
        }.getType());
        setContentView(R.layout.activity_invoice_write);
        // Runs after setContentView and after orderList is set, because it looks up views and sums
        // the order balances.
        initView();
    }

    /**
     * Switches the next button between the clickable themed style and the unclickable grey style;
     * this screen only ever passes true.
     */
    public final void setNextEnabled(boolean isEnable)
    {
        if (isEnable)
        {
            tvNext.setClickable(true);
            tvNext.setBackgroundResource(R.drawable.shape_layer_color_theme_20);
            tvNext.setTextColor(getResources().getColor(R.color.white));
        } else
        {
            tvNext.setClickable(false);
            tvNext.setBackgroundResource(R.drawable.shape_layer_color_line_20);
            tvNext.setTextColor(getResources().getColor(R.color.dark_gray_99));
        }
    }

    public final void initView()
    {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        initTitleToolbar("发票信息", mToolbar);

        tvNext = findViewById(R.id.next);
        tvNext.setOnClickListener(this);
        setNextEnabled(true);

        Intent intent = getIntent();
        String msgText = intent.getStringExtra("msgText");

        LinearLayout llMsg = findViewById(R.id.ll_msg);
        // The notice row is hidden when the "msgText" extra is absent or empty.
        llMsg.setVisibility(TextUtils.isEmpty(msgText) ? View.GONE : View.VISIBLE);
        TextView tvMsg = findViewById(R.id.tv_msg);
        tvMsg.setSelected(true);
        tvMsg.setText(msgText);

        findViewById(R.id.ll_special).setOnClickListener(this);
        findViewById(R.id.ll_general).setOnClickListener(this);

        ivGeneral = findViewById(R.id.iv_general);
        ivSpecial = findViewById(R.id.iv_special);

        llSpecialContent = findViewById(R.id.ll_special_content);

        // 默认普通发票
        llSpecialContent.setVisibility(View.VISIBLE);
        ivGeneral.setImageResource(R.mipmap.ic_red_bg_checked);
        ivSpecial.setImageResource(R.mipmap.ic_unchecked);

        findViewById(R.id.check).setOnClickListener(this);

        etHead = findViewById(R.id.et_head);
        // The watcher only logs the text after each change; it does not validate input or change
        // the button.
        etHead.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                LogUtils.logDebug("Invoice02WriteActivity", s.toString());
            }
        });
        etTaxNum = findViewById(R.id.et_social_code);
        etPhone = findViewById(R.id.et_phone);
        etEmail = findViewById(R.id.et_email);

        TextView tvMoney = findViewById(R.id.tv_total_money);
        double money = 0;
        // Example: balances 12.5 and 7.5 give money 20.0, which is shown through formatDecimal
        // with two decimal places.
        for (Map<String, Object> map : orderList)
        {
            money += ConvertUtil.toDouble(map.get("balance"));
        }
        tvMoney.setText(ConvertUtil.formatDecimal(money, 2));
    }

    /**
     * Validates the inputs in a fixed order and builds the request map; on the first empty
     * required field it shows a toast and returns without starting the next screen, so the partly
     * filled local map is dropped.
     */
    public final void submit()
    {
        double price = 0;
        for (Map<String, Object> map : orderList)
        {
            // Recomputes the total from the list instead of reading the displayed text, adding
            // through ArithUtils.add.
            price = ArithUtils.add(price, ConvertUtil.toDouble(map.get("balance")));
        }
        Map<String, Object> map = new HashMap<>();

        String companyName = etHead.getText().toString().trim();
        if (TextUtils.isEmpty(companyName))
        {
            showToast("填写发票抬头（必填）", Toast.LENGTH_SHORT);
            return;
        }
        map.put("companyName", companyName);

        // A shown section means type 1 with a required tax number; a hidden one means type 0 and
        // no taxNum key at all.
        if (llSpecialContent.getVisibility() == View.VISIBLE)
        {
            String taxNum = etTaxNum.getText().toString().trim();
            if (TextUtils.isEmpty(taxNum))
            {
                showToast("填写纳税人识别号（必填）", Toast.LENGTH_SHORT);
                return;
            }
            map.put("taxNum", taxNum);
            map.put("type", 1);
        } else
        {
            map.put("type", 0);
        }

        // Without extra info these five keys are sent as empty strings, so they are present even
        // when the extra screen was never used.
        if (moreInfo == null || moreInfo.isEmpty())
        {
            map.put("bankName", "");
            map.put("bankAccount", "");
            map.put("address", "");
            map.put("telephone", "");
            map.put("remark", "");
        } else
        {
            // Merged after companyName, type and taxNum, so any of those keys in moreInfo would
            // replace the values entered here; faceMoney, mobile, email and list are put
            // afterwards and override anything merged.
            map.putAll(moreInfo);
        }

        map.put("faceMoney", price);

        String mobile = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(mobile))
        {
            showToast("填写手机号码", Toast.LENGTH_SHORT);
            return;
        }
        map.put("mobile", mobile);

        String email = etEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email))
        {
            showToast("填写电子邮件", Toast.LENGTH_SHORT);
            return;
        }
        map.put("email", email);

        // The full order list goes into the body, so the next screen receives the same maps as
        // this one.
        map.put("list", orderList);
        Intent intent = new Intent(Invoice02WriteActivity.this, Invoice03AffirmActivity.class);
        // The map is serialized once here, and Invoice03AffirmActivity parses it back from the
        // "requestBody" extra.
        intent.putExtra("requestBody", new Gson().toJson(map));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        // 2001 matches the request code used when opening Invoice02MoreActivity; other results,
        // including a cancel, leave moreInfo unchanged.
        if (requestCode == 2001 && resultCode == 2002)
        {
            String json = data.getStringExtra("map");
            moreInfo = new Gson().fromJson(json, new TypeToken<Map<String, Object>>()
            {
            }.getType());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent messageEvent)
    {
        // Invoice03AffirmActivity posts its own simple name after a successful application, which
        // closes this form so it is not left on the back stack.
        if (messageEvent.getRefreshName().equals(Invoice03AffirmActivity.class.getSimpleName()))
        {
            finish();
        }
    }

    @Override
    public void onDestroy()
    {
        // Unregistered before super.onDestroy so no further events are delivered to this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.next:
                submit();
                break;
            // Choosing ll_general shows the tax number section and checks the general icon;
            // choosing ll_special hides it, which makes submit send type 0.
            case R.id.ll_general:
                llSpecialContent.setVisibility(View.VISIBLE);
                ivGeneral.setImageResource(R.mipmap.ic_red_bg_checked);
                ivSpecial.setImageResource(R.mipmap.ic_unchecked);
                break;
            case R.id.ll_special:
                llSpecialContent.setVisibility(View.GONE);
                ivGeneral.setImageResource(R.mipmap.ic_unchecked);
                ivSpecial.setImageResource(R.mipmap.ic_red_bg_checked);
                break;
            case R.id.check:
                Intent intent = new Intent(Invoice02WriteActivity.this, Invoice02MoreActivity.class);
                // Existing extra info is sent back as JSON under "map"; when it is unset or empty,
                // the extra is left out.
                if (moreInfo != null && !moreInfo.isEmpty())
                {
                    String s = new Gson().toJson(moreInfo);
                    intent.putExtra("map", s);
                }
                startActivityForResult(intent, 2001);
                break;
        }
    }
}
