/*
 * Shows exchange records in two tabs, each page a fragment created with the same empty queryParams
 * map. Tabs and ViewPager are kept in step both ways: a page change listener moves the tab
 * selection on swipe, and the tab listener moves the pager on a tap. onCreate must call initTabs
 * before initFragments, because initFragments notifies pagerAdapter, which initTabs creates.
 */
package com.braviria.ryc.ui.member;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.braviria.ryc.R;
import com.braviria.ryc.adapter.TabFragmentPagerAdapter;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.fragment.member.MemberRecord0Fragment;
import com.braviria.ryc.fragment.member.MemberRecord1Fragment;

import java.util.HashMap;
import java.util.Map;

public class MemberRecordActivity extends BaseActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    public String[] tabTitles = new String[]{"卡券兑换", "实体商品"};
    public Map<String, Object> queryParams = new HashMap<>();
    /**
     * Position to fragment map handed to pagerAdapter; initFragments fills it after the adapter
     * already holds it, then notifies the adapter.
     */
    public SparseArray<BaseFragment> fragments = new SparseArray<>();
    public TabFragmentPagerAdapter pagerAdapter;

    public TabLayout.OnTabSelectedListener tabSelectedListener;

    public final void initFragments() {
        fragments.clear();
        fragments.put(0, MemberRecord0Fragment.newInstance(queryParams));
        fragments.put(1, MemberRecord1Fragment.newInstance(queryParams));
        pagerAdapter.notifyDataSetChanged();
    }

    public final void initTabs() {
        initTitleToolbar("兑换记录", (Toolbar) this.findViewById(R.id.mToolbar));

        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // With two titles the limit is 1, so the page next to the visible one stays alive.
        viewPager.setOffscreenPageLimit(tabTitles.length - 1);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        for (String tabTitle : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
        }

        // A selected tab gets bold text in the tab text colours, while an unselected tab only
        // returns to the normal typeface; a custom text view is attached the first time a tab is
        // styled.
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);

                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_custom_text);
                }
                TextView tabText = tab.getCustomView().findViewById(android.R.id.text1);
                tabText.setTextColor(tabLayout.getTabTextColors());
                tabText.setTypeface(Typeface.DEFAULT_BOLD);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_custom_text);
                }
                TextView tabText = tab.getCustomView().findViewById(android.R.id.text1);
                tabText.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // The first addTab selects tab 0 before this listener is registered, so onTabSelected
        // never runs for it; both tabs are styled here by hand to match the selected and
        // unselected states.
        TabLayout.Tab tab0 = tabLayout.getTabAt(0);
        TabLayout.Tab tab1 = tabLayout.getTabAt(1);
        if (tab0 != null) {
            if (tab0.getCustomView() == null) {
                tab0.setCustomView(R.layout.tab_custom_text);
            }
            TextView tabText = tab0.getCustomView().findViewById(android.R.id.text1);
            tabText.setTextColor(tabLayout.getTabTextColors());
            tabText.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (tab1 != null) {
            if (tab1.getCustomView() == null) {
                tab1.setCustomView(R.layout.tab_custom_text);
            }
            TextView tabText = tab1.getCustomView().findViewById(android.R.id.text1);
            tabText.setTypeface(Typeface.DEFAULT);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_record_activity);

        initTabs();
        initFragments();
    }

}
