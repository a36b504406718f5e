/*
 * Shows one news article fetched by the uuid passed in the launching Intent. onCreate stores the
 * uuid, sets the layout and looks up the views. onStart calls loadArticle each time the screen
 * starts, and its success callback fills in the title, column, time, image and content. The views
 * must be found before the request returns, and the onCreate-before-onStart order ensures this.
 */
package com.braviria.ryc.ui.home;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.net.ApiClient;
import app.net.ApiService;
import app.net.ResponseObserver;
import app.util.ConvertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ArticleDetailsActivity extends BaseActivity {
    /**
     * Taken from the "uuid" extra in onCreate and sent unchanged as the article id.
     */
    public String articleUuid;
    public TextView titleView, columnView, timeView, contentView;
    public ImageView imageView;

    public final void loadArticle(){
        // Called before requestDisposable is reassigned, since every start of the screen issues a
        // new request.
        disposeRequest();
        ApiService requestApi= ApiClient.createAuthApi("https://app.example");
        requestDisposable =
                requestApi.getArticle(articleUuid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                            @Override
                            public void onSuccess(Map<String, Object> map) {
                                // Falls back to an empty map when "result" is absent, so each
                                // field below comes from toStringSafe on a missing key instead of
                                // from a null map.
                                Map<String,Object> result =
                                        ConvertUtil.firstNonEmpty(map.get("result"),new HashMap<String, Object>());
                                String title = ConvertUtil.toStringSafe(result.get("name"));
                                String column = ConvertUtil.toStringSafe(result.get("columnName"));
                                // The "utime" value is shown as received, without any date
                                // formatting.
                                String time = ConvertUtil.toStringSafe(result.get("utime"));
                                String imageUrl = ConvertUtil.toStringSafe(result.get("imageUrl"));
                                String content = ConvertUtil.toStringSafe(result.get("content"));
                                titleView.setText(title);
                                columnView.setText(column);
                                timeView.setText(time);
                                // Glide is bound to this activity, so the image load follows the
                                // activity's lifecycle.
                                Glide.with(ArticleDetailsActivity.this)
                                        .load(imageUrl)
                                        .into(imageView);
                                contentView.setText(content);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Transport errors only show a toast, and the views keep their
                                // previous text.
                                showToast("网络错误",0);
                            }
                        });
    }
    public final void initViews(){
        Toolbar toolbar = findViewById(R.id.default_toolbar);
        initTitleToolbar("新闻详情",toolbar);
        titleView = findViewById(R.id.activity_article_details_title);
        columnView = findViewById(R.id.activity_article_details_column);
        timeView = findViewById(R.id.activity_article_details_time);
        imageView = findViewById(R.id.activity_article_details_image);
        contentView = findViewById(R.id.activity_article_details_content);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initViews and before onStart, so loadArticle always sees the Intent's value.
        this.articleUuid = getIntent().getStringExtra("uuid");
        setContentView(R.layout.activity_article_details);
        initViews();
    }
    @Override
    public void onStart() {
        super.onStart();
        loadArticle();
    }
}
