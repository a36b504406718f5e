/*
 * Shows one feedback record in detail: its type, time, content, review status, an optional reply
 * and an optional grid of images. The record id comes from the launching intent's "uuid" or
 * "param" extras. A push-notification click or a JSON "extraMap" extra can replace "param". Each
 * onStart calls loadDetail, which fetches the record off the main thread and fills the views that
 * initViews looked up. initViews must run before any load, because the response handler writes
 * straight into those view fields and into imageAdapter.
 */
package com.braviria.ryc.ui.me.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.sdk.android.push.popup.PopupNotifyClick;
import com.alibaba.sdk.android.push.popup.PopupNotifyClickListener;
import com.bumptech.glide.Glide;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.ui.PhotoViewActivity;

import app.crash.list.BaseListAdapter;
import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDetailsActivity extends BaseActivity {
    /**
     * param and uuid are the two possible record ids; loadDetail uses uuid when it is non-empty
     * and falls back to param otherwise.
     */
    public String param;
    public String uuid;
    public BaseListAdapter<String> imageAdapter;
    /**
     * The same list instance is handed to imageAdapter in initViews and refilled in place by
     * loadDetail, so the grid and the click handler read the same URLs.
     */
    public List<String> imageUrls = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //获取推送建通知参数
        Intent intent = getIntent();
        param = intent.getStringExtra("param");
        uuid = intent.getStringExtra("uuid");

        // When the activity is opened from a system notification, this callback replaces param
        // with the notification extra "param". It is registered after the intent extras are read,
        // so its value wins over the intent's "param".
        new PopupNotifyClick(new PopupNotifyClickListener() {
            @Override
            public void onSysNoticeOpened(String title, String content, Map<String, String> extraMap) {
                param = extraMap.get("param");
            }
        }).onCreate(this, getIntent());

        // The layout must be set before initViews, which looks up every view field used later by
        // loadDetail.
        setContentView(R.layout.activity_feedback_details);
        initViews();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // onStart reads "extraMap" through getIntent(), so a reused instance needs the new intent
        // stored here. uuid and param are re-read from it as well.
        setIntent(intent);
        param = intent.getStringExtra("param");
        uuid = intent.getStringExtra("uuid");
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // An "extraMap" extra carries a JSON string whose "param" overrides param before each
        // load; malformed JSON is only printed and the previous param is kept.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("extraMap"))) {
            try {
                JSONObject extraMap = new JSONObject(getIntent().getStringExtra("extraMap"));
                param = extraMap.getString("param");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs on every onStart, so the detail is fetched again each time the screen becomes
        // visible.
        loadDetail();
    }

    public final void loadDetail() {
        disposeRequest();
        // The previous subscription goes through disposeRequest before requestDisposable is
        // reassigned. For example, uuid "" with param "abc" requests "abc", while uuid "x1"
        // requests "x1" whatever param holds.
        requestDisposable = ApiClient.createAuthApi("https://gateway.example").getSuggestion(!TextUtils.isEmpty(uuid) ? uuid : param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> responseObject) {
                        // An empty map is passed as the default, so the field reads below always
                        // have a map to work on.
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(responseObject.get("result"), new HashMap<String, Object>());
                        // A missing or unparsable type becomes -1, which getTypeDescription maps
                        // to the catch-all label.
                        String typeStr = getTypeDescription(ConvertUtil.toIntegerOrDefault(result.get("type"), -1));
                        String time = ConvertUtil.toStringSafe(result.get("ctime"));
                        String content = ConvertUtil.toStringSafe(result.get("content"));
                        if (StringUtils.isEmpty(content)) {
                            content = "暂无内容";
                        }
                        typeText.setText(typeStr);
                        timeText.setText(time);
                        contentText.setText(content);
                        int status = ConvertUtil.toInteger(result.get("status"));
                        // Only status 2 reveals replyLayout and fills the reply. Statuses 0 and 1
                        // hide it, and any other value leaves both the status text and the reply
                        // layout as they were.
                        switch (status) {
                            case 0:
                                statusText.setText("未查看");
                                replyLayout.setVisibility(View.GONE);
                                break;
                            case 1:
                                statusText.setText("已查看");
                                replyLayout.setVisibility(View.GONE);
                                break;
                            case 2:
                                statusText.setText("已回复");
                                replyLayout.setVisibility(View.VISIBLE);
                                String replyContent = ConvertUtil.toStringSafe(result.get("reply"));
                                replyText.setText(replyContent);
                                break;
                        }


                        // imageStr is a comma-separated list whose empty pieces are skipped:
                        // "a.jpg,,b.jpg" yields two URLs, and an empty string splits to one empty
                        // piece, leaving the list empty.
                        String images = ConvertUtil.toStringSafe(result.get("imageStr"));
                        String[] urls = images.split(",");
                        imageUrls.clear();
                        for (String url : urls) {
                            if (!StringUtils.isEmpty(url))
                                imageUrls.add(url);
                        }
                        // The image section is shown only when at least one URL survives;
                        // otherwise it is hidden again, even if an earlier load had shown it.
                        if (imageUrls.size() > 0) {
                            imageLayout.setVisibility(View.VISIBLE);
                            imageAdapter.setItems(imageUrls);
                        } else {
                            imageLayout.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure only a network-error toast appears; the views keep whatever
                        // an earlier load put there.
                        showToast("网络错误", 0);
                    }
                });
    }

    //view
    public TextView typeText, timeText, contentText, statusText, replyText;
    public View imageLayout, replyLayout;

    public final void initViews() {
        initTitleToolbar("反馈内容", (Toolbar) findViewById(R.id.app_bar));
        typeText = findViewById(R.id.typeText);
        timeText = findViewById(R.id.timeText);
        contentText = findViewById(R.id.contentText);
        statusText = findViewById(R.id.statusText);
        replyText = findViewById(R.id.replyText);
        replyLayout = findViewById(R.id.replyLayout);
        // Both optional sections start hidden and are revealed only by a successful loadDetail.
        replyLayout.setVisibility(View.GONE);
        imageLayout = findViewById(R.id.imageLayout);
        imageLayout.setVisibility(View.GONE);

        GridView gridView = findViewById(R.id.gridview);
        //创建适配器
        imageAdapter = new BaseListAdapter<String>(imageUrls, this, R.layout.item_image) {
            @Override
            public void bindView(BaseListAdapter.ViewHolder holder, String url) {
                ImageView imageView = holder.findImageView(R.id.image);
                Glide.with(FeedbackDetailsActivity.this).load(url).into(imageView);
            }
        };
        //设置适配器
        gridView.setAdapter(imageAdapter);
        //GridView点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //整个item的点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a cell opens PhotoViewActivity with that cell's URL under "url";
                // position indexes imageUrls directly.
                Intent intent = new Intent(FeedbackDetailsActivity.this, PhotoViewActivity.class);
                intent.putExtra("url", imageUrls.get(position));
                startActivity(intent);
            }
        });
    }

    /**
     * Codes 0 to 5 have their own labels, and every other value, including the -1 fallback and
     * code 6, gets the catch-all label. FeedbackListActivity.describeType uses the same mapping.
     */
    public final String getTypeDescription(int type) {
        switch (type) {
            case 0:// 场站位置描述不准确
                return "场站位置描述不准确";
            case 1: //充电桩电价和实际扣款不符
                return "充电桩电价和实际扣款不符";
            case 2: //二维码无法识别
                return "二维码无法识别";
            case 3: //充电桩无法充电
                return "充电桩无法充电";
            case 4: //充电车位被占用
                return "充电车位被占用";
            case 5: //停车费标准不一样
                return "停车费标准不一样";
            default: //其他
                return "其他";
        }
    }
}
