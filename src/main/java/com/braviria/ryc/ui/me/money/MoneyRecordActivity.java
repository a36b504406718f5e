/*
 * Shows recharge records in three tabs, each backed by its own fragment in a ViewPager.
 * initFragments must run before initViews, because the pager adapter is built from fragments,
 * whose keys 0 to 2 match the indexes of titles. Selecting a tab moves the pager through
 * tabListener, and the pager's TabLayoutOnPageChangeListener selects the matching tab, so the two
 * stay in step either way.
 */
package com.braviria.ryc.ui.me.money;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.braviria.ryc.R;
import com.braviria.ryc.adapter.TabFragmentPagerAdapter;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.fragment.pay_record.CardPayRecordFragment;
import com.braviria.ryc.fragment.pay_record.CashPayRecordFragment;
import com.braviria.ryc.fragment.pay_record.KimsRecordFragment;

public class MoneyRecordActivity extends BaseActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Index i labels tab i and the fragment stored under key i, and the array length also sets the
     * offscreen page limit.
     */
    public String[] titles = new String[] {"现金充值", "充值卡充值", "代金充值"};
    public TabLayout.OnTabSelectedListener tabListener;
    public SparseArray<BaseFragment> fragments;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_record);
        initFragments();
        initViews();
    }

    /**
     * Clears the array before filling it, so a repeated call leaves exactly three fragments, at
     * keys 0, 1 and 2.
     */
    public final void initFragments() {
        if (fragments == null) {
            fragments = new SparseArray<>();
        }
        fragments.clear();
        fragments.put(0, new CashPayRecordFragment());
        fragments.put(1, new CardPayRecordFragment());
        fragments.put(2, new KimsRecordFragment());
    }

    public final void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        initTitleToolbar("充值记录", toolbar);

        tabLayout = findViewById(R.id.tab_layout);
        // Tabs are added before the selection listener is registered. TabLayout's automatic
        // selection of the first added tab therefore never reaches getViewPager while viewPager is
        // still null.
        for (String tab : titles) {
            tabLayout.addTab(
                    tabLayout.newTab().setText(tab)
            );
        }

        tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                getViewPager(MoneyRecordActivity.this).setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        };
        tabLayout.addOnTabSelectedListener(tabListener);

        viewPager = findViewById(R.id.view_pager);
        TabFragmentPagerAdapter adapter = new TabFragmentPagerAdapter(
                getSupportFragmentManager(), fragments
        );
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setCurrentItem(0);
        // With three titles the limit is 2, which keeps both other pages within the offscreen
        // range while any one page is shown.
        viewPager.setOffscreenPageLimit(titles.length - 1);
    }

    public static ViewPager getViewPager(MoneyRecordActivity activity) {
        return activity.viewPager;
    }

}
