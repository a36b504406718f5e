/*
 * Hosts five tabs in a ViewPager driven by a custom bottom bar, and fetches startup settings from
 * the server. onCreate registers for EventBus events, builds the fragment map, wires the pager and
 * bottom bar, then loads app config, map type and a home colour flag that can turn the window
 * grayscale. Tabs 1 and 3 are blocked while no token is stored, and LoginActivity opens instead.
 * The scan button asks for camera permission and starts the QR scanner. setPendingCode and
 * startChargeFromCode let outside code keep a charge code or request one at once, and
 * requestChargeOrder opens ConfirmChargeActivity with the reply, while a kept code is retried on a
 * "ConsumerNext" event.
 */
package com.braviria.ryc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.bertsir.zbar.QrManager;

import com.braviria.ryc.adapter.TabFragmentPagerAdapter;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.fragment.EventFragment;
import com.braviria.ryc.fragment.HomeFragment;
import com.braviria.ryc.fragment.MeFragment;
import com.braviria.ryc.fragment.OrderFragment;
import com.braviria.ryc.fragment.ParkFragment;
import com.braviria.ryc.ui.ScanCodeActivity;
import com.braviria.ryc.ui.scan.ConfirmChargeActivity;
import com.braviria.ryc.utils.PermissionUtil;
import com.braviria.ryc.widget.BottomLayout;

