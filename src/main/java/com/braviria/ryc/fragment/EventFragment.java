/*
 * Shows a news and events list under three tabs, all, promotions and news, and each tab sets the
 * category filter for the article page request. A tab selection, a pull to refresh or onStart
 * calls loadData, which cancels the previous request, fetches the page, rebuilds items and
 * notifies the adapter. Items become large cards of type 0 on the promotions tab and list rows of
 * type 2 elsewhere, followed by a footer of type 1. Tapping an item opens WebViewActivity for that
 * item's uuid. The progress container is shown whenever a response or error leaves the list empty.
 */
package com.braviria.ryc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.glide.RoundCornersTransformation;
import com.braviria.ryc.ui.WebViewActivity;
import com.braviria.ryc.widget.XRecyclerView;
import com.braviria.ryc.R;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.DensityUtils;
import app.util.ScreenUtils;
import app.util.UiStyleUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新闻活动页面
 *
 */
public class EventFragment extends BaseFragment implements XRecyclerView.OnRefreshListener {
	public View loadingView;
	public XRecyclerView.XRecyclerViewAdapter adapter;
	public XRecyclerView recyclerView;
	public float itemHeight;
	public boolean loaded;

	/**
	 * Passed to the adapter when it is built; loadData clears and refills this list before calling
	 * notifyDataSetChanged.
	 */
	public List<AdapterTypeBean> items = new ArrayList<AdapterTypeBean>();

