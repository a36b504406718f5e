/*
 * Offers a fixed list of feedback types and reports the user's pick back through EventBus. Each
 * onStart rebuilds the list, where each row's list index is its type code. The row matching the
 * "type" extra is highlighted. Tapping a row posts a RefreshMessageEvent naming the type and its
 * code, then closes the screen.
 */
package com.braviria.ryc.ui.me.feedback;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.widget.XRecyclerView;

import app.util.ConvertUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectFeedbackTypeActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The currently chosen type code arrives as a string. bindItem parses it to highlight the
        // matching row.
        selectedType = getIntent().getStringExtra("type");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_feedback_type);
        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadTypes();
    }

//------------------------------------------------------加载数据-Start

    public String selectedType;
    /**
     * items backs the adapter, and every row in it is type 0 with a "name" and a "type" entry.
     */
    public List<AdapterTypeBean> items = new ArrayList<AdapterTypeBean>();

    public final void loadTypes() {
        // The list order defines the codes: index 0 to 5 match the detail and list screens'
        // labels, and the last entry gets code 6, which those screens show with the catch-all
        // label.
        List<String> types = new ArrayList<>();
        types.add("场站位置描述不准确");
        types.add("充电桩电价和实际扣款不符");
        types.add("二维码无法识别");
        types.add("充电桩无法充电");
        types.add("充电车位被占用");
        types.add("停车费标准不一样");
        types.add("其他");

        // Clearing first keeps repeated onStart calls from duplicating the seven rows.
        items.clear();
        for (int i = 0; i < types.size(); i++) {
            AdapterTypeBean bean = new AdapterTypeBean();
            bean.setType(0);
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", types.get(i));
            // The stored type is the row's index, which is the code sent back on selection.
            map.put("type", i);
            bean.setData(map);
            items.add(bean);
        }

        adapter.notifyDataSetChanged();
    }

//------------------------------------------------------加载数据-End

//------------------------------------------------------控件相关-Start

    public XRecyclerView recyclerView;
    public XRecyclerView.XRecyclerViewAdapter adapter;

    public final void initViews() {
        initTitleToolbar("选择反馈类型", (Toolbar) findViewById(R.id.app_bar));

        recyclerView = findViewById(R.id.typeRecyclerView);
        adapter = new XRecyclerView.XRecyclerViewAdapter(this, items, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean bean, int position) {
                Map<String, Object> map = bean.getData();
                if (bean.getType() == 0) {
                    String name = ConvertUtil.toStringSafe(map.get("name"));
                    int type = ConvertUtil.toInteger(map.get("type"));
                    // The event text is "SelectFeedbackTypeActivity_", then the name, an
                    // underscore and the code formatted with zero decimal places; tapping the
                    // third row sends the name for code 2.
                    EventBus.getDefault().post(new RefreshMessageEvent("SelectFeedbackTypeActivity_" + name + "_" + ConvertUtil.formatDecimal(type, 0)));
                    // The screen closes right after posting, so the listener receives the choice
                    // as this activity finishes.
                    finish();
                }
            }
        }, R.layout.item_select_feedback_type) {
            @Override
            public void bindItem(XRecyclerView.XRecyclerViewAdapter.XViewHolder holder, AdapterTypeBean bean, int position) {
                Map<String, Object> map = bean.getData();
                if (bean.getType() == 0) {
                    TextView nameText = holder.getView(R.id.nameText);
                    nameText.setText(ConvertUtil.toStringSafe(map.get("name")));
                    // selectedType falls back to -1 when it is absent or unparsable, and since
                    // every row code is 0 to 6, no row is highlighted then.
                    if (ConvertUtil.toIntegerOrDefault(selectedType, -1).equals(ConvertUtil.toInteger(map.get("type")))) {
                        nameText.setTextColor(getResources().getColor(R.color.themeColor));
                    } else {
                        nameText.setTextColor(getResources().getColor(R.color.no1));
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Both pull gestures are disabled because the list is built locally and never paged.
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setPullLoadEnable(false);
    }

//------------------------------------------------------控件相关-End
}
