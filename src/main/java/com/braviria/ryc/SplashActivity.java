/*
 * Shows a two-page introduction in a ViewPager with a page-marker indicator. onCreate sets the
 * layout, builds the fragment list, then wires the adapter and a MarkerPageListener that hides the
 * marker on the second page and updates the selected marker on each page change.
 */
package com.braviria.ryc;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.fragment.splash.SplashOneFragment;
import com.braviria.ryc.fragment.splash.SplashTwoFragment;
import com.braviria.ryc.widget.PagerMarkerView;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {
	public List<Fragment> fragments;
	public ViewPager viewPager;
	public PagerMarkerView pagerMarker;
	public MarkerPageListener pageListener;
	
	/**
	 * Must run before initViews, since the adapter and the first setMarkers call read this list.
	 */
	public final void initFragments() {
		fragments = new ArrayList<>();
		fragments.add(new SplashOneFragment());
		fragments.add(new SplashTwoFragment());
	}
	
	public final void initViews() {
		pagerMarker = findViewById(R.id.pager_marker);
		viewPager = findViewById(R.id.view_pager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
			
			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		pageListener = new MarkerPageListener();
		viewPager.addOnPageChangeListener(pageListener);
		// One marker per page with position 0 selected, matching the page the pager starts on.
		pagerMarker.setMarkers(fragments.size(), 0);
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_act_splash);
		initFragments();
		initViews();
	}
	
	@Override
	public void onDestroy() {
		// Detaches the listener added in initViews before teardown.
		viewPager.removeOnPageChangeListener(pageListener);
		super.onDestroy();
	}
	
	public class MarkerPageListener implements ViewPager.OnPageChangeListener {
		
		public MarkerPageListener() {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		}
		
		@Override
		public void onPageSelected(int position) {
			// Position 1 is the last of the two pages; the marker is hidden there and shown again
			// on page 0.
			if (position == 1) {
				pagerMarker.setVisibility(View.INVISIBLE);
			} else {
				pagerMarker.setVisibility(View.VISIBLE);
			}
			pagerMarker.setMarkers(fragments.size(), position);
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		
		}
	}
}