	public TabLayout tabLayout;
	/**
	 * Order matters: positions 0, 1 and 2 are mapped to categories in onTabSelected, and loadData
	 * checks position 1 to choose the card style.
	 */
	public String[] tabTitles = { "全部", "优惠活动", "新闻动态" };
	/**
	 * null while the first tab is selected, otherwise the code sent with the request.
	 */
	public String category = null;
	public TabLayout.OnTabSelectedListener tabListener;

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_home_tab_event, container, false);
		// Screen width minus 32dp of margins, scaled to a 355:170 ratio; a 1080px screen at
		// density 3 gives (1080 - 96) / 355 * 170, about 471.2, and bindItem uses 471.
		itemHeight = (ScreenUtils.getScreenWidth(activity)-DensityUtils.dp2px(activity, 32))/355f*170f;
		initViews(view);
		loaded = true;
		return view;
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	/**
	 * Runs each time the fragment starts, so returning to it fetches the list again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		loadData();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	public final void initViews(View view) {
		loadingView = view.findViewById(R.id.rl_progress_container);
		((TextView) view.findViewById(R.id.title)).setText("新闻活动");

		// 初始化顶部tab导航
		tabLayout = view.findViewById(R.id.tab_layout);
		// The tabs are added before the listener is registered, so selecting the first added tab
		// does not start a request.
		for( String title : tabTitles ) {
			tabLayout.addTab(tabLayout.newTab().setText(title));
		}
		tabListener = new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				UiStyleUtil.setTabTypeface(tabLayout, tab, 1);
				// Positions outside 0 to 2 keep the previous category.
				switch( tab.getPosition() ) {
					case 0: category = null; break; // 全部
					case 1: category = "3"; break; // 优惠活动
					case 2: category = "1"; break; // 新闻动态
				}
				loadData();
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				UiStyleUtil.setTabTypeface(tabLayout, tab, 0);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		};
		tabLayout.addOnTabSelectedListener(tabListener);
		// The first tab was selected before the listener existed, so its selected style is applied
		// here.
		UiStyleUtil.setTabTypeface(tabLayout, tabLayout.getTabAt(0),  1);

		recyclerView = view.findViewById(R.id.recyclerView);
		adapter = new XRecyclerView.XRecyclerViewAdapter(activity, items, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View v, AdapterTypeBean item, int position) {
				Map<String, Object> itemData = item.getData();
				Intent intent = new Intent(activity, WebViewActivity.class);
				// positionId 3 opens the page with urlType 3; any other value uses urlType 2.
				intent.putExtra("urlType", ConvertUtil.toInteger(itemData.get("positionId"))==3?3:2);
				intent.putExtra("uuid", ConvertUtil.toStringSafe(itemData.get("uuid")));
				startActivity(intent);
			}
		}, R.layout.tab_event_item, R.layout.item_footer, R.layout.tab_event_item_0) {
			@Override
			public void bindItem(XRecyclerView.XRecyclerViewAdapter.XViewHolder viewHolder, AdapterTypeBean itemData, int position) {
				Map<String, Object> item = itemData.getData();
				// Type 0 forces the image height to itemHeight and rounds only its top corners.
				// Type 2 center-crops the image and rounds all corners by 8dp. Footer items of
				// type 1 are not bound here.
				if( 0 == itemData.getType() ) {
					RoundCornersTransformation transform = new RoundCornersTransformation(activity, DensityUtils.dp2px(activity, 8), RoundCornersTransformation.CornerType.TOP);
					ImageView imageView = viewHolder.getImageView(R.id.event_image);
					ViewGroup.LayoutParams ylp = imageView.getLayoutParams();
					ylp.height = (int)itemHeight;
					imageView.setLayoutParams(ylp);
					TextView title = viewHolder.getTextView(R.id.event_title);
					TextView ctime = viewHolder.getTextView(R.id.event_ctime);
					RequestBuilder glide = Glide.with(activity).load(ConvertUtil.toStringSafe(item.get("imageUrl")))
							.placeholder(R.drawable.product_default)
							.error(R.drawable.product_default)
							.transform(transform);
					glide.into(imageView);
					title.setText(ConvertUtil.toStringSafe(item.get("name")));
					ctime.setText(ConvertUtil.toStringSafe(item.get("ctime")));
				} else if( 2 == itemData.getType() ) {
					TextView categoryName = viewHolder.getTextView(R.id.categoryName);
					ImageView imageView = viewHolder.getImageView(R.id.event_list_image);
					TextView title = viewHolder.getTextView(R.id.event_list_title);
					TextView summary = viewHolder.getTextView(R.id.summary);
					TextView ctime = viewHolder.getTextView(R.id.event_list_ctime);
					RequestBuilder glide = Glide.with(activity).load(ConvertUtil.toStringSafe(item.get("imageUrl")))
							.placeholder(R.drawable.place_holder)
							.error(R.drawable.place_holder)
							.transform(new CenterCrop(), new RoundedCorners(DensityUtils.dp2px(activity, 8)));
					glide.into(imageView);
					title.setText(ConvertUtil.toStringSafe(item.get("name")));
					summary.setText(ConvertUtil.toStringSafe(item.get("sammary")));
					ctime.setText(ConvertUtil.toStringSafe(item.get("ctime")));
					// The category label appears only on rows whose positionId is 3.
					categoryName.setVisibility(ConvertUtil.toInteger(item.get("positionId"))==3?View.VISIBLE:View.GONE);
				}
			}
		};
		recyclerView.setAdapter(adapter);
		recyclerView.setPullLoadEnable(false);
		recyclerView.setOnRefreshListener(this);
	}

	public final void loadData() {
		// Cancels the previous request so that a slow response for another tab cannot overwrite
		// the list.
		disposeRequest();
		disposable = ApiClient.createAuthApi("https://api.example")
				.getArticlePage("", category)
				.subscribeOn(Schedulers.io())
				// 此处将异步流切换到主线程（调用观察者的线程）从而可直接在回调中操作UI
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ResponseObserver<Map<String, Object>>(activity) {
					@Override
					public void showError(Map<String, Object> appError) {
						recyclerView.stopRefresh();
						if( items.size()>0 ) {
							setLoadingVisible(false);
						} else {
							setLoadingVisible(true);
						}
						super.showError(appError);
					}

					@Override
					public void onSuccess(Map<String, Object> responseData) {
						recyclerView.stopRefresh();
						// Empty map and list fallbacks let a response without result or list be
						// handled as an empty page.
						Map<String, Object> results = ConvertUtil.firstNonEmpty(responseData.get("result"), new HashMap<String, Object>());
						List list = ConvertUtil.firstNonEmpty(results.get("list"), new ArrayList());
						// Cleared before filling, so each response replaces the list rather than
						// adding to it.
						items.clear();
						if( list.size()>0 ) {
							setLoadingVisible(false);
						} else {
							setLoadingVisible(true);
						}
						for( Map item : (List<Map>)list ) {
							AdapterTypeBean listItemBean = new AdapterTypeBean();
							listItemBean.setType(0);
							// 只有“优惠活动”页使用大图样式，其余页使用分类列表样式
							if( 1 != tabLayout.getSelectedTabPosition() ) { listItemBean.setType(2); }
							listItemBean.setData(item);
							items.add(listItemBean);
						}
						// The footer is added only after at least one article, so 5 articles give
						// 6 entries.
						if( items.size()>0 ) {
							AdapterTypeBean footerItemBean = new AdapterTypeBean();
							footerItemBean.setType(1);
							items.add(footerItemBean);
						}
						adapter.notifyDataSetChanged();
					}
				}, new Consumer<Throwable>() {
					// Handles a thrown error with the same view handling as showError, but without
					// calling the base error handling.
					@Override
					public void accept(Throwable throwable) throws Exception
					{
						recyclerView.stopRefresh();
						if( items.size()>0 ) {
							setLoadingVisible(false);
						} else {
							setLoadingVisible(true);
						}
					}
				});
	}

	public final void setLoadingVisible(boolean visible) {
		if( visible ) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			loadingView.setVisibility(View.GONE);
		}
	}
}