import app.crash.ScanResultForwarder;
import app.net.ApiClient;
import app.net.PageViewTracker;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.StringUtils;
import app.util.StatusBarUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	public ViewPager viewPager;
	/**
	 * Used as the next SparseArray key in initFragments and only ever incremented, so after the
	 * single call from onCreate the keys 0 to 4 match the pager positions.
	 */
	public int fragmentCount = 0;
	public SparseArray<BaseFragment> fragments;
	public TabFragmentPagerAdapter pagerAdapter;
	public BottomLayout bottomLayout;
	/**
	 * Holds only the home colour request, apart from the base class's requestDisposable and
	 * subscribeDisposable, and is disposed in onDestroy.
	 */
	public Disposable disposable;
	/**
	 * Charge code kept for a later retry; cleared only after requestChargeOrder succeeds.
	 */
	public String pendingCode;
	/**
	 * Fully qualified class name opened by the bt_action click handler.
	 */
	public String pendingClassName = "";
	
	/**
	 * Set from the home colour reply and read on every page change to decide which views lose
	 * colour.
	 */
	public boolean grayscale = false;
	
	// 设置view的色彩饱和度
	public final void setViewGrayscale(View v, boolean grey) {
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 removes all colour and 1 leaves colours unchanged; the filter applies
		// through a hardware layer, so it covers the view and everything drawn inside it.
		cm.setSaturation(grey ? 0 : 1);
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		v.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_action) {
			try {
				// The class is resolved by name at run time through BaseActivity's class loader;
				// if it cannot be found, the stack trace is printed and nothing opens.
				Class<?> clazz = BaseActivity.class.getClassLoader().loadClass(pendingClassName);
				startActivity(new Intent(this, clazz));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with unregister in onDestroy; until then this activity receives
		// RefreshMessageEvent on the main thread.
		EventBus.getDefault().register(this);// 注册事件
		setContentView(R.layout.layout_act_main);
		
		// Fragments must exist before initViewPager hands the map to the adapter.
		initFragments();
		initViewPager();
		loadAppConfig();
		loadMapType();
		StatusBarUtils.initStatusBar(this);
	}
	
	@Override
	public void onDestroy() {
		fragments.clear();
		EventBus.getDefault().unregister(this);
		disposeSubscription2();
		super.onDestroy();
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(RefreshMessageEvent event) {
		// Each event name is checked on its own; ConsumerNext retries only when a code is waiting,
		// and the other names move both the pager and the bottom bar so the two stay in step.
		if (event.getRefreshName().equals("ConsumerNext") && !StringUtils.isEmpty(pendingCode)) {
			requestChargeOrder(pendingCode);
		}
		if (event.getRefreshName().equals("SystemSetupActivity_Exit")) {
			viewPager.setCurrentItem(0);
			bottomLayout.selectItem(0);
		}
		if (event.getRefreshName().equals("LoginActivity")) {
			viewPager.setCurrentItem(0);
			bottomLayout.selectItem(0);
		}
		if (event.getRefreshName().equals("ConsumerNext_goLogin")) {
			viewPager.setCurrentItem(0);
			bottomLayout.selectItem(0);
		}
		if (event.getRefreshName().equals("goToNewsActivity")) {
			// Position 2 is EventFragment, given the insertion order in initFragments.
			viewPager.setCurrentItem(2);
			bottomLayout.selectItem(2);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Position 3 is MeFragment; while it is showing, each start posts a "MainActivity" event,
		// for example on returning from LoginActivity.
		if (viewPager.getCurrentItem() == 3) {
			EventBus.getDefault().post(new RefreshMessageEvent("MainActivity"));
		}
	}
	
	// 请求扫码信息
	public final void requestChargeOrder(String code) {
		// Shares requestDisposable with loadAppConfig, and disposeRequest runs before each new
		// request is stored.
		disposeRequest();
		requestDisposable = ApiClient.createAuthApi("https://app.evcharge.example").beginCharge(code)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ResponseObserver<Map<String, Object>>(this) {
					@Override
					public void onSuccess(Map<String, Object> value) {
						// Each field is read from result and passed on as an intent extra;
						// pileType goes as an integer and the rest as strings.
						Map<String, Object> result = ConvertUtil.firstNonEmpty(value.get("result"), new HashMap<String, Object>());
						// 转到订单确认页面
						Intent it = new Intent(MainActivity.this, ConfirmChargeActivity.class);
						it.putExtra("parkName", ConvertUtil.toStringSafe(result.get("parkName")));
						it.putExtra("pileNum", ConvertUtil.toStringSafe(result.get("pileNum")));
						it.putExtra("pileType", ConvertUtil.toInteger(result.get("pileType")));
						it.putExtra("operatorId", ConvertUtil.toStringSafe(result.get("operatorId")));
						it.putExtra("gunId", ConvertUtil.toStringSafe(result.get("gunId")));
						it.putExtra("otherStr", ConvertUtil.toStringSafe(result.get("otherStr")));
						startActivity(it);
						// Clearing the code only on success leaves it in place after a failed
						// request for the next ConsumerNext retry.
						pendingCode = "";
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						showToast("网络错误", 0);
					}
				});
	}
	
	// 获取后台参数信息
	public final void loadAppConfig() {
		disposeRequest();
		requestDisposable = ApiClient.createAuthApi("https://app.evcharge.example").getAllProperties()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ResponseObserver<Map<String, Object>>(this) {
					@Override
					public void onSuccess(Map<String, Object> value) {
						// Server settings are merged into App.configMap; keys already present are
						// overwritten and others are kept.
						App.configMap.putAll(ConvertUtil.firstNonEmpty(value.get("result"), new HashMap<String, String>()));
					}
				}, new Consumer<Throwable>() {
					// Failures are dropped silently, leaving configMap as it was.
					@Override
					public void accept(Throwable throwable) throws Exception {
					}
				});
	}
	
	public void disposeSubscription2() {
		// Cancels the home colour request held in disposable; a null or already disposed value is
		// left alone.
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
	}
	
	public final void loadMapType() {
		disposeSubscription();
		// Stored in subscribeDisposable rather than requestDisposable.
		subscribeDisposable = ApiClient.createAuthApi("https://app.evcharge.example").getAndroidMapType()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ResponseObserver<Map<String, Object>>(this) {
					@Override
					public void onSuccess(Map<String, Object> value) {
						// The result is stored as an integer; errors leave App.mapType unchanged.
						App.mapType = ConvertUtil.toInteger(value.get("result"));
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
					}
				});
	}
	
	public final void startLoginActivity() {
		Intent it = new Intent(this, LoginActivity.class);
		// False means a successful login just finishes LoginActivity and returns here instead of
		// starting another MainActivity.
		it.putExtra("isFirstLogin", false);
		startActivity(it);
	}
	
	public final void initFragments() {
		if (fragments == null) {
			fragments = new SparseArray<>();
		}
		fragments.clear();
		fragments.put(fragmentCount++, new HomeFragment());
		fragments.put(fragmentCount++, new OrderFragment());
		fragments.put(fragmentCount++, new EventFragment());
		fragments.put(fragmentCount++, new MeFragment());
		fragments.put(fragmentCount++, new ParkFragment());
	}
	
	// 加载底部
	public final void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// Keeps three pages on each side of the current one alive, so from page 0 the pages 1 to 3
		// stay attached.
		viewPager.setOffscreenPageLimit(3);
		// 请求订单进度
		loadHomeColor();
		
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}
			
			@Override
			public void onPageSelected(int i) {
				// The window goes grey only on page 0, while the bottom bar follows the flag on
				// every page; with grayscale true, moving to page 2 brings colour back to the
				// window but keeps the bar grey.
				setViewGrayscale(getWindow().getDecorView(), grayscale && i == 0);
				setViewGrayscale(bottomLayout, grayscale);
				PageViewTracker.trackPageView();
			}
			
			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		
		bottomLayout = (BottomLayout) findViewById(R.id.bottom_layout);
		bottomLayout.setOnItemClickListener(new BottomLayout.OnItemClickListener() {
			@Override
			public boolean onItemClick(int index, int id) {
				// 不在首页,未登录，拦截切换
				if ((index == 1 || index == 3) && StringUtils.isEmpty(App.getToken())) {
					viewPager.setCurrentItem(0);
					bottomLayout.selectItem(0);
					startLoginActivity();
					return false;
				} else {
					// 已登录切换到相应页面
					viewPager.setCurrentItem(index);
				}
				return true;
			}
		});
		// ScanHandler is abstract, so this anonymous subclass supplies onScanClick.
		bottomLayout.setOnClickListener(new ScanHandler(this) {
			// The scanner starts only from the callback run once camera permission is granted;
			// inside the lambda, this is the ScanHandler, so that is what ScanResultForwarder
			// receives.
			@Override
			public void onScanClick() {
				// 调用扫码功能，需要权限
				PermissionUtil.requestPermissions(MainActivity.this, new PermissionUtil.permissionCodes[]{PermissionUtil.permissionCodes.CAMERA}, () -> {
					// 已获取权限
					QrManager.getInstance().init(ScanCodeActivity.qrConfig).startScan(MainActivity.this, new ScanResultForwarder(this), ScanCodeActivity.class);
				});
			}
		});
	}
	
	@SuppressLint("CheckResult")
	public final void loadHomeColor() {
		// Cancels any earlier colour request before a new one starts.
		disposeSubscription2();
		disposable = ApiClient.createAuthApi("https://app.evcharge.example").getHomeColor()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ResponseObserver<Map<String, Object>>(this) {
					@Override
					public void onSuccess(Map<String, Object> value) {
						// Grey only when the reply's success flag is true and result is not the
						// string "0"; success true with result "1" sets grayscale, and result "0"
						// clears it.
						grayscale = ConvertUtil.toBoolean(value.get("success")) && !ConvertUtil.toStringSafe(value.get("result"))
								.equals("0");
						// Applies to the whole window at once, matching page 0, where the pager
						// starts.
						setViewGrayscale(getWindow().getDecorView(), grayscale);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
					}
				});
	}
	
	// 扫码按钮的监听，扫码结果经 ScanResultForwarder 回到这里
	public abstract static class ScanHandler implements BottomLayout.OnScanClickListener {
		/**
		 * The activity this scan listener was created for.
		 */
		public final MainActivity activity;
		
		public ScanHandler(MainActivity activity) {
			this.activity = activity;
		}
	}
	
	/**
	 * Static entry point that lets code holding only a MainActivity instance keep a code for the
	 * ConsumerNext retry.
	 */
	public static void setPendingCode(MainActivity activity, String code) {
		activity.pendingCode = code;
	}
	
	/**
	 * Static entry point that starts the charge request for a code at once on the given activity.
	 */
	public static void startChargeFromCode(MainActivity activity, String code) {
		activity.requestChargeOrder(code);
	}
}
