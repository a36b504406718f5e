/*
 * Lists recent articles in a pull-to-refresh list and opens a tapped article in a web view.
 * initViews builds an XRecyclerView adapter over dataList with a bind routine and a click handler,
 * and both act only on rows of type 0. loadArticles requests page "1", rebuilds dataList from the
 * response and notifies the adapter. onStart and each pull-to-refresh call it, and loading more is
 * switched off, so only that first page is shown. Every outcome stops the refresh indicator, and
 * setProgressVisible gets true exactly when no rows are present.
 */
package com.braviria.ryc.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.glide.RoundCornersTransformation;
import com.braviria.ryc.ui.WebViewActivity;
import com.braviria.ryc.widget.XRecyclerView;

import app.net.ApiClient;
import app.net.ApiService;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.DensityUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleMoreActivity extends BaseActivity implements XRecyclerView.OnRefreshListener {
    public XRecyclerView recyclerView;
    public XRecyclerView.XRecyclerViewAdapter adapter;
    /**
     * Each row wraps one article map with type 0, and the bind and click handlers switch on that
     * type.
     */
    public List<AdapterTypeBean> dataList = new ArrayList<>();

    public final void initViews(){
        // ToolBar
        Toolbar toolbar = findViewById(R.id.default_toolbar);
        initTitleToolbar("更多动态",toolbar);
        // 列表
        recyclerView = findViewById(R.id.activity_more_article_list);
        this.adapter = new XRecyclerView.XRecyclerViewAdapter(
                this, dataList,
                new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View holder, AdapterTypeBean itemData, int position) {
                        // Only type 0 rows respond. The article's uuid is sent to WebViewActivity
                        // together with urlType 2.
                        Map<String,Object> data = itemData.getData();
                        switch (itemData.getType()){
                            case 0:
                                Intent intent = new Intent(ArticleMoreActivity.this,WebViewActivity.class);
                                intent.putExtra("urlType",2);
                                intent.putExtra("uuid",ConvertUtil.toStringSafe(data.get("uuid")));
                                startActivity(intent);
                                break;
                            default:
                        }
                    }
                }, R.layout.dynamic_viewpage2) {
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean itemData, int position) {
                Map<String,Object> data = itemData.getData();
                switch (itemData.getType()) {
                    case 0:
                        ImageView imageView = holder.getImageView(R.id.dynamic_viewpage_img);
                        TextView titleView = holder.getTextView(R.id.dynamic_viewpage_title);
                        TextView infoView = holder.getTextView(R.id.dynamic_page_info);
                        TextView timeView = holder.getTextView(R.id.dynamic_bottom_time);
                        // The 4 dp corner radius is converted to pixels for the current screen
                        // density before the transformation is built.
                        RoundCornersTransformation transformation =
                                new RoundCornersTransformation(
                                        ArticleMoreActivity.this,
                                        DensityUtils.dp2px(ArticleMoreActivity.this,4.0F),
                                        RoundCornersTransformation.CornerType.ALL
                                );
                        // The default background is used both while the image loads and when the
                        // load fails, so the tile is never left blank.
                        Glide.with(ArticleMoreActivity.this)
                                .load(ConvertUtil.toStringSafe(data.get("imageUrl")))
                                .placeholder(R.mipmap.image_default_bg)
                                .error(R.mipmap.image_default_bg)
                                .transform(transformation)
                                .into(imageView);
                        titleView.setText(ConvertUtil.toStringSafe(data.get("name")));
                        // The summary text is read from the "sammary" key of the article map.
                        infoView.setText(ConvertUtil.toStringSafe(data.get("sammary")));
                        timeView.setText(ConvertUtil.toStringSafe(data.get("ctime")));
                        break;
                    default:
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Only pull-to-refresh is enabled, and loadArticles always requests page "1".
        recyclerView.setPullLoadEnable(false);
        recyclerView.setOnRefreshListener(this);
    }
    public final void loadArticles(){
        // Called before requestDisposable is reassigned, since onStart and every refresh start a
        // new request.
        disposeRequest();
        ApiService requestApi= ApiClient.createAuthApi("https://app.example");
        requestDisposable =
                requestApi.getArticlePage("","1")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                            @Override
                            public void onSuccess(Map<String, Object> map) {
                                // Stops the pull-to-refresh indicator first, whatever the response
                                // holds.
                                recyclerView.stopRefresh();
                                Map<String,Object> result =
                                        ConvertUtil.firstNonEmpty(map.get("result"),new HashMap<String, Object>());
                                // A missing "result" or "list" falls back to an empty container,
                                // which leaves an empty list and turns progress visibility on.
                                List<Map<String,Object>> list =
                                        ConvertUtil.firstNonEmpty(result.get("list"),new ArrayList<Map<String, Object>>());
                                // Old rows are dropped before the new ones are added, so a refresh
                                // replaces the list rather than appending to it.
                                dataList.clear();
                                if(list.size()>0) setProgressVisible(false);
                                else setProgressVisible(true);
                                for(Map<String,Object> item : list){
                                    AdapterTypeBean adapterTypeBean = new AdapterTypeBean();
                                    adapterTypeBean.setType(0);
                                    adapterTypeBean.setData(item);
                                    dataList.add(adapterTypeBean);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            @Override
                            public void showError(Map<String, Object> map) {
                                recyclerView.stopRefresh();
                                // On a server-reported error the rows already shown stay in place.
                                // Progress is shown only if there are none, and then the base
                                // class reports the error.
                                if(dataList.size()>0) setProgressVisible(false);
                                else setProgressVisible(true);
                                super.showError(map);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Transport failures also keep the existing rows, apply the same
                                // progress rule and show a network-error toast.
                                recyclerView.stopRefresh();
                                if(dataList.size()>0) setProgressVisible(false);
                                else setProgressVisible(true);
                                showToast("网络错误",0);
                            }
                        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_article);
        initViews();
    }
    @Override
    public void onStart() {
        super.onStart();
        loadArticles();
    }
    @Override
    public void onRefresh() {
        // A pull-down reloads the same first page from scratch.
        loadArticles();
    }
}
