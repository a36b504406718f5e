/*
 * Shows a form for adding or editing a shipping address, prefilled from intent extras, and saves
 * it to the server. Province, city and district names are read from a bundled JSON asset on a
 * worker thread that the handler's message 1 starts. The worker fills three index-aligned nested
 * lists and posts message 2, on which the main thread gives them to the three-level picker and
 * sets dataLoaded. A picker choice writes the province, city and district fields, which saving
 * sends along with the trimmed text fields. The save button stays grey and unclickable while a
 * request is pending, any failure enables it again, and a response code of 1 closes the screen.
 */
package com.braviria.ryc.ui.member.shop_address;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.JsonBean;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.AssetReader;
import app.util.KeyboardUtils;
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import io.reactivex.schedulers.Schedulers;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class Shop02AddressActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These start as intent extras; province, city and district are later overwritten by the
	 * picker choice, and their current values are what gets saved.
	 */
	public String addressUuid, receiverName, mobile;
	public String province, city, district, detailAddress;
	public boolean isDefault = false;

	public TextView saveButton;

	public TextView receiverNameView;
	public TextView mobileView;
	public TextView addressView;
	public TextView detailView;

	public OptionsPickerView cityPicker;

	/**
	 * Static, so every instance of this activity shares it; onCreate resets it, message 2 sets it,
	 * and the region picker opens only while it is true.
	 */
	public static boolean dataLoaded = false;

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (thread == null) { //如果已创建就不再重新创建子线程了
						thread = new Thread(new Runnable() {
							@Override
							public void run() {
								// 子线程中解析省市区数据
								loadProvinceData();
							}
						});
						thread.start();
					}
					break;
				case 2:
					//设置三级联动效果
					cityPicker.setPicker(provinces, cities, areas);
					dataLoaded = true;
					break;
			}
		}
	};

	/**
	 * Runs on the worker thread. For each province i, cities gets at index i the list of its city
	 * names, and areas gets at index i a list whose entry j holds the area names of city j. For
	 * example, a province with two cities of three and four areas adds a two-name list to cities
	 * and a list of sizes 3 and 4 to areas.
	 */
	public final void loadProvinceData() {
		String JsonData = new AssetReader().readAssetFile(this, "province.json");
		provinces = parseJsonBeans(JsonData);
		for (int i = 0; i < provinces.size(); i++) {
			ArrayList<String> cityList = new ArrayList<>();
			ArrayList<ArrayList<String>> district = new ArrayList<>(); //区域
			for (int j = 0; j < provinces.get(i).getCityList().size(); j++) {
				cityList.add(provinces.get(i).getCityList().get(j).getName());
				ArrayList<String> areas = new ArrayList<>();
				areas.addAll(provinces.get(i).getCityList().get(j).getArea());
				district.add(areas);
			}
			cities.add(cityList);
			areas.add(district);
		}
		// Message 2 hands the lists to the picker on the main thread.
		handler.sendEmptyMessage(2);
	}

	/**
	 * Index-aligned lists that only loadProvinceData fills; the picker reads them after message 2.
	 */
	public List<JsonBean> provinces = new ArrayList<>();
	public ArrayList<ArrayList<String>> cities = new ArrayList<>();
	public ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();

	/**
	 * Set the first time message 1 is handled; the null check there keeps a repeated message 1
	 * from starting a second parse.
	 */
	public Thread thread;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty or absent uuid means a new address; otherwise the screen edits the address with
		// that uuid.
		addressUuid = getIntent().getStringExtra("uuid");
		receiverName = getIntent().getStringExtra("name");
		mobile = getIntent().getStringExtra("mobile");
		province = getIntent().getStringExtra("provinceName");
		city = getIntent().getStringExtra("cityName");
		district = getIntent().getStringExtra("districtName");
		detailAddress = getIntent().getStringExtra("detail");
		isDefault = getIntent().getBooleanExtra("isDefault", false);
		setContentView(R.layout.activity_shop_address_02);
		initViews();
		// Message 1 is handled only after onCreate returns, so cityPicker is already assigned when
		// message 2 uses it.
		dataLoaded = false;
		handler.sendEmptyMessage(1);
		initCityPicker();
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			// A null token clears every message still queued for this handler when the activity is
			// destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Parses the text as a JSON array and maps each element to a JsonBean with Gson; on any
	 * exception it logs, sends message 3 and returns the beans parsed before the failure, possibly
	 * none.
	 */
	public final ArrayList<JsonBean> parseJsonBeans(String JsonData) {
		ArrayList<JsonBean> detail = new ArrayList<>();
		try {
			JSONArray data = new JSONArray(JsonData);
			Gson gson = new Gson();
			for (int i = 0; i < data.length(); i++) {
				JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
				detail.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(3);
		}
		return detail;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnSave:
				// Fields are checked in the order name, mobile, detail; the first empty one shows
				// its toast and stops the save. The picked region is not checked.
				String vName = receiverNameView.getText().toString().trim();
				if (StringUtils.isEmpty(vName)) {
					showToast ("请填写收件人姓名", Toast.LENGTH_SHORT);
					return;
				}
				String vMobile = mobileView.getText().toString().trim();
				if (StringUtils.isEmpty(vMobile)) {
					showToast ("请填写联系电话", Toast.LENGTH_SHORT);
					return;
				}
				String vDetail = detailView.getText().toString().trim();
				if (StringUtils.isEmpty(vDetail)) {
					showToast ("如街道、小区、乡镇、村", Toast.LENGTH_SHORT);
					return;
				}
				// Disabled before sending so repeated taps cannot start duplicate requests; every
				// failure path in addAddress and updateAddress enables it again.
				setSaveButtonEnabled(false);
				if (StringUtils.isEmpty(addressUuid)) {
					addAddress(vName, vMobile, vDetail);
				} else {
					updateAddress(vName, vMobile, vDetail);
				}
				break;
			case R.id.tvChoseAddress:
				// Taps that come before message 2 has loaded the picker are ignored.
				if (dataLoaded) {
					cityPicker.show();
					//收起键盘
					KeyboardUtils.hideSoftInput(this);
				}
				break;
		}
	}

	/**
	 * Clickability and look change together: red background with white text when enabled, grey
	 * with grey text when disabled.
	 */
	public final void setSaveButtonEnabled(boolean b) {
		if (b) {
			saveButton.setClickable(true);
			saveButton.setBackgroundResource(R.drawable.selector_btn_red);
			saveButton.setTextColor(getResources().getColor(R.color.white_10));
		} else {
			saveButton.setClickable(false);
			saveButton.setBackgroundResource(R.drawable.shape_btn_gray);
			saveButton.setTextColor(getResources().getColor(R.color.gray_20));
		}
	}

	public final void addAddress(String vName, String vMobile, String vDetail) {
		disposeRequest();
		// The call runs on the io scheduler and its callbacks on the main thread, so they may
		// touch views. A code of 1 in the response map finishes the screen; any other code shows
		// the server's msg.
		requestDisposable = ApiClient
				.createAuthApi("https://service.example")
				.addAddress(vName, vMobile, province, city, district, vDetail, isDefault)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ResponseObserver<Map<String, Object>>(this) {
					@Override
					public void showError(Map<String, Object> result) {
						super.showError(result);
						setSaveButtonEnabled(true);
					}

					@Override
					public void onSuccess(Map<String, Object> result) {
						if (1 == ConvertUtil.toInteger(result.get("code"))) {
							finish();
						} else {
							showToast (ConvertUtil.toStringSafe(result.get("msg")), Toast.LENGTH_SHORT);
							setSaveButtonEnabled(true);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						showToast ("网络错误", Toast.LENGTH_SHORT);
						setSaveButtonEnabled(true);
					}
				});
	}

	public final void updateAddress(String vName, String vMobile, String vDetail) {
		disposeRequest();
		// Same flow as addAddress, but also sends addressUuid so the server changes that record.
		requestDisposable = ApiClient
				.createAuthApi("https://service.example")
				.updateAddress(addressUuid, vName, vMobile, province, city, district, vDetail, isDefault)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ResponseObserver<Map<String, Object>>(this) {
					@Override
					public void showError(Map<String, Object> result) {
						super.showError(result);
						setSaveButtonEnabled(true);
					}

					@Override
					public void onSuccess(Map<String, Object> result) {
						if (1 == ConvertUtil.toInteger(result.get("code"))) {
							finish();
						} else {
							showToast (ConvertUtil.toStringSafe(result.get("msg")), Toast.LENGTH_SHORT);
							setSaveButtonEnabled(true);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						showToast ("网络错误", Toast.LENGTH_SHORT);
						setSaveButtonEnabled(true);
					}
				});
	}

	public final void initCityPicker() {
		OptionsPickerBuilder cityPickerBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int options2, int options3, View v) {
				//返回的分别是三个级别的选中位置
				String tx = "";
				// Each level is read only when its list is non-empty, so an empty level gives an
				// empty string. For example, a city with no areas shows "Province City " with a
				// trailing space.
				if (provinces.size() > 0) {
					tx = provinces.get(options1).getPickerViewText();
				}
				String city = "";
				if (cities.size() > 0 && cities.get(options1).size() > 0) {
					city = cities.get(options1).get(options2);
				}
				String district = "";
				if (areas.size() > 0 && areas.get(options1).size() > 0
						&& areas.get(options1).get(options2).size() > 0) {
					district = areas.get(options1).get(options2).get(options3);
				}
				String address = tx + " " + city + " " + district;
				addressView.setText(address);
				// Qualified with the class name because the local city and district variables hide
				// the fields.
				Shop02AddressActivity.this.province = tx;
				Shop02AddressActivity.this.city = city;
				Shop02AddressActivity.this.district = district;
			}
		});
		cityPickerBuilder.setTitleText("城市选择");
		cityPickerBuilder.setTitleColor(getResources().getColor(R.color.white_10));
		cityPickerBuilder.setCancelColor(getResources().getColor(R.color.white_20));
		cityPickerBuilder.setSubmitColor(getResources().getColor(R.color.gray_90));
		cityPickerBuilder.setOutSideCancelable(true);
		// Built here in onCreate, before message 2 calls setPicker on it.
		cityPicker = cityPickerBuilder.build();
	}
	
	public final void initViews() {
		initTitleToolbar ("收货地址", (Toolbar) findViewById(R.id.toolbar));
		saveButton = findViewById(R.id.btnSave);
		saveButton.setOnClickListener(this);
		setSaveButtonEnabled(true);
		findViewById(R.id.tvChoseAddress).setOnClickListener(this);
		receiverNameView = findViewById(R.id.tvReceiverName);
		mobileView = findViewById(R.id.tvMobile);
		addressView = findViewById(R.id.tvAddress);
		detailView = findViewById(R.id.tvDetailAddress);
		//填充初始数据
		receiverNameView.setText(receiverName);
		mobileView.setText(mobile);
		detailView.setText(detailAddress);
		// The region text is filled only when editing; a new address waits for the picker.
		if (!StringUtils.isEmpty(addressUuid)) {
			String addressText = province + " " + city + " " + district;
			addressView.setText(addressText);
		}
		Switch isDefaultSwitch = findViewById(R.id.switchDefault);
		// isDefault follows every change of the switch; setChecked then shows the value that came
		// from the intent.
		isDefaultSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
				isDefault = isCheck;
			}
		});
		isDefaultSwitch.setChecked(isDefault);
	}
}
