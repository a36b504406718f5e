/*
 * Shows the member points shop: a masked phone number, the member's point total and a two-tab
 * pager of shop fragments, plus a link to the record screen. onCreate builds the views, wiring the
 * tab bar and pager to follow each other, then fills the fragment array the adapter was given.
 * Every onStart fetches the point total again, so it is refreshed whenever the screen returns to
 * view, for example after coming back from the record screen.
 */
package com.braviria.ryc.ui.member;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.adapter.TabFragmentPagerAdapter;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.fragment.member.MemberShop0Fragment;
import com.braviria.ryc.fragment.member.MemberShop1Fragment;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;

public class MemberShopActivity extends BaseActivity implements View.OnClickListener {
    //ui
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private TabFragmentPagerAdapter adapter;
    private TextView pointsText;
    //数据
    private Map<String, Object> params = new HashMap<>();
    /**
     * The number of titles sets both the tabs created and the pager's offscreen limit.
     */
    private String[] tabTitles = {"卡券兑换", "实体商品"};
    /**
     * Keyed by tab position (0 and 1), matching the tab order from tabTitles.
     */
    private SparseArray<BaseFragment> fragments = new SparseArray<>();

    /**
     * Must run after initViews, because it refills the array handed to the adapter there and then
     * notifies the adapter; clearing first keeps a second call from leaving stale entries.
     */
    private void loadFragments() {
        fragments.clear();
        fragments.put(0, MemberShop0Fragment.newInstance(params));
        fragments.put(1, MemberShop1Fragment.newInstance(params));
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        //标题栏
        initTitleToolbar("积分商城", findViewById(R.id.toolbar));
        //手机号
        TextView phoneText = findViewById(R.id.phoneText);
        // Masks characters 3 to 7 (five of them) only when the number is longer than 7 characters,
        // so "12345678901" shows as "123*****901"; shorter values are shown as-is, and an empty
        // value leaves the view unchanged.
        String phoneStar;
        if (!StringUtils.isEmpty(App.getMobile())) {
            phoneStar = App.getMobile();
            if (phoneStar.length() > 7) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < phoneStar.length(); i++) {
                    char c = phoneStar.charAt(i);
                    if (i >= 3 && i <= 7) {
                        sb.append('*');
                    } else {
                        sb.append(c);
                    }
                }
                phoneStar = sb.toString();
            }
            phoneText.setText(phoneStar);
        }
        //积分显示
        pointsText = findViewById(R.id.pointsText);
        findViewById(R.id.recordText).setOnClickListener(this);
        //viewPager与Fragment
        viewPager = findViewById(R.id.viewPager);
        adapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // With two titles the limit is 1, so the one page that is not shown is still kept, and
        // both fragments are retained.
        viewPager.setOffscreenPageLimit(this.tabTitles.length - 1);
        //tabLayout与加载选项卡
        tabLayout = findViewById(R.id.tabs);
        for (String t : this.tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(t));
        }
        // The custom tab view is created lazily on first use; the selected tab gets bold text in
        // the tab text colours and the deselected one goes back to the default typeface.
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int i = tab.getPosition();
                viewPager.setCurrentItem(i);
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.layout_tab);
                }
                TextView tabText = tab.getCustomView().findViewById(android.R.id.text1);
                tabText.setTextColor(tabLayout.getTabTextColors());
                tabText.setTypeface(Typeface.DEFAULT_BOLD);
            }
            @Override public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.layout_tab);
                }
                TextView tabText = tab.getCustomView().findViewById(android.R.id.text1);
                tabText.setTypeface(Typeface.DEFAULT);
            }
            @Override public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // Tapping a tab moves the pager through the listener above, and this listener moves the
        // tab selection when the user swipes the pager, keeping the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        //初始化
        TabLayout.Tab tab0 = tabLayout.getTabAt(0);
        TabLayout.Tab tab1 = tabLayout.getTabAt(1);
        if (tab0 != null) {
            if (tab0.getCustomView() == null) {
                tab0.setCustomView(R.layout.layout_tab);
            }
            TextView tabText = tab0.getCustomView().findViewById(android.R.id.text1);
            tabText.setTextColor(tabLayout.getTabTextColors());
            tabText.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (tab1 != null) {
            if (tab1.getCustomView() == null) {
                tab1.setCustomView(R.layout.layout_tab);
            }
            TextView tabText = tab1.getCustomView().findViewById(android.R.id.text1);
            tabText.setTypeface(Typeface.DEFAULT);
        }
    }

    /**
     * The previous subscription is handed to disposeRequest before the new one is stored in
     * requestDisposable, so repeated onStart calls do not stack point requests.
     */
    private void loadPoints() {
        disposeRequest();
        requestDisposable = ApiClient
                .createAuthApi("https://api.example")
                .getIntegralTotal()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        // A missing "result" falls back to an empty map, so the lookup of "total"
                        // below still runs instead of failing on a null map.
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(data.get("result"), new HashMap<>());
                        String totalPoints = ConvertUtil.formatDecimal(result.get("total"), 0);
                        String points = "积分" + totalPoints;
                        pointsText.setText(points);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recordText: {
                Intent intent = new Intent(MemberShopActivity.this, MemberRecordActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_shop);
        initViews();
        loadFragments();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start rather than once in onCreate, so the total is fetched each time
        // the screen becomes visible.
        loadPoints();
    }
}
