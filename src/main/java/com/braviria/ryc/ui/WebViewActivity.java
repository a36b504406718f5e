/*
 * Activity that shows either server article HTML or a web URL in a WebView, chosen from the
 * urlType, uuid and linkUrl extras. Types 4 and 5 look up the article by its title; otherwise a
 * uuid loads that article, and a linkUrl loads the page directly; with none of them the page stays
 * blank. loadArticleByName runs two requests in a row: a list lookup, then loadArticle with the
 * first hit's uuid. Both loaders store their subscription in requestDisposable after disposing the
 * previous one.
 */
package com.braviria.ryc.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网页/文章页。urlType：1 轮播图（uuid 新闻或 linkUrl 外链），2 新闻，3 活动，4 用户协议，5 隐私政策，
 * 6 电站指引（linkUrl）。文章按 uuid 取 content（html）显示；协议按名称在文章列表里找到后显示。
 */
public class WebViewActivity extends BaseActivity {
    /**
     * Indexed by urlType; index 0 is unused, and any type outside 1..6 gets an empty title.
     */
    private static final String[] TITLES = {"", "详情", "新闻详情", "活动详情", "用户协议", "隐私政策", "电站指引"};
    public WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 链接在本页内打开，不跳到浏览器
        webView.setWebViewClient(new WebViewClient());

        int urlType = getIntent().getIntExtra("urlType", 0);
        String uuid = getIntent().getStringExtra("uuid");
        String linkUrl = getIntent().getStringExtra("linkUrl");
        // Example: urlType 4 gives "用户协议", which is also the name searched for below.
        String title = urlType > 0 && urlType < TITLES.length ? TITLES[urlType] : "";
        initTitleToolbar(title, findViewById(R.id.toolbar));
        // Order matters: types 4 and 5 ignore uuid and linkUrl, and a uuid wins over a linkUrl.
        if (urlType == 4 || urlType == 5) {
            loadArticleByName(title);
        } else if (!StringUtils.isEmpty(uuid)) {
            loadArticle(uuid);
        } else if (!StringUtils.isEmpty(linkUrl)) {
            webView.loadUrl(linkUrl);
        }
    }

    public final void loadArticle(String uuid) {
        // Cancels any request still running, so an older reply cannot overwrite this page.
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://app.example").getArticle(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        // A missing result falls back to an empty map rather than failing.
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(map.get("result"), new HashMap<String, Object>());
                        // No base URL, so the HTML is rendered from the returned string alone.
                        webView.loadDataWithBaseURL(null, ConvertUtil.toStringSafe(result.get("content")), "text/html", "utf-8", null);
                    }
                }, throwable -> showToast("网络错误", 0));
    }

    // 协议、规则等按文章名称查找，取第一篇
    public final void loadArticleByName(String name) {
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://app.example").getArticlePage(name, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(map.get("result"), new HashMap<String, Object>());
                        // Only the first article in the list is shown.
                        List<Map<String, Object>> list = ConvertUtil.firstNonEmpty(result.get("list"), new ArrayList<Map<String, Object>>());
                        if (list.isEmpty()) {
                            showToast("暂无内容", 0);
                        } else {
                            // Starts the second request; loadArticle disposes this finished one
                            // first.
                            loadArticle(ConvertUtil.toStringSafe(list.get(0).get("uuid")));
                        }
                    }
                }, throwable -> showToast("网络错误", 0));
    }
}
