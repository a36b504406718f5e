/*
 * Shows a paged, pull-to-refresh list of the user's coupon records for discount type 2. onStart
 * and onRefresh reload from page 1, while onLoadMore fetches the next page only while the last
 * response reported one. loadData turns each record map into a type-0 row in dataList, adds a
 * type-1 footer row once the server reports no further page, and then notifies the adapter.
 * onCreateView must call initViews before any load, because every response callback uses
 * recyclerView, adapter and emptyView. Tapping a record opens a detail screen with that record
 * passed as JSON.
 */
package com.braviria.ryc.fragment.discount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.widget.XRecyclerView;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;

/**
 * dataList is the same list object the adapter was built with, so loads change it in place and
 * must call notifyDataSetChanged for the list to update.
 */
public class MyDiscount2Fragment extends BaseFragment implements XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener{
    //空数据
    public View emptyView;
    //XRecyclerView
    public XRecyclerView recyclerView;
    //适配器
    public XRecyclerView.XRecyclerViewAdapter adapter;
    //每页条数
    public int pageSize = 10;
    //当前页码
    public int pageNum = 1;
    //是否还有下页
    public boolean hasNextPage;
    //列表数据
    public List<AdapterTypeBean> dataList =new ArrayList<>();
    /* 折扣类型 */
    public int discountType=2;

    /**
     * dataList is cleared only when the response succeeds, so a failed refresh keeps the rows
     * already shown.
     */
    @Override
    public void onRefresh() {
        //初始化数据
        loadData(true);
    }

