/*
 * Lets the user edit five optional invoice fields and hands them back to the calling screen.
 * onCreate parses the JSON string extra "map" into infoMap, initViews prefills the inputs from it,
 * and onClick packs the trimmed inputs into a new JSON string under the same "map" key with result
 * code 2002, then finishes.
 */
package com.braviria.ryc.ui.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.util.ConvertUtil;

import java.util.HashMap;
import java.util.Map;

public class Invoice02MoreActivity extends BaseActivity implements OnClickListener {
	public EditText bankNameInput;
	public EditText bankAccountInput;
	public EditText addressInput;
	public EditText telephoneInput;
	public EditText remarkInput;
	public TextView submitButton;

	/**
	 * Parsed from the "map" extra; Gson gives null when that extra is absent, which initViews
	 * checks for.
	 */
	public Map<String, Object> infoMap;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.infoMap = new Gson().fromJson(getIntent().getStringExtra("map"), new TypeToken<Map<String, Object>>() {
		}.getType());

		setContentView(R.layout.activity_invoice_02_more);
		initViews();
	}

	public final void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.topToolbar);
		initTitleToolbar("更多内容", toolbar);

		submitButton = (TextView) findViewById(R.id.submitButton);
		submitButton.setOnClickListener(this);
		setSubmitEnabled(true);

		bankNameInput = (EditText) findViewById(R.id.bankNameInput);
		bankAccountInput = (EditText) findViewById(R.id.bankAccountInput);
		addressInput = (EditText) findViewById(R.id.addressInput);
		telephoneInput = (EditText) findViewById(R.id.telephoneInput);
		remarkInput = (EditText) findViewById(R.id.remarkInput);

		// Inputs stay blank when there is no map or it is empty; keys missing from a non-empty map
		// pass through toStringSafe.
		if (this.infoMap != null && !this.infoMap.isEmpty()) {
			bankNameInput.setText(ConvertUtil.toStringSafe(this.infoMap.get("bankName")));
			bankAccountInput.setText(ConvertUtil.toStringSafe(this.infoMap.get("bankAccount")));
			addressInput.setText(ConvertUtil.toStringSafe(this.infoMap.get("address")));
			telephoneInput.setText(ConvertUtil.toStringSafe(this.infoMap.get("telephone")));
			remarkInput.setText(ConvertUtil.toStringSafe(this.infoMap.get("remark")));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submitButton:
			// Disabled first so further taps before finish do nothing.
			setSubmitEnabled(false);

			// All five keys are always written, so the caller gets empty strings for blank inputs
			// rather than missing keys; values are trimmed, e.g. " 123 " becomes "123".
			Map<String, Object> map = new HashMap<>();
			map.put("bankName",bankNameInput.getText().toString().trim());
			map.put("bankAccount",bankAccountInput.getText().toString().trim());
			map.put("address",addressInput.getText().toString().trim());
			map.put("telephone",telephoneInput.getText().toString().trim());
			map.put("remark",remarkInput.getText().toString().trim());

			Intent data = new Intent();
			data.putExtra("map",new Gson().toJson(map));
			// The caller must check for result code 2002 to read the "map" extra.
			setResult(2002,data);
			finish();
			break;
		}
	}

	/**
	 * Toggles clickability and styling together; initViews enables the button at start.
	 */
	public final void setSubmitEnabled(boolean enabled) {
		if (enabled) {
			submitButton.setClickable(true);
			submitButton.setBackgroundResource(R.drawable.button_floating_bg);
			submitButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			submitButton.setClickable(false);
			submitButton.setBackgroundResource(R.drawable.button_floating_gray_bg);
			submitButton.setTextColor(getResources().getColor(R.color.black_dark));
		}
	}
}
