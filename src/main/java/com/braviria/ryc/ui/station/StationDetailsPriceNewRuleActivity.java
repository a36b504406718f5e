/*
 * Shows a charging station's time-of-day price details from the map passed in as the "data" extra.
 * It first tries to load a price image named after the station into a zoomable PhotoView. Only
 * when that load fails are the two tabs built, once, and filled by refreshPriceRules with one
 * ChargeCostFragment per tab. The counts in the map decide which tabs show and which one is
 * selected.
 */
package com.braviria.ryc.ui.station;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.tabs.TabLayout;
import com.braviria.photoviewlib.PhotoView;
import com.braviria.ryc.R;
import com.braviria.ryc.adapter.TabFragmentPagerAdapter;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.fragment.station.chargecostdetail.ChargeCostFragment;

import app.util.UiStyleUtil;
import app.net.ApiClient;
import app.util.ConvertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class StationDetailsPriceNewRuleActivity extends BaseActivity
{
    //region ================================== 变量定义 ==================================
    public ViewPager viewPager;
    public TabFragmentPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    public TabLayout.OnTabSelectedListener listener;
    /**
     * Index order matters: tab 0 is DC and tab 1 is AC, and refreshPriceRules puts each price list
     * at the matching index.
     */
    public String[] tabTitles= {"直流","交流"};
    /**
     * This same SparseArray is handed to the pager adapter in setupTabs and refilled by
     * refreshPriceRules.
     */
    public SparseArray<BaseFragment> fragments = new SparseArray<>();
    public Map<String,Object> data = null;
    //endregion

    //region ================================== 方法设置区 ==================================
    public final void refreshPriceRules()
    {
        // Needs setupTabs to have run first, since pagerAdapter and tabLayout are used below.
        fragments.clear();

        List<Map<String,Object>> prices1 = ConvertUtil.firstNonEmpty(data.get("acPriceRuleList"),new ArrayList<>());
        List<Map<String,Object>> prices2 = ConvertUtil.firstNonEmpty(data.get("dcPriceRuleList"),new ArrayList<>());
        // The DC list goes to index 0 and the AC list to index 1, matching the tab titles.
        fragments.put(0,ChargeCostFragment.newInstance(prices2));
        fragments.put(1,ChargeCostFragment.newInstance(prices1));
        pagerAdapter.notifyDataSetChanged();

        // The first child of the TabLayout is the strip holding one view per tab; directCount sets
        // whether the DC tab view shows and alternatingCount sets the AC one.
        Double typeCount1 = ConvertUtil.toDouble(data.get("directCount"));
        ((LinearLayout)((LinearLayout)tabLayout.getChildAt(0)).getChildAt(0)).setVisibility(typeCount1 > 0 ? View.VISIBLE : View.GONE);
        Double typeCount2 = ConvertUtil.toDouble(data.get("alternatingCount"));
        ((LinearLayout)((LinearLayout)tabLayout.getChildAt(0)).getChildAt(1)).setVisibility(typeCount2 > 0 ? View.VISIBLE : View.GONE);

        // When only AC prices exist the hidden DC tab must not stay selected, so both pager and
        // tabs move to index 1.
        if(typeCount1 <= 0 && typeCount2 > 0)
        {
            viewPager.setCurrentItem(1);
            Objects.requireNonNull(tabLayout.getTabAt(1)).select(); //交流
        }
        // The bar is hidden when exactly one kind has a positive count, and shown when both or
        // neither do.
        findViewById(R.id.tabLayout).setVisibility(typeCount1 <= 0 && typeCount2 > 0 || typeCount1 > 0 && typeCount2 <= 0 ? View.GONE : View.VISIBLE);
    }

    public final void setupTabs()
    {
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // Evaluates to 1, so both pages stay alive while either one is shown.
        viewPager.setOffscreenPageLimit(tabTitles.length - 1);
        tabLayout = findViewById(R.id.tabLayout);
        for(String tabTitle : tabTitles)
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));

        listener = new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                UiStyleUtil.setTabTypeface(tabLayout,tab,1);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                UiStyleUtil.setTabTypeface(tabLayout,tab,0);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }
        };
        tabLayout.addOnTabSelectedListener(listener);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The first tab is selected when it is added, before the listener is attached, so its bold
        // style is set here by hand.
        UiStyleUtil.setTabTypeface(tabLayout,tabLayout.getTabAt(0),1);
    }
    //endregion

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent mIntent = getIntent();
        Bundle bundle = mIntent.getExtras();
        // The map must be present, since its "name" builds the image path and refreshPriceRules
        // reads the price lists from it.
        data = (Map<String, Object>) bundle.getSerializable("data");
        setContentView(R.layout.activity_station_details_price2);
        initTitleToolbar("场站分时电价详情",findViewById(R.id.toolbar));
        PhotoView photoView = findViewById(R.id.photoView);
        RequestManager requests = Glide.with(this);
        RequestBuilder<Drawable> builder = requests.load(ApiClient.hostUrl("https://station-price.example/pro/" + data.get("name") + ".jpg"));
        builder.listener(new RequestListener<Drawable>()
        {
            @Override
            public boolean onLoadFailed(@Nullable @org.jetbrains.annotations.Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
            {
                photoView.setVisibility(View.GONE);
                findViewById(R.id.tabLayout1).setVisibility(View.VISIBLE);
                // The guard stops a second failure callback from adding the tabs again.
                if(pagerAdapter == null)
                    setupTabs();
                refreshPriceRules();
                // Returning false leaves Glide's own failure handling to run on the target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
            {
                return false;
            }
        }).into(photoView);
    }
}