    /**
     * Runs when the user pulls for more rows; pageNum and hasNextPage come from the last
     * successful response.
     */
    @Override
    public void onLoadMore() {
        //加载数据
        if(hasNextPage){
            loadData(false);
        }else{
            // With no further page no request runs that would stop the indicator, so it is stopped
            // here after a 100 ms delay instead.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    recyclerView.stopRefresh();
                }
            },100);
        }
    }

    //加载数据
    public final void loadData(final boolean isRefresh) {
        // pageSize is not changed anywhere else in this class, so this reset keeps every request
        // at 10 records.
        if(isRefresh){
            pageSize = 10;//一次加载条数
        }
        // For example, after the first page succeeds pageNum is 2, so a load-more asks for page 2
        // while a refresh asks for page 1 again.
        final int requestPage = isRefresh ? 1 : pageNum;//从第一页开始获取
        //取消请求
        disposeRequest();
        // requestPage is the page being requested. pageNum only advances in onSuccess, so a failed
        // load-more asks for the same page again.
        disposable = ApiClient.createAuthApi("https://server.example").getCouponRecords(pageSize, requestPage, discountType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new ResponseObserver<Map<String,Object>>(activity){
                    // Server-reported error: the rows are kept, and the empty view is shown only
                    // if there are no rows at all.
                    @Override
                    public void showError(Map<String, Object> error) {
                        //关闭刷新
                        recyclerView.stopRefresh();
                        //显示空白
                        if(dataList.size()>0)setEmptyViewVisible(false);
                        else setEmptyViewVisible(true);
                        super.showError(error);
                    }
                    // Runs on the main thread because of observeOn, so it can update the views and
                    // dataList directly.
                    @Override
                    public void onSuccess(Map<String, Object> responseData) {
                        //关闭刷新
                        recyclerView.stopRefresh();
                        //获取数据
                        Map<String,Object> data = ConvertUtil.firstNonEmpty(responseData.get("result"), new HashMap<String,Object>());
                        // pageNum moves on from the page that was actually requested, so a refresh
                        // followed by a load-more asks for pages 1 and then 2.
                        pageNum = requestPage + 1;
                        // A missing "list" becomes an empty list, so the loop below adds nothing.
                        List<Map<String,Object>> list = ConvertUtil.firstNonEmpty(data.get("list"), new ArrayList<Map<String, Object>>());
                        // Only a refresh drops the old rows; a load-more appends. The empty view
                        // depends only on whether this first page returned records.
                        if(isRefresh){
                            dataList.clear();
                            if(list.size()>0)setEmptyViewVisible(false);
                            else setEmptyViewVisible(true);
                        }
                        // Each record map becomes one type-0 row, which bindItem and onItemClick
                        // treat as a coupon.
                        for (Map<String, Object> bean : list) {
                            AdapterTypeBean atb = new AdapterTypeBean();
                            atb.setType(0);
                            atb.setData(bean);
                            dataList.add(atb);
                        }
                        hasNextPage = ConvertUtil.toBoolean(data.get("hasNextPage"));
                        if(hasNextPage){
                            recyclerView.setPullLoadEnable(true);
                        }else{
                            // With no next page, pull-to-load is turned off and a single type-1
                            // footer row is appended. The footer is skipped when the list is
                            // empty, so only the empty view shows. It is added once per final
                            // page, and a refresh clears it with the other rows.
                            recyclerView.setPullLoadEnable(false);
                            if(dataList.size()>0){
                                AdapterTypeBean atb = new AdapterTypeBean();
                                atb.setType(1);
                                dataList.add(atb);
                            }
                        }
                        //通知适配器
                        adapter.notifyDataSetChanged();
                    }
                },
                new Consumer<Throwable>() {
                    // Transport failure with no server response: same view handling as showError,
                    // plus a network error toast.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //关闭刷新
                        recyclerView.stopRefresh();
                        //显示空白
                        if(dataList.size()>0)setEmptyViewVisible(false);
                        else setEmptyViewVisible(true);
                        showToast("网络错误",0);
                    }
                }
        );
    }

    // 初始化
    public final void initViews(View contentView) {
        // 控件
        emptyView = contentView.findViewById(R.id.layout_empty);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        // 适配器
        adapter = new XRecyclerView.XRecyclerViewAdapter(activity, dataList, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean data, int position){
                // Footer rows carry no data map, so bean is used only in the type-0 branch.
                Map<String, Object> bean = data.getData();
                switch (data.getType()){
                    case 0:
                        Intent intent=new Intent(activity, com.braviria.ryc.ui.discount.DiscountDetailActivity.class);
                        // The whole record map goes to the detail screen as a Gson JSON string
                        // under the extra key "data".
                        intent.putExtra("data",new Gson().toJson(bean));
                        startActivity(intent);
                        break;
                    case 1: break;
                }
            }
        },R.layout.item_my_discount2,R.layout.item_load_more){
            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean rowData, int position) {
                //显示优惠券信息
                final Map<String, Object> data = rowData.getData();
                switch (rowData.getType()){
                    case 0:
                        TextView item_discount2_discount_txt = holder.getView(R.id.item_discount2_discount_txt);
                        TextView item_discount2_threshold_txt = holder.getView(R.id.item_discount2_threshold_txt);
                        TextView item_discount2_title = holder.getView(R.id.item_discount2_title);
                        TextView item_discount2_scope_txt = holder.getView(R.id.item_discount2_scope_txt);
                        TextView item_discount2_endTime_txt = holder.getView(R.id.item_discount2_endTime_txt);
                        // Amounts arrive in hundredths and are divided by 100; a reduction of 1500
                        // is shown as 15.00元.
                        double reduction= ConvertUtil.toDouble(data.get("reduction")) / 100.0d;//减免金额
                        double threshold=ConvertUtil.toDouble(data.get("threshold")) / 100.0d;//阈值
                        String couponName=ConvertUtil.toStringSafe(data.get("couponName"));//优惠券名称
                        int applyParkType=ConvertUtil.toInteger(data.get("applyParkType"));//适用场站，0：全部，1：指定
                        String endTime=ConvertUtil.toStringSafe(data.get("endTime"));//截至日期

                        item_discount2_discount_txt.setText(ConvertUtil.formatDecimal(reduction,2)+"元");
                        // A threshold of 0 means no minimum and shows an empty string; 10000 shows
                        // 满100.00元可用.
                        item_discount2_threshold_txt.setText((0!=threshold?"满"+ConvertUtil.formatDecimal(threshold,2)+"元可用":""));
                        item_discount2_title.setText(couponName);
                        String scope="适用场站：";
                        // Values other than 0 or 1 leave only the 适用场站： prefix.
                        switch (applyParkType){
                            case 0:scope+="全部场站";break;
                            case 1:scope+="指定场站";break;
                        }
                        item_discount2_scope_txt.setText(scope);
                        item_discount2_endTime_txt.setText("有限期至："+endTime);
                        break;
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Pull-to-load starts enabled before any response; onSuccess later sets it from
        // hasNextPage.
        recyclerView.setPullLoadEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLoadMoreListener(this);
    }

    //显示或隐藏空数据
    public final void setEmptyViewVisible(boolean visible){
        if(visible){
            emptyView.setVisibility(View.VISIBLE);
        }else{
            // GONE rather than INVISIBLE, so the hidden empty view takes up no layout space.
            emptyView.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to container, and its fields are set up before
        // the fragment returns it.
        View contentView = inflater.inflate(R.layout.fragment_discount_my2, container,false);
        // 初始化
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Reloads page 1 on every start, so the list is fetched again when the user comes back
        // from the detail screen.
        loadData(true);
    }
}
