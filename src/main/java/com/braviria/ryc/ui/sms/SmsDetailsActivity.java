/*
 * Shows one message's title, send time and content fetched from the server, plus an optional link
 * button that opens another screen. onCreate reads the "uuid" and "param" extras, builds the
 * views, then calls loadDetail. Its success handler fills the text views and stores link and
 * linkHelp, which onClick later uses. The button is visible only when the response carries a
 * non-empty link.
 */
package com.braviria.ryc.ui.sms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;

/**
 * 消息详情，显示消息标题、内容、发送时间
 */
public class SmsDetailsActivity extends BaseActivity implements View.OnClickListener {
    public String param;
    public String uuid;
    /**
     * Start empty and are replaced by the response; onClick reads them, so they hold server values
     * only after loadDetail has succeeded.
     */
    public String link = "";
    public String linkHelp = "";

    // Widgets
    public TextView titleView, sendTimeView, contentView;
    public TextView linkButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        param = intent.getStringExtra("param");
        uuid = intent.getStringExtra("uuid");

        setContentView(R.layout.activity_sms_details);
        initViews();
        loadDetail();
    }

    public final void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        initTitleToolbar("消息中心", toolbar);
        titleView = (TextView) findViewById(R.id.tv_smsDetailTitle);
        sendTimeView = (TextView) findViewById(R.id.tv_smsDetailSendTime);
        contentView = (TextView) findViewById(R.id.tv_smsDetailContent);
        linkButton = (TextView) findViewById(R.id.btn_smsDetailLink);
        linkButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_smsDetailLink:
                try {
                    // link is treated as a fully qualified class name and loaded through
                    // BaseActivity's class loader, and linkHelp is handed to the opened screen as
                    // its "param" extra. If no class has that name, the exception is printed and
                    // nothing opens.
                    Class<?> clazz = BaseActivity.class.getClassLoader().loadClass(link);
                    Intent intent = new Intent(this, clazz);
                    intent.putExtra("param", linkHelp);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public final void loadDetail() {
        // The id sent is uuid when it is non-empty, otherwise param; for example a null uuid with
        // param set sends param.
        requestDisposable = ApiClient.createAuthApi("https://app.example")
                .getMessage(TextUtils.isEmpty(uuid) ? param : uuid, 3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(SmsDetailsActivity.this) {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        // An empty map is the fallback for a missing result, so each field then
                        // reads as whatever toStringSafe returns for null.
                        Map<String, Object> result =
                                ConvertUtil.firstNonEmpty(data.get("result"), new HashMap<String, Object>());
                        String title = ConvertUtil.toStringSafe(result.get("title"));
                        String sendTime = ConvertUtil.toStringSafe(result.get("sendTime"));
                        String content = ConvertUtil.toStringSafe(result.get("content"));
                        link = ConvertUtil.toStringSafe(result.get("link"));
                        linkHelp = ConvertUtil.toStringSafe(result.get("linkHelp"));

                        titleView.setText(title);
                        sendTimeView.setText(sendTime);
                        contentView.setText(content);

                        if (TextUtils.isEmpty(link)) {
                            // INVISIBLE rather than GONE keeps the button's space in the layout.
                            linkButton.setVisibility(View.INVISIBLE);
                        } else {
                            linkButton.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure only a toast appears; the views keep their earlier text and
                        // link keeps its earlier value.
                        showToast("网络错误", 0);
                    }
                });
    }
}
