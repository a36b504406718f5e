/*
 * Runs the WebViewActivity setup first, then uses the "name" extra both as the toolbar title and
 * as the article name to look up and show.
 */
package com.braviria.ryc.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.braviria.ryc.R;

/** 规则说明页（充值协议、开票说明、积分规则）：显示名称为 name 的文章。 */
public class RulesExplainActivity extends WebViewActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra("name");
        initTitleToolbar(name, findViewById(R.id.toolbar));
        loadArticleByName(name);
    }
}
