/*
 * Recharge screen with two tabs, cash and recharge card, each backed by a fragment in a ViewPager.
 * onCreate builds the fragments before the tabs, because the pager adapter is created from the
 * fragments array. A tab listener moves the pager, and a page listener moves the tabs, so both
 * stay in step. Each onStart fetches the charge balance and, half a second after a success, posts
 * the formatted available amount on EventBus as a RefreshMessageEvent for other subscribers.
 */
package com.braviria.ryc.ui.me.money;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.braviria.ryc.R;
import com.braviria.ryc.adapter.TabFragmentPagerAdapter;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.fragment.pay.CardPayFragment;
import com.braviria.ryc.fragment.pay.CashPayFragment;

import app.net.ApiClient;
import app.net.ResponseObserver;

import app.util.ConvertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付界面
 */
public class PayActivity extends BaseActivity {

    /**
     * Tab order matches the fragment keys, 0 for cash and 1 for the card.
     */
    public String[] tabTitles = {"现金充值", "充值卡充值"};
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TabLayout.OnTabSelectedListener tabSelectedListener;
    public SparseArray<BaseFragment> fragments;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initFragments();
        initTabs();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadBalance();
    }

    public final void loadBalance() {
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://app.service.example")
                .getChargeBalance()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        // Falls back to an empty map when result is absent, so the lookups below
                        // read from a map instead of failing on a missing result.
                        Map<String, Object> object = ConvertUtil.firstNonEmpty(response.get("result"), new HashMap<String, Object>());
                        // The server amounts are divided by 100, so a raw available value of 12345
                        // becomes 123.45.
                        double available = ConvertUtil.toDouble(object.get("available")) / 100.0;
                        double freeze = ConvertUtil.toDouble(object.get("freeze")) / 100.0;
                        double balance = available + freeze;
                        ConvertUtil.formatDecimal(balance, 2); //总额
                        // Formatted to two decimals; this is the only figure passed on.
                        final String availableString = ConvertUtil.formatDecimal(available, 2);
                        ConvertUtil.formatDecimal(freeze, 2); //冻结
                        // onSuccess runs on the main thread because of observeOn, so this Handler
                        // posts to the main looper. With 123.45 available, the event text is
                        // "PayActivity_123.45".
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                //  执行延迟任务时调用的代码
                                EventBus.getDefault().post(new RefreshMessageEvent("PayActivity_" + availableString));
                            }
                        }, 500);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any request failure shows only a toast and leaves the tabs as they were.
                        showToast("网络错误", 0);
                    }
                });
    }

    public final void initFragments() {
        // Safe to call again: the array is cleared, then keys 0 and 1 are replaced with new
        // fragments.
        if (fragments == null) {
            fragments = new SparseArray<>();
        }
        fragments.clear();
        fragments.put(0, new CashPayFragment());
        fragments.put(1, new CardPayFragment());
    }

    public final void initTabs() {
        initTitleToolbar("充值卡充值", findViewById(R.id.toolbar));

        tabLayout = findViewById(R.id.tabLayout);
        //创建导航标签
        for (String title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // Only selection acts, by moving the pager to the tab's index; unselect and reselect do
        // nothing.
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                getViewPager(PayActivity.this).setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        viewPager = findViewById(R.id.viewPager);
        ///为ViewPager设置适配器
        TabFragmentPagerAdapter fragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        // Keeps the tab strip in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Opens on the second page, the card tab, which matches the toolbar title set above.
        viewPager.setCurrentItem(1);
        // With two tabs the limit is 1, so the other fragment stays alive while it is off screen.
        viewPager.setOffscreenPageLimit(tabTitles.length - 1);
    }

    /**
     * Static accessor used by the tab listener to reach the pager through the activity.
     */
    public static ViewPager getViewPager(PayActivity activity) {
        return activity.viewPager;
    }
}
