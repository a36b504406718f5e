/*
 * Shows the user's charging orders page by page, lets them tick the ones to invoice, then passes
 * the ticked orders to the invoice-writing screen. loadOrders fills the shared orders list from
 * the server, and each entry's data map carries a boolean "select" flag. The row click, the
 * select-all toggle and the confirm dialog all flip or read that flag, and updateSummaryViews
 * recounts the totals and redraws the list after each change. getMsg fetches the invoice notice
 * into remark, which the dialog shows before submitSelectedOrders builds the JSON extra. Every
 * onStart reloads page one, so ticks are cleared each time the screen comes back into view.
 */
package com.braviria.ryc.ui.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.widget.XRecyclerView;
import com.braviria.ryc.widget.XRecyclerView.XRecyclerViewAdapter;
import com.braviria.ryc.widget.XRecyclerView.XRecyclerViewAdapter.XViewHolder;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.ui.CenterDialog;
import app.util.ConvertUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发票-订单选择
 */
public class Invoice01OrderSelectActivity extends BaseActivity
		implements XRecyclerView.OnRefreshListener, XRecyclerView.OnLoadMoreListener, OnClickListener {
	public XRecyclerView mRecyclerView;

	public XRecyclerViewAdapter mAdapter;

	public TextView selectedCountText;
	public TextView selectedBalanceText;
	public ImageView selectAllIcon;
	public TextView submitButton;

	/**
	 * pageNum is the next page a load-more will request, and hasNextPage comes from the last
	 * successful response and gates onLoadMore.
	 */
	public int pageSize = 10;
	public int pageNum = 1;
	public boolean hasNextPage;

	/**
	 * Closes this screen only when the event names the confirmation activity, so finishing that
	 * later step also drops this screen; other event names are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(RefreshMessageEvent event) {
		if (event.getRefreshName().equals("Invoice03AffirmActivity")) {
			finish();
		}
	}

	/**
	 * Backing list shared with mAdapter; each entry has type 0 and the server's order map, to
	 * which a boolean "select" key is added on load.
	 */
	public List<AdapterTypeBean> orders = new ArrayList<>();

	/**
	 * Pairs with the register call in onCreate so the bus no longer delivers events to a destroyed
	 * activity.
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);// 注册消息
		setContentView(R.layout.activity_invoice_01_order_select);

		initViews();
		initDialog();
		getMsg();
	}

	/**
	 * Runs on first display and on each return from another screen, reloading page one; this also
	 * clears all ticks because freshly loaded items start unselected.
	 */
	@Override
	public void onStart() {
		super.onStart();

		onRefresh();
	}

	public final void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.topToolbar);
		initTitleToolbar("订单选择", toolbar);
		TextView btnCallPhone = (TextView) findViewById(R.id.invoiceNoticeText);
		btnCallPhone.setSelected(true);
		mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerView);

		mAdapter = new XRecyclerViewAdapter(Invoice01OrderSelectActivity.this, orders,
				new XRecyclerViewAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, AdapterTypeBean item, int position) {
						// Only type 0 rows react; every entry whose uuid equals the tapped one is
						// toggled, so an order that appears twice across pages flips in both
						// places.
						final Map<String, Object> itemMap = item.getData();
						if (item.getType() == 0) {

							for (AdapterTypeBean bean : orders) {
								Map<String, Object> beanMap = bean.getData();
								if (ConvertUtil.toStringSafe(beanMap.get("uuid"))
										.equals(ConvertUtil.toStringSafe(itemMap.get("uuid")))) {
									beanMap.put("select", !ConvertUtil.toBoolean(beanMap.get("select")));
								}
							}

							updateSummaryViews();
						}
					}
				}, R.layout.item_invoice_order) {

					@Override
					public void bindItem(XViewHolder holder, AdapterTypeBean item, int position) {
						final Map<String, Object> itemBean = item.getData();
						// degree is divided by 1000 and shown with three decimals, balance by 100
						// with two; e.g. degree 12500 shows 12.500 and balance 1234 shows 12.34.
						if (item.getType() == 0) {
							ImageView selectIcon = holder.getImageView(R.id.selectIcon);
							if (ConvertUtil.toBoolean(itemBean.get("select"))) {
								selectIcon.setImageResource(R.mipmap.check_box_check);
							} else {
								selectIcon.setImageResource(R.mipmap.check_box_uncheck);
							}

							holder.getTextView(R.id.orderTimeText).setText(ConvertUtil.toStringSafe(itemBean.get("payTime")));
							holder.getTextView(R.id.orderParkNameText).setText("充电场站："+ConvertUtil.toStringSafe(itemBean.get("parkName")));
							holder.getTextView(R.id.orderAmountText).setText("充电度数："+ConvertUtil.formatDecimal(
									ConvertUtil.toDouble(itemBean.get("degree")) / 1000d, 3)+"度");
							holder.getTextView(R.id.orderMoneyText).setText(
									ConvertUtil.formatDecimal(ConvertUtil.toDouble(itemBean.get("balance")) / 100d, 2));
						}
					}
				};

		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setPullLoadEnable(true);
		mRecyclerView.setOnRefreshListener(this);
		mRecyclerView.setLoadMoreListener(this);

		selectedCountText = (TextView) findViewById(R.id.selectedCountText);
		selectedBalanceText = (TextView) findViewById(R.id.selectedBalanceText);
		findViewById(R.id.checkAllLayout).setOnClickListener(this);
		selectAllIcon = (ImageView) findViewById(R.id.selectAllIcon);
		submitButton = (TextView) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(this);
		// Submit starts disabled until updateSummaryViews finds at least one selected order.
		updateSubmitButton(false);
	}

	/**
	 * Rebuilt from zero on each summary update; selectedBalance uses the same unit as the row
	 * amounts (balance divided by 100).
	 */
	public double selectedCount;
	public double selectedBalance;
	/**
	 * Callers change select flags first and call this afterwards; it redraws the rows, recounts
	 * selected orders and balances, then updates the summary texts, the select-all icon and the
	 * submit button.
	 */
	public final void updateSummaryViews() {
		mAdapter.notifyDataSetChanged();

		selectedCount = 0;
		selectedBalance = 0;
		boolean selected = false;

		for (AdapterTypeBean bean : orders) {
			Map<String, Object> beanMap = bean.getData();
			if (ConvertUtil.toBoolean(beanMap.get("select"))) {
				selected = true;
				selectedCount += 1d;
				selectedBalance += ConvertUtil.toDouble(beanMap.get("balance")) / 100d;
			}
		}

		selectedCountText.setText(ConvertUtil.formatDecimal(selectedCount, 0));
		selectedBalanceText.setText(ConvertUtil.formatDecimal(selectedBalance, 2));
		// With an empty list both sides are 0, so allSelected becomes true and the icon shows
		// checked; a select-all tap then changes nothing.
		if (orders.size() == selectedCount) {
			allSelected = true;
			selectAllIcon.setImageResource(R.mipmap.check_box_check);
		} else {
			allSelected = false;
			selectAllIcon.setImageResource(R.mipmap.check_box_uncheck);
		}

		updateSubmitButton(selected);
	}

	/**
	 * Set only by updateSummaryViews; the checkAllLayout click reads it to choose between ticking
	 * and unticking every order.
	 */
	public boolean allSelected = false;

	@Override
	public void onRefresh() {
		loadOrders(true);
	}

	@Override
	public void onLoadMore() {
		// With no next page no request is made, and stopRefresh is posted 100 ms later to end the
		// load-more indicator the list has just started.
		if (hasNextPage) {
			loadOrders(false);
		} else {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mRecyclerView.stopRefresh();
				}
			}, 100);
		}
	}

	/**
	 * 请求订单列表
	 */
	public final void loadOrders(final boolean clear) {
		// A refresh asks for page 1 with pageSize reset to 10, a load-more asks for pageNum; e.g.
		// after a refresh pageNum becomes 2, the next load-more requests page 2 and then sets it
		// to 3.
		if (clear) {
			pageSize = 10;
		}
		final int page = clear ? 1 : pageNum;

		// Called before requestDisposable is replaced by the new subscription.
		disposeRequest();
		requestDisposable = ApiClient
				.createAuthApi("https://app.example")
				.getInvoiceChargeOrderPage(pageSize, page)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<Map<String, Object>>(this) {
					@Override
					public void onSuccess(Map<String, Object> map) {
						mRecyclerView.stopRefresh();

						Map<String, Object> result = ConvertUtil.firstNonEmpty(map.get("result"),
								new HashMap<String, Object>());
						// Advanced only on success, so a failed load-more asks for the same page
						// again.
						pageNum = page + 1;
						final List<Map<String, Object>> list = ConvertUtil.firstNonEmpty(result.get("list"),
								new ArrayList<Map<String, Object>>());

						// Only a refresh drops the existing rows; setProgressVisible gets true
						// when the refreshed page is empty and false otherwise.
						if (clear) {
							orders.clear();
							if (list.size() > 0) {
								setProgressVisible(false);
							} else {
								setProgressVisible(true);
							}
						}

						for (Map<String, Object> mapItem : list) {
							// Each new order starts unselected, overwriting any select value from
							// the server.
							mapItem.put("select",false);

							final AdapterTypeBean bean = new AdapterTypeBean();
							bean.setType(0);
							bean.setData(mapItem);
							orders.add(bean);
						}

						// A missing or false hasNextPage turns pull-to-load off until a later
						// response reports more pages.
						hasNextPage = ConvertUtil.toBoolean(result.get("hasNextPage"));
						if (hasNextPage) {
							mRecyclerView.setPullLoadEnable(true);
						} else {
							mRecyclerView.setPullLoadEnable(false);
						}

						updateSummaryViews();
					}

					@Override
					public void showError(Map<String, Object> map) {
						// On a server error the existing rows are kept, progress visibility
						// follows whether any rows remain, and the summary is recomputed before
						// the base observer handles the error.
						mRecyclerView.stopRefresh();
						if (orders.size() > 0) {
							setProgressVisible(false);
						} else {
							setProgressVisible(true);
						}

						updateSummaryViews();

						super.showError(map);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// Network failures take the same path as server errors but end with a
						// toast instead.
						mRecyclerView.stopRefresh();
						if (orders.size() > 0) {
							setProgressVisible(false);
						} else {
							setProgressVisible(true);
						}
						updateSummaryViews();
						showToast("网络错误", 0);
					}
				});
	}

	public CenterDialog dialog;
	public TextView dialogMessageText;

	/**
	 * Builds the notice dialog once; its message is set again at show time because getMsg may
	 * replace remark after this runs.
	 */
	public final void initDialog() {
		final View dialogContent = LayoutInflater.from(Invoice01OrderSelectActivity.this)
				.inflate(R.layout.dialog_invoice_notice, null);
		((TextView) dialogContent.findViewById(R.id.titleText)).setText("开票须知");
		dialogMessageText = (TextView) dialogContent.findViewById(R.id.messageText);
		final Button confirmButton = (Button) dialogContent.findViewById(R.id.confirmButton);
		final Button cancelButton = (Button) dialogContent.findViewById(R.id.cancelButton);

		dialogMessageText.setText(remark);
		confirmButton.setText("继续开票");
		cancelButton.setText("取消");

		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// After confirming, the submit button stays disabled until the next onStart reload
				// recomputes it.
				dialog.dismiss();
				submitSelectedOrders();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// Re-enables submit, which the submit click disabled before showing the dialog.
				updateSubmitButton(true);
			}
		});

		dialog = new CenterDialog(Invoice01OrderSelectActivity.this, dialogContent, false, false);
	}

	/**
	 * Default notice text, replaced by getMsg when the server returns a non-empty one; also
	 * forwarded to the next screen.
	 */
	public String remark = "应相关部门要求，数电发票需人工认证，暂只支持工作日开票！";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitButton:
			updateSubmitButton(false);
			dialogMessageText.setText(remark);
			this.dialog.show();
			return;
		case R.id.checkAllLayout:
			// If every order is ticked, all are unticked; otherwise every order is ticked.
			if (allSelected) {
				for (AdapterTypeBean bean : orders) {
					bean.getData().put("select", false);
				}
			} else {
				for (AdapterTypeBean bean : orders) {
					bean.getData().put("select", true);
				}
			}
			updateSummaryViews();
			return;
		}
	}

	/**
	 * Copies each selected order into a new map with renamed keys (orderNum to chargeOrderNum,
	 * uuid to chargeRecordUuid) and converted units: degree divided by 1000, totalMoney and
	 * balance by 100, e.g. totalMoney 2500 becomes 25.0. The list goes out as a JSON string under
	 * "list", with remark under "msgText".
	 */
	public final void submitSelectedOrders() {
		List<Map<String, Object>> list = new ArrayList<>();
		for (AdapterTypeBean bean : orders) {
			Map<String, Object> beanMap = bean.getData();
			if (ConvertUtil.toBoolean(beanMap.get("select"))) {
				Map<String, Object> mapItem = new HashMap<>();

				mapItem.put("chargeOrderNum",ConvertUtil.toStringSafe(beanMap.get("orderNum")));
				mapItem.put("chargeRecordUuid",ConvertUtil.toStringSafe(beanMap.get("uuid")));
				mapItem.put("degree",
						ConvertUtil.toDouble(beanMap.get("degree")) / 1000d);
				mapItem.put("totalMoney",
						ConvertUtil.toDouble(beanMap.get("totalMoney")) / 100d);
				mapItem.put("balance",
						ConvertUtil.toDouble(beanMap.get("balance")) / 100d);
				mapItem.put("payTime",ConvertUtil.toStringSafe(beanMap.get("payTime")));

				list.add(mapItem);
			}
		}

		Intent intent=new Intent(Invoice01OrderSelectActivity.this, Invoice02WriteActivity.class);
		intent.putExtra("list", new Gson().toJson(list));
		intent.putExtra("msgText", this.remark);
		startActivity(intent);
	}

	/**
	 * Clickability and colours change together; a disabled button stays visible but ignores taps.
	 */
	public final void updateSubmitButton(boolean enabled) {
		if (enabled) {
			submitButton.setClickable(true);
			submitButton.setBackgroundResource(R.drawable.button_blue_rounded);
			submitButton.setTextColor(getResources().getColor(R.color.color_white));
		} else {
			submitButton.setClickable(false);
			submitButton.setBackgroundResource(R.drawable.button_gray_rounded);
			submitButton.setTextColor(getResources().getColor(R.color.black_dark));
		}
	}

	/**
	 * Fetches the server notice; errors are ignored, so the default remark stays in place.
	 */
	public final void getMsg() {
		disposeSubscription();
		subscribeDisposable = ApiClient
				.createAuthApi("https://app.example")
				.getInvoiceRemark()
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ResponseObserver<Map<String, Object>>(this) {
					@Override
					public void onSuccess(Map<String, Object> map) {
						Map<String, Object> result = ConvertUtil.firstNonEmpty(map.get("result"),
								new HashMap<String, Object>());
						String str = ConvertUtil.toStringSafe(result.get("invoiceRemark"));
						// An empty server value keeps the previous remark and hides the notice
						// layout, but the notice text is still set to remark.
						if (!TextUtils.isEmpty(str)) {
							remark = str;
						}

						LinearLayout tipLayout = findViewById(R.id.invoiceNoticeLayout);
						tipLayout.setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);

						TextView t = (TextView) findViewById(R.id.invoiceNoticeText);
						t.setText(remark);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
					}
				});
	}

}
