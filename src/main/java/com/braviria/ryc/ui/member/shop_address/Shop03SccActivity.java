/*
 * Shows a completion screen titled for order submission; its one handled click, the complete
 * button, closes the activity through goBack.
 */
package com.braviria.ryc.ui.member.shop_address;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

public class Shop03SccActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_address_03);
		initViews();
	}

	@Override
	public void onClick(View view) {
		// Clicks on any view other than btnComplete have no effect.
		switch (view.getId()) {
			case R.id.btnComplete:
				goBack();
				break;
		}
	}

	public final void goBack() {
		finish();
	}

	public final void initViews() {
		initTitleToolbar ("提交订单", (Toolbar) findViewById(R.id.toolbar));
		findViewById(R.id.btnComplete).setOnClickListener(this);
	}

}
