/*
 * Shows a paged list of places matching the keyword passed in the intent, searched through the
 * AMap place search in the city from App.getCity(), with each row's straight-line distance from a
 * single location fix. onStart and pull-to-refresh search page 0, and load-more searches the next
 * page. The search callback either rolls the page number back or stores the page in poiItems, then
 * fillAdapterData turns it into rows. The location listener only stores the fix and redraws, so
 * bindItem works out distances at draw time whichever of the two results lands first. Tapping a
 * row opens StationSearchMapActivity at that place.
 */
package com.braviria.ryc.ui.station;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.widget.XRecyclerView;

import app.util.ConvertUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressMapListActivity extends BaseActivity implements XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener
{
    /**
     * Stays null until a successful fix arrives, and until then every row shows an empty distance.
     */
    public AMapLocation currentLocation;
    public XRecyclerView recyclerView;
    public XRecyclerView.XRecyclerViewAdapter adapter;
    public List<AdapterTypeBean> adapterData = new ArrayList<>();
    public String keyword;
    /**
     * Zero-based page index of the last search sent; the search callback winds it back when a
     * later page fails or repeats.
     */
    public int pageNum = 0;
    /**
     * Holds only the most recently accepted page, not the whole list, so the repeat check in
     * searchPois compares against the previous page alone.
     */
    public List<PoiItem> poiItems = new ArrayList<>();
    private AMapLocationClient locationClient;

    @Override
    public void onLoadMore()
    {
        // Raised before the search is sent, so the callback sees the page it asked for and can
        // step back down if nothing new came.
        ++pageNum;
        searchPois(App.getCity(),keyword);
    }

    public final void startLocation()
    {
        AMapLocationClient aMapLocationClient;
        try {
            // If the client cannot be built, the method returns with no location request,
            // distances stay blank and locationClient stays null, which onDestroy checks for.
            aMapLocationClient = new AMapLocationClient(this);
            locationClient = aMapLocationClient;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        aMapLocationClient.setLocationListener(new AMapLocationListener()
        {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation)
            {
                // The fix can land before or after the search result, so the rows are redrawn here
                // to fill in their distances.
                if(aMapLocation == null || aMapLocation.getErrorCode() != 0)
                    return;
                currentLocation = aMapLocation;
                adapter.notifyDataSetChanged();
            }
        });
        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
        // A single fix is asked for, so this listener is not expected to keep redrawing the list.
        aMapLocationClientOption.setOnceLocation(true);
        aMapLocationClientOption.setOnceLocationLatest(true);
        aMapLocationClient.setLocationOption(aMapLocationClientOption);
        aMapLocationClient.startLocation();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        boolean isFirst = getIntent().getBooleanExtra("isFirst",true);
        keyword = getIntent().getStringExtra("keyword");
        setContentView(R.layout.activity_address_list);
        initViews();
        // The location request goes out here, while the first search is sent from onStart just
        // after, so the two results can arrive in either order.
        startLocation();
    }

    @Override
    public void onRefresh()
    {
        pageNum = 0;
        searchPois(App.getCity(),keyword);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // onStart also runs when the user comes back from the map screen, so the list is searched
        // again from page 0 each time this screen returns to view.
        pageNum = 0;
        searchPois(App.getCity(),keyword);
    }

    @Override
    public void onDestroy()
    {
        if(locationClient != null)
            locationClient.onDestroy();
        super.onDestroy();
    }

    public final void initViews()
    {
        initTitleToolbar("相关目的地",findViewById(R.id.toolbar));
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new XRecyclerView.XRecyclerViewAdapter(this,adapterData,new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view,AdapterTypeBean item, int position)
            {
                Map<String,Object> map = item.getData();
                // fillAdapterData only ever builds type 0 rows, so every row takes this branch.
                if(item.getType() == 0)
                {
                    Intent intent = new Intent(AddressMapListActivity.this,StationSearchMapActivity.class);
                    LatLonPoint location = ConvertUtil.firstNonEmpty(map.get("location"),null);
                    // A row without coordinates still opens the map screen, only without any of
                    // these extras.
                    if(location != null)
                    {
                        intent.putExtra("longitude",location.getLongitude());
                        intent.putExtra("latitude",location.getLatitude());
                        intent.putExtra("name",ConvertUtil.toStringSafe(map.get("name")));
                        intent.putExtra("address",ConvertUtil.toStringSafe(map.get("address")));
                        intent.putExtra("param","5");
                        intent.putExtra("type",1);
                    }
                    startActivity(intent);
                }
            }
        },R.layout.item_address)
        {
            @Override
            public void bindItem(XViewHolder holder,AdapterTypeBean item,int position)
            {
                Map<String,Object> map = item.getData();
                if(item.getType() == 0)
                {
                    TextView name = holder.getView(R.id.name);
                    TextView address = holder.getView(R.id.address);
                    TextView distance = holder.getView(R.id.distance);
                    String s_name = ConvertUtil.toStringSafe(map.get("name"));
                    String s_address = ConvertUtil.toStringSafe(map.get("address"));
                    LatLonPoint location = ConvertUtil.firstNonEmpty(map.get("location"),null);
                    // Computed on each bind from the current fix, which is why a redraw after the
                    // fix is enough to fill distances in.
                    if(currentLocation != null && location != null)
                    {
                        LatLng la1 = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
                        float lineDistance = AMapUtils.calculateLineDistance(new LatLng(location.getLatitude(),location.getLongitude()),la1);
                        String meterText = ConvertUtil.formatDecimal(lineDistance,0) + "m";
                        // Below 1000 m the metre text is used; for example 1534 m takes the other
                        // branch and passes 1.534 with 1 to formatDecimal before "km" is added.
                        String distanceText = "距离" + (lineDistance >= 1000 ? ConvertUtil.formatDecimal((lineDistance/1000),1) + "km" : meterText);
                        distance.setText(distanceText);
                    }
                    else
                        distance.setText("");
                    name.setText(s_name);
                    address.setText(s_address);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // Together with the listeners below, this lets a pull-up call onLoadMore and a pull-down
        // call onRefresh.
        recyclerView.setPullLoadEnable(true);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setLoadMoreListener(this);
    }

    public final void fillAdapterData()
    {
        // Page 0 replaces the rows; any later page is appended after the rows already shown.
        if(pageNum == 0)
            adapterData.clear();
        for(int i=0;i<poiItems.size();i++)
        {
            AdapterTypeBean item = new AdapterTypeBean();
            item.setType(0);
            PoiItem poiItem = poiItems.get(i);
            Map<String, Object> map = new HashMap<>();
            map.put("name", poiItem.getTitle());
            // City, district and snippet are joined with no separator to make the row's address
            // line.
            map.put("address", poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
            map.put("location",poiItem.getLatLonPoint());
            item.setData(map);
            adapterData.add(item);
        }
        // setProgressVisible(true) is called only when no rows remain after the merge.
        if(adapterData.size() >0 )
            setProgressVisible(false);
        else
            setProgressVisible(true);
        adapter.notifyDataSetChanged();
    }

    public final void searchPois(String city,String keyword1)
    {
        PoiSearch.Query query = new PoiSearch.Query(keyword1, "", city);
        query.setPageSize(20);
        // pageNum is read when the query is built, so a later change to the field does not alter a
        // search already sent.
        query.setPageNum(pageNum);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener()
        {
            @Override
            public void onPoiSearched(PoiResult poiResult, int rCode)
            {
                recyclerView.stopRefresh();
                // A failed later page is dropped and the index stepped back; a failure on page 0
                // falls through with no places, so the list is cleared.
                if(rCode != AMapException.CODE_AMAP_SUCCESS && pageNum > 0)
                {
                    --pageNum;
                    return;
                }
                // a failed search delivers no result
                List<PoiItem> poiItems = ConvertUtil.firstNonEmpty(poiResult == null ? null : poiResult.getPois(), new ArrayList<>());
                // same page as before: the last page was already reached
                boolean same = pageNum > 0 && poiItems.size() == AddressMapListActivity.this.poiItems.size();
                // Pages are compared place by place on title, city, district and snippet, and only
                // when sizes match.
                for(int j=0;same && j<poiItems.size();j++)
                    same = poiItems.get(j).getTitle().equals(AddressMapListActivity.this.poiItems.get(j).getTitle())
                        && poiItems.get(j).getCityName().equals(AddressMapListActivity.this.poiItems.get(j).getCityName())
                        && poiItems.get(j).getAdName().equals(AddressMapListActivity.this.poiItems.get(j).getAdName())
                        && poiItems.get(j).getSnippet().equals(AddressMapListActivity.this.poiItems.get(j).getSnippet());
                // For example, if page 2 returns the same 20 places as page 1, pageNum goes back
                // to 1 and the rows stay unchanged.
                if(same)
                {
                    --pageNum;
                    return;
                }
                // Kept so the next load-more can compare its page against this one.
                AddressMapListActivity.this.poiItems = poiItems;
                fillAdapterData();
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i)
            {
            }
        });
        poiSearch.searchPOIAsyn();
    }
}
