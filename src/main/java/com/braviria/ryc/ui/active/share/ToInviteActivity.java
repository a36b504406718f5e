/*
 * Invite page: after the WebViewActivity setup, it sets the toolbar title and, when the "url"
 * extra is non-empty, loads it, replacing anything the superclass loaded.
 */
package com.braviria.ryc.ui.active.share;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.braviria.ryc.R;
import com.braviria.ryc.ui.WebViewActivity;

import app.util.StringUtils;

/** 邀请好友：打开邀请活动的分享页 url。 */
public class ToInviteActivity extends WebViewActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleToolbar("邀请好友", findViewById(R.id.toolbar));
        String url = getIntent().getStringExtra("url");
        if (!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
