/*
 * Shows the user's messages in a pull-to-refresh list grouped under 今天, 昨天 and 历史消息 labels, and
 * lets the user open, mark read and delete them. loadMessages turns the server list into
 * AdapterTypeBean rows in the shared messages list that the adapter reads: type 0 for messages,
 * type 1 for labels. bindItem then draws each row from its data map. Tapping a message marks it
 * read and opens SmsDetailsActivity, and the toolbar buttons mark all read, toggle edit mode, or
 * delete the rows whose isDelete flag is set. The mark and delete requests reload the list on
 * success, server error and network failure alike, and every request is stored in the single
 * requestDisposable field.
 */
package com.braviria.ryc.ui.sms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.widget.XRecyclerView;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;

/**
 * 消息列表，显示消息标题、内容、发送时间
 */
public class SmsListActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.OnRefreshListener {
    public XRecyclerView recyclerView;
    /**
     * The adapter is built over this same list, and loadMessages clears and refills it in place,
     * so notifyDataSetChanged is enough to show new rows.
     */
    public List<AdapterTypeBean> messages = new ArrayList<>();
    public XRecyclerView.XRecyclerViewAdapter adapter;
    public TextView deleteButton;
    /**
     * Whether the per-row delete selectors are shown; onClick flips it and bindItem reads it on
     * every bind.
     */
    public boolean editMode = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_message);
        initViews();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        disposeRequest();
        loadMessages();
    }

    public final void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        initTitleToolbar("消息中心", toolbar);
        ((ImageView) findViewById(R.id.btn_smsCenterAllRead)).setOnClickListener(this);
        findViewById(R.id.btn_smsCenterEdit).setOnClickListener(this);
        deleteButton = (TextView) findViewById(R.id.btn_smsCenterDelete);
        deleteButton.setOnClickListener(this);
        recyclerView = (XRecyclerView) findViewById(R.id.recyclerView);
        adapter = new XRecyclerView.XRecyclerViewAdapter(this, messages, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean bean, int position) {
                Map<String, Object> data = bean.getData();
                // Only message rows react; label rows carry no uuid. The read request starts
                // before the detail screen opens, and its completion reloads this list so the
                // unread dot clears once it finishes.
                if (bean.getType() == 0) {
                    String uuid = ConvertUtil.toStringSafe(data.get("uuid"));
                    markAsRead(uuid);

                    Intent intent = new Intent(SmsListActivity.this, SmsDetailsActivity.class);
                    intent.putExtra("uuid", uuid);
                    startActivity(intent);
                }
            }
        }, R.layout.sms_normal_item_layout, R.layout.sms_label_item_layout) {
            @Override
            public void bindItem(XViewHolder holder, final AdapterTypeBean bean, int position) {
                final Map<String, Object> data = bean.getData();
                if (bean.getType() == 0) {
                    holder.getView(R.id.cd_smsItem);
                    ImageView readStatus = holder.getImageView(R.id.iv_smsItemReadStatus);
                    TextView smsItemContent = holder.getTextView(R.id.tv_smsItemContent);
                    TextView smsItemTitle = holder.getTextView(R.id.tv_smsItemTitle);
                    TextView smsItemTime = holder.getTextView(R.id.tv_smsItemTime);
                    // read 0 shows the unread dot with darker text, and 1 hides the dot and grays
                    // the text. Any other value sets neither, so a recycled row keeps the colours
                    // it showed before.
                    int read = ConvertUtil.toInteger(data.get("read"));
                    switch (read) {
                        case 0:
                            smsItemContent.setTextColor(getResources().getColor(R.color.light_black_text));
                            readStatus.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            smsItemContent.setTextColor(getResources().getColor(R.color.btn_gray_text));
                            readStatus.setVisibility(View.INVISIBLE);
                            break;
                    }
                    smsItemContent.setText(ConvertUtil.toStringSafe(data.get("content")));
                    smsItemTitle.setText(ConvertUtil.toStringSafe(data.get("title")));
                    smsItemTime.setText(ConvertUtil.toStringSafe(data.get("sendTime")));

                    // The click toggles isDelete in the row's own data map, which is the same map
                    // held in messages, so the delete button later finds the selection without
                    // extra bookkeeping. The icon is changed directly, so no rebind is needed for
                    // it to show.
                    final ImageView deleteIcon = holder.getImageView(R.id.iv_smsItemDelete);
                    deleteIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean delete = ConvertUtil.toBoolean(data.get("isDelete"));
                            if (!delete) {
                                deleteIcon.setImageResource(R.mipmap.selected);
                            } else {
                                deleteIcon.setImageResource(R.mipmap.unselected);
                            }
                            data.put("isDelete", !delete);
                        }
                    });
                    // Set from isDelete on every bind so a recycled holder shows this row's
                    // selection, not the previous row's.
                    if (ConvertUtil.toBoolean(data.get("isDelete"))) {
                        deleteIcon.setImageResource(R.mipmap.selected);
                    } else {
                        deleteIcon.setImageResource(R.mipmap.unselected);
                    }

                    // bindItem reads editMode, so toggling it only takes effect after the adapter
                    // is notified.
                    if (editMode) {
                        deleteIcon.setVisibility(View.VISIBLE);
                    } else {
                        deleteIcon.setVisibility(View.INVISIBLE);
                    }
                } else if (1 == bean.getType()) {
                    // Label rows only carry a name, filled in by loadMessages.
                    String name = ConvertUtil.toStringSafe(data.get("name"));
                    TextView smsItemLabel = holder.getTextView(R.id.tv_smsItemLabel);
                    smsItemLabel.setText(name);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnable(true);
        // Load-more is off: the whole list comes from one request and each refresh replaces it.
        recyclerView.setPullLoadEnable(false);
        recyclerView.setOnRefreshListener(this);
    }

    public final void loadMessages() {
        // Overwrites requestDisposable without disposing it. onRefresh disposes first, while the
        // mark and delete callbacks call this after their own request has ended.
        requestDisposable = ApiClient.createAuthApi("https://app.example")
                .getMessageList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(SmsListActivity.this) {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        // Ends the pull-to-refresh state first; the error and failure paths below
                        // do the same.
                        recyclerView.stopRefresh();
                        // Reads result.list with an empty map and an empty list as fallbacks, so a
                        // response missing either level gives zero rows instead of a lookup on
                        // null.
                        List<Map<String, Object>> list = ConvertUtil.firstNonEmpty(
                                ConvertUtil.firstNonEmpty(data.get("result"), (Map<String, Object>) new HashMap<String, Object>()).get("list"),
                                new ArrayList<Map<String, Object>>()
                        );
                        messages.clear();
                        // setProgressVisible gets true only when the server list is empty, and
                        // false otherwise.
                        if (list.size() > 0) {
                            setProgressVisible(false);
                        } else {
                            setProgressVisible(true);
                        }
                        // 每组（今天、昨天、历史消息）只在第一条消息前插入一个标签
                        boolean showToday = false, showYesterday = false, showLongAgo = false;
                        for (Map<String, Object> item : list) {
                            AdapterTypeBean bean = new AdapterTypeBean();
                            Date sendTime = null;
                            try {
                                // Only the date part is parsed. If parsing fails, sendTime stays
                                // null, isToday and isYesterday both return false, and the message
                                // falls under 历史消息.
                                sendTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                                        .parse(ConvertUtil.toStringSafe(item.get("sendTime")));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Labels follow server order. A list ordered today, yesterday, older
                            // gives 今天, msg, 昨天, msg, 历史消息, msg; if groups are interleaved, a
                            // later message of an already labelled group sits under whichever
                            // label came last.
                            if (isToday(sendTime) && !showToday) {
                                showToday = true;
                                AdapterTypeBean todayBean = new AdapterTypeBean();
                                todayBean.setType(1);
                                Map<String, Object> labelData = new HashMap<>();
                                labelData.put("name", "今天");
                                todayBean.setData(labelData);
                                messages.add(todayBean);
                            } else if (isYesterday(sendTime) && !showYesterday) {
                                showYesterday = true;
                                AdapterTypeBean yesterdayBean = new AdapterTypeBean();
                                yesterdayBean.setType(1);
                                Map<String, Object> labelData = new HashMap<>();
                                labelData.put("name", "昨天");
                                yesterdayBean.setData(labelData);
                                messages.add(yesterdayBean);
                            } else if (!isToday(sendTime) && !isYesterday(sendTime) && !showLongAgo) {
                                showLongAgo = true;
                                AdapterTypeBean longAgoBean = new AdapterTypeBean();
                                longAgoBean.setType(1);
                                Map<String, Object> labelData = new HashMap<>();
                                labelData.put("name", "历史消息");
                                longAgoBean.setData(labelData);
                                messages.add(longAgoBean);
                            }
                            bean.setType(0);
                            // Every reload resets the selection to false, so ticked rows are
                            // cleared after each mark, delete or refresh.
                            item.put("isDelete", false);
                            bean.setData(item);
                            messages.add(bean);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void showError(Map<String, Object> data) {
                        recyclerView.stopRefresh();
                        if (messages.size() > 0) {
                            setProgressVisible(false);
                        } else {
                            setProgressVisible(true);
                        }
                        adapter.notifyDataSetChanged();
                        super.showError(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network failures get the same handling as showError, with a toast in
                        // place of super.showError.
                        recyclerView.stopRefresh();
                        if (messages.size() > 0) {
                            setProgressVisible(false);
                        } else {
                            setProgressVisible(true);
                        }
                        adapter.notifyDataSetChanged();
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * Compares both dates as yyyy-MM-dd strings in the default locale and time zone, so any time
     * on the same calendar day matches; null gives false.
     */
    public final boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String todayString = format.format(today);
        String otherString = format.format(date);
        return otherString.equals(todayString);
    }

    public final boolean isYesterday(Date date) {
        // null gives false, so an unparsed send time is never yesterday. The year check stops day
        // 65 of another year from matching.
        if (date == null) {
            return false;
        }
        Calendar calTemp = Calendar.getInstance();
        calTemp.setTime(date);
        // Moves the date one day forward and compares the year and day-of-year numbers. For example, day
        // 64 becomes 65, which matches when today is day 65. Calendar.add rolls over the year, so
        // the last day of a year becomes day 1.
        calTemp.add(Calendar.DAY_OF_YEAR, 1);
        int currentDay = calTemp.get(Calendar.DAY_OF_YEAR);
        int currentYear = calTemp.get(Calendar.YEAR);
        calTemp.setTimeInMillis(System.currentTimeMillis());
        int nowDay = calTemp.get(Calendar.DAY_OF_YEAR);
        return nowDay - currentDay == 0 && calTemp.get(Calendar.YEAR) == currentYear;
    }

    public final void markAsRead(String uuid) {
        // Disposes the pending request first, then reloads on success, server error and network
        // failure alike, so the row's read state is refreshed however the request ends.
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://app.example")
                .readMessage(uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(SmsListActivity.this) {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        ConvertUtil.toStringSafe(data.get("msg"));
                        loadMessages();
                    }

                    @Override
                    public void showError(Map<String, Object> data) {
                        loadMessages();
                        super.showError(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                        loadMessages();
                    }
                });
    }

    public final void markAllAsRead() {
        // Same pattern as markAsRead but for every message, and on success the server's msg is
        // shown as a toast before the reload.
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://app.example")
                .readAllMessages()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(SmsListActivity.this) {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        String msg = ConvertUtil.toStringSafe(data.get("msg"));
                        showToast(msg, 0);
                        loadMessages();
                    }

                    @Override
                    public void showError(Map<String, Object> data) {
                        loadMessages();
                        super.showError(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                        loadMessages();
                    }
                });
    }

    public final void deleteMessages(List<String> uuids) {
        // Sends all selected uuids in one request and reloads on every outcome; that reload resets
        // all isDelete flags.
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://app.example")
                .deleteMessages(uuids)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(SmsListActivity.this) {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        String msg = ConvertUtil.toStringSafe(data.get("msg"));
                        showToast(msg, 0);
                        loadMessages();
                    }

                    @Override
                    public void showError(Map<String, Object> data) {
                        loadMessages();
                        super.showError(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                        loadMessages();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_smsCenterAllRead:
                markAllAsRead();
                break;
            case R.id.btn_smsCenterEdit:
                // Shows the delete button in edit mode and removes it (GONE) otherwise, then
                // notifies the adapter so bindItem shows or hides each row's delete icon.
                // Selections already made stay in the data maps.
                editMode = !editMode;
                if (editMode) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_smsCenterDelete:
                // Collects the uuid of every row whose isDelete is true. Label rows are visited
                // too, but loadMessages never sets isDelete on them. If nothing is ticked, the
                // empty list is still sent.
                List<String> delete = new ArrayList<>();
                for (AdapterTypeBean bean : messages) {
                    Map<String, Object> data = bean.getData();
                    if (ConvertUtil.toBoolean(data.get("isDelete"))) {
                        delete.add(ConvertUtil.toStringSafe(data.get("uuid")));
                    }
                }
                deleteMessages(delete);
                break;
        }
    }
}
