/*
 * Shows the red-packet records for one activity, whose uuid comes from the intent, fetched from an
 * authenticated API and reloaded by pull-to-refresh. onCreate reads the uuid, builds the list and
 * its adapter over the shared records list, then starts the first load. loadRecords refills that
 * same list in place and notifies the adapter, so the list instance must never be replaced.
 * Success, server error and network failure all stop the refresh indicator and set the progress
 * view from whether any records are held.
 */
package com.braviria.ryc.ui.active.teghin;

import android.os.Bundle;
import android.view.View;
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
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RedEnvelopeRecordListActivity extends BaseActivity
    implements XRecyclerView.OnRefreshListener
{

    /**
     * Backing list shared with the adapter by reference; each successful load clears and refills
     * it, and it is never reassigned.
     */
    public List<AdapterTypeBean> records = new ArrayList<>();

    public String recordUuid;

    public XRecyclerView recyclerView;

    public XRecyclerView.XRecyclerViewAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Sent unchanged as the query key, so a missing "uuid" extra reaches the API as null.
        recordUuid = getIntent().getStringExtra("uuid");


        setContentView(R.layout.activity_tegine_red_envelope_record_list);

        // Must run before loadRecords, because every response callback uses recyclerView and
        // adapter.
        initViews();


        loadRecords();
    }

    @Override
    public void onRefresh()
    {
        loadRecords();
    }

    public final void loadRecords()
    {
        // Drops any request still in flight, so an older response cannot overwrite the result of a
        // newer refresh.
        disposeRequest();

        requestDisposable = ApiClient.createAuthApi("https://app.example")
                .getRedPacketRecordList(recordUuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this){
                    @Override
                    public void onSuccess(Map<String, Object> response)
                    {
                        recyclerView.stopRefresh();

                        // When "result" yields nothing usable, the empty fallback is used, which
                        // leaves records empty after the clear below.
                        List<Map<String, Object>> rows = ConvertUtil.firstNonEmpty(response.get("result"), new ArrayList<>());

                        records.clear();

                        for( Map<String, Object> row : rows)
                        {
                            AdapterTypeBean record = new AdapterTypeBean();

                            // Type 0 is the only type bindItem renders, so every row gets the
                            // record layout.
                            record.setType(0);
                            record.setData(row);

                            records.add(record);
                        }

                        // The progress view is shown only when the list ended up empty, e.g. zero
                        // rows gives setProgressVisible(true).
                        if( records.size() > 0)
                        {
                            setProgressVisible(false);
                        }
                        else
                        {
                            setProgressVisible(true);
                        }

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void showError(Map<String, Object> error)
                    {
                        recyclerView.stopRefresh();

                        // On a server error the rows from the last successful load are kept, so
                        // the progress view depends on them.
                        if( records.size() > 0)
                        {
                            setProgressVisible(false);
                        }
                        else
                        {
                            setProgressVisible(true);
                        }

                        super.showError(error);
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable)
                            throws Exception
                    {
                        showToast("网络错误", 0);

                        recyclerView.stopRefresh();

                        if( records.size() > 0)
                        {
                            setProgressVisible(false);
                        }
                        else
                        {
                            setProgressVisible(true);
                        }
                    }
                });
    }


    public final void initViews()
    {
        initTitleToolbar("活动记录", (Toolbar) findViewById(R.id.toolbar));


        recyclerView = (XRecyclerView) findViewById(R.id.xrv_activity_tegine_red_envelope_record_list_records);

        adapter =
                new XRecyclerView.XRecyclerViewAdapter(this, records, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener(){
                    @Override
                    public void onItemClick(View itemView, AdapterTypeBean itemData, int itemPosition)
                    {

                    }
                }, R.layout.adapter_tegine_red_envelope_log_list_item){
                    @Override
                    public void bindItem(XRecyclerView.XRecyclerViewAdapter.XViewHolder viewHolder, AdapterTypeBean itemData, int itemPosition)
                    {
                        Map<String, Object> data = itemData.getData();

                        // Rows of any other type are left unbound.
                        if( itemData.getType() == 0 )
                        {
                            TextView utime = viewHolder.getTextView(R.id.tv_record_list_item_utime);
                            TextView money = viewHolder.getTextView(R.id.tv_red_envelope_record_list_item_money);

                            // utime is shown as received; the money line divides cents by 100 with
                            // two decimals, e.g. 1234 becomes "12.34元".
                            utime.setText(ConvertUtil.toStringSafe(data.get("utime")));
                            // 金额由分换算为元
                            money.setText(ConvertUtil.formatDecimal(ConvertUtil.toDouble(data.get("money"))/100.0, 2) + "元");
                        }
                    }
                };

        recyclerView.setAdapter(adapter);
        // Only pull-to-refresh reloads; there is no paging.
        recyclerView.setPullLoadEnable(false);

        // A pull calls onRefresh, which repeats loadRecords with the same uuid.
        recyclerView.setOnRefreshListener(this);
    }
}
