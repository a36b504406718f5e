/*
 * Shows the user's coupons in four tabs, each backed by its own fragment inside a ViewPager.
 * onCreate sets the layout, builds the fragment map and then builds the views; this order matters
 * because the pager adapter is created from fragments. Tapping a tab moves the pager, and a
 * page-change listener moves the tab indicator on swipes, keeping both in step. A separate link
 * opens the coupon explanation screen.
 */
package com.braviria.ryc.ui.discount;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.braviria.ryc.R;
import com.braviria.ryc.adapter.TabFragmentPagerAdapter;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.fragment.discount.MyDiscount0Fragment;
import com.braviria.ryc.fragment.discount.MyDiscount1Fragment;
import com.braviria.ryc.fragment.discount.MyDiscount2Fragment;
import com.braviria.ryc.fragment.discount.MyDiscount3Fragment;

public class MyDiscountActivity extends BaseActivity implements View.OnClickListener{

    /**
     * One tab is added per title, in this order. The array length also sets the pager's offscreen
     * page limit.
     */
    public String[] tabTitles = new String[]{"未使用","已使用","已过期","已回收"};
    public SparseArray<BaseFragment> fragments;
    public TabLayout tabLayout;
    public TabLayout.OnTabSelectedListener tabSelectedListener;
    public ViewPager viewPager;

    public final void initFragments(){
        // The map is created on the first call and cleared on later ones, so repeated calls
        // replace the fragments instead of adding to them.
        if(null==fragments) fragments=new SparseArray<>();
        fragments.clear();
        fragments.put(0,new MyDiscount0Fragment()); /** 未使用 */
        fragments.put(1,new MyDiscount1Fragment()); /** 已使用 */
        fragments.put(2,new MyDiscount2Fragment()); /** 已过期 */
        fragments.put(4,new MyDiscount3Fragment()); /** 已回收 */
    }
    public final void initViews(){
        // ToolBar
        Toolbar toolbar = findViewById(R.id.default_toolbar);
        initTitleToolbar("我的优惠券",toolbar);
        // 优惠券说明
        findViewById(R.id.activity_my_discount_explain).setOnClickListener(this);
        // TAB
        tabLayout = findViewById(R.id.activity_my_discount_tab);
        for(String tabTitle : tabTitles){
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
        }
        // The listener reads viewPager only when a tab is selected, and by then initViews has
        // assigned it further down.
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // ViewPage
        viewPager = findViewById(R.id.activity_my_discount_viewPager);
        TabFragmentPagerAdapter mAdapter = new TabFragmentPagerAdapter(
                getSupportFragmentManager(),fragments);
        viewPager.setAdapter(mAdapter);
        // Keeps the tab strip in step when the user swipes pages, the reverse direction of
        // tabSelectedListener.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewPager.setCurrentItem(0);
        // With four titles this keeps three pages off screen besides the visible one, so every
        // tab's fragment stays alive while switching.
        viewPager.setOffscreenPageLimit(tabTitles.length-1);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_discount);

        initFragments();
        initViews();
    }
    @Override
    public void onClick(View v) {
        // Only the explanation link is registered with this listener; any other id does nothing.
        switch (v.getId()){
            case R.id.activity_my_discount_explain:
                startActivity(new Intent(this, DiscountExplainActivity.class));
                break;
            default:
        }
    }
}
