/*
 * Collects what a manual refund review needs: a photo of the front of an ID card, the person's
 * real name, and an account for exactly one of three payout channels. It then sends them to the
 * service. Tapping the upload area asks for camera and storage permissions and opens the ID-card
 * camera. onActivityResult shows the photo and uploads it, and the returned URL is kept in
 * idCardImageUrl. submitRefund checks that URL and the checked channel's fields before posting,
 * and on success opens the success screen. Both network calls call disposeRequest before assigning
 * requestDisposable.
 */
package com.braviria.ryc.ui.me.money;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.wildma.idcardcamera.camera.IDCardCamera;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.StringUtils;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import io.reactivex.schedulers.Schedulers;

public class RefundManualReviewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Overwritten in onCreate by the "errorMsg" intent extra, which may be null, and passed
	 * unchanged as a field of the refund submission.
	 */
	private String				errorMessage		= "";
	/**
	 * Only read to forward the "money" extra to the success screen.
	 */
	private String				money;
	/**
	 * Stays empty until an upload succeeds. It is cleared again at the start of each upload, so
	 * submitRefund's empty check blocks submitting while a new photo is still uploading or after
	 * it failed.
	 */
	private String				idCardImageUrl 		= "";
	private TextView			submitButton;
	private RadioButton			alipayRadio;
	private RadioButton			wechatRadio;
	private RadioButton			bankRadio;
	private EditText			alipayAccount;
	private EditText			wechatAccount;
	private EditText			realName;
	private EditText			bankCardNumber;
	private EditText			bankBranch;
	private ImageView			idCardImage;
	private View				alipayLayout;
	private View				wechatLayout;
	private View				bankLayout;
	/**
	 * Made visible when an upload starts and hidden again in each of the three upload outcomes.
	 */
	private View				uploadProgress;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		errorMessage = intent.getStringExtra("errorMsg");
		money = intent.getStringExtra("money");
		setContentView(R.layout.activity_refund_review);
		initViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and empty paths are ignored.
		if (resultCode == IDCardCamera.RESULT_CODE) {
			String path = IDCardCamera.getImagePath(data);
			if (!TextUtils.isEmpty(path)) {
				if (requestCode == IDCardCamera.TYPE_IDCARD_FRONT) {//身份证正面(人像面)
					idCardImage.setImageBitmap(BitmapFactory.decodeFile(path));//拿到了图片
					// The upload starts as soon as the preview is shown, so the URL is usually
					// ready before the user reaches the submit button.
					uploadIdCard(path);
				}
			}
		}
	}

	/**
	 * submitButton must be found before setSubmitEnabled uses it. The initial channel selection
	 * comes last because showPaymentType touches every layout, field and radio found above.
	 */
	private void initViews() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		initTitleToolbar("人工审核", toolbar);

		submitButton = findViewById(R.id.tv_submit);
		submitButton.setOnClickListener(this);
		setSubmitEnabled(true);

		ScrollView scrollView = findViewById(R.id.scrollView);
		scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// A zero bottom occurs on the first layout pass, when there is no earlier height
				// to compare, so those changes are skipped.
				if (oldBottom != 0 && bottom != 0) {
					// For example, oldBottom 1800 and bottom 1100 give an offset of 700. Anything
					// over 100 pixels is taken as the keyboard opening, and smaller shifts are
					// ignored.
					final int offset = oldBottom - bottom;
					if (offset > 100) {
						//说明键盘弹了
						View decorView = getWindow().getDecorView();
						// Posting defers the scroll until the current layout pass has finished, so
						// the measured heights are up to date.
						new Handler().post(new Runnable() {
							public void run() {
								if (view == null) {
									return;
								}
								// With a decor height of 1920 and a scroll view height of 1100,
								// this scrolls to 820. A taller scroll view gives a negative
								// value, which is clamped to 0.
								int bottom = decorView.getMeasuredHeight() - view.getHeight();
								if (bottom < 0) {
									bottom = 0;
								}
								view.scrollTo(0, bottom);
							}
						});
					}
				}
			}
		});

		idCardImage = findViewById(R.id.iv_id_card);

		View uploadIdCard = findViewById(R.id.layout_upload_id);
		uploadIdCard.setOnClickListener(this);

		uploadProgress = findViewById(R.id.upload_progress);

		alipayAccount = findViewById(R.id.et_alipay_account);
		wechatAccount = findViewById(R.id.et_wechat_account);
		realName = findViewById(R.id.et_card_name);
		bankCardNumber = findViewById(R.id.et_bank_card_number);
		bankBranch = findViewById(R.id.et_bank_branch);
		// An EditText error is cleared when typing changes its text, so the watcher restores the
		// message whenever the field becomes empty again.
		bankBranch.setError("开户银行信息应具体到支行名称，否则无法退款");
		bankBranch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() <= 0) {
					bankBranch.setError("开户银行信息应具体到支行名称，否则无法退款");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});


		alipayRadio = findViewById(R.id.radio_alipay);
		wechatRadio = findViewById(R.id.radio_wx);
		bankRadio = findViewById(R.id.radio_card);
		alipayLayout = findViewById(R.id.alipayLayout);
		wechatLayout = findViewById(R.id.wechatLayout);
		bankLayout = findViewById(R.id.bankLayout);

		// Each radio maps to a type code: 1 for Alipay, 2 for WeChat, 3 for bank card. Only the
		// checked event acts, so unchecking a radio inside showPaymentType causes no further
		// calls.
		alipayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					showPaymentType(1);
				}
			}
		});

		wechatRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					showPaymentType(2);
				}
			}
		});

		bankRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					showPaymentType(3);
				}
			}
		});

		// If the radio were already checked, setChecked would not fire the listener, so
		// showPaymentType is also called directly to make sure the first layout is shown.
		alipayRadio.setChecked(true);
		showPaymentType(1);
	}

	/**
	 * Clickability and appearance are switched together so a gray button also ignores taps.
	 */
	private void setSubmitEnabled(boolean enabled) {
		if (enabled) {
			submitButton.setClickable(true);
			submitButton.setBackgroundResource(R.drawable.rounded_orange_solid);
			submitButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			submitButton.setClickable(false);
			submitButton.setBackgroundResource(R.drawable.rounded_solid_gray);
			submitButton.setTextColor(getResources().getColor(R.color.lightGray));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_submit:
				submitRefund();
				break;
			case R.id.layout_upload_id:
				// Camera and storage access are requested in one call. onGranted opens the camera
				// only when every permission was granted, so a partial grant does nothing there.
				XXPermissions requester = XXPermissions.with(this);
				requester.permission(Manifest.permission.CAMERA);
				requester.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
				requester.request(new OnPermissionCallback() {
					@Override
					public void onGranted(List<String> permissions, boolean isAllGranted) {
						if (isAllGranted) {
							openCamera2();
						}
					}

					@Override
					public void onDenied(List<String> permissions, boolean isAllGranted) {
						showToast("相关权限被拒绝,请授权后再试!", 0);
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * Shows the chosen channel's layout, clears the text of the other channels' fields, and
	 * unchecks the other two radios. Submission therefore carries empty strings for unused
	 * channels. realName is shared by all channels and never cleared. Codes other than 1 to 3
	 * change nothing.
	 */
	private void showPaymentType(int type) {
		switch (type) {
			case 1: {
				alipayLayout.setVisibility(View.VISIBLE);
				wechatLayout.setVisibility(View.GONE);
				bankLayout.setVisibility(View.GONE);
				bankCardNumber.setText("");
				bankBranch.setText("");
				wechatAccount.setText("");
				wechatRadio.setChecked(false);
				bankRadio.setChecked(false);
			}

			break;
			case 2: {
				alipayLayout.setVisibility(View.GONE);
				wechatLayout.setVisibility(View.VISIBLE);
				bankLayout.setVisibility(View.GONE);
				bankCardNumber.setText("");
				bankBranch.setText("");
				alipayAccount.setText("");
				alipayRadio.setChecked(false);
				bankRadio.setChecked(false);
			}
			break;
			case 3: {
				alipayLayout.setVisibility(View.GONE);
				wechatLayout.setVisibility(View.GONE);
				bankLayout.setVisibility(View.VISIBLE);
				alipayAccount.setText("");
				wechatAccount.setText("");
				alipayRadio.setChecked(false);
				wechatRadio.setChecked(false);
			}
			break;
			default:
				break;
		}
	}

	/**
	 * The capture returns through onActivityResult with TYPE_IDCARD_FRONT as the request code,
	 * which is the only code handled there.
	 */
	public void openCamera2() {
		IDCardCamera.create(this)
				.openCamera(IDCardCamera.TYPE_IDCARD_FRONT);
	}

	private void uploadIdCard(String path) {
		uploadProgress.setVisibility(View.VISIBLE);
		idCardImageUrl = "";
		// 创建 RequestBody，用于封装构建RequestBody
		File file = new File(path);
		RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
		// 添加描述
		String descriptionString = "multipart/form-data";

		// Builds a form with two parts: the image under part name "file" with file name "avatar",
		// and a text part "imagetype".
		MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
				.addFormDataPart("file", "avatar", requestFile)
				.addFormDataPart("imagetype", descriptionString)
				.build();

		disposeRequest();
		requestDisposable = ApiClient.createAuthApi("https://service.example")
				.uploadImage(requestBody)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ResponseObserver<Map<String, Object>>(this) {

					@Override
					public void onSuccess(Map<String, Object> response) {
						uploadProgress.setVisibility(View.GONE);
						showToast("图片上传成功", 0);
						// The stored value is what submitRefund checks for emptiness and then
						// sends.
						idCardImageUrl = ConvertUtil.toStringSafe(response.get("result"));
					}

					@Override
					public void showError(Map<String, Object> response) {
						// After a failed upload idCardImageUrl remains empty, because it was
						// cleared at the start, so the user must upload a photo again before
						// submitting.
						uploadProgress.setVisibility(View.GONE);
						showToast("图片上传失败", 0);
					}

				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						uploadProgress.setVisibility(View.GONE);
						showToast("网络错误，图片上传失败", 0);
					}
				});
	}

	/**
	 * Checks run in a fixed order: photo, name, then only the fields of the checked channel. The
	 * first failure shows a toast and stops, so only one message appears at a time.
	 */
	private void submitRefund() {
		String name = realName.getText().toString().trim();
		String bankNo = bankCardNumber.getText().toString().trim();
		String bankInfo = bankBranch.getText().toString().trim();
		String alipay = alipayAccount.getText().toString().trim();
		String wxAccount = wechatAccount.getText().toString().trim();

		if (StringUtils.isEmpty(idCardImageUrl)){
			showToast("请上传您的身份证正面照片", 0);
			return;
		}

		if (StringUtils.isEmpty(name)){
			showToast("请填写您的真实姓名", 0);
			return;
		}

		if (alipayRadio.isChecked() && StringUtils.isEmpty(alipay)){
			showToast("支付宝账户不能为空", 0);
			return;
		}

		if (wechatRadio.isChecked() && StringUtils.isEmpty(wxAccount)){
			showToast("微信账户不能为空", 0);
			return;
		}

		// A bank refund needs both the card number and the branch; either one empty blocks it.
		if (bankRadio.isChecked() && (StringUtils.isEmpty(bankNo) || StringUtils.isEmpty(bankInfo))){
			showToast("银行卡号或者开户行不能为空", 0);
			return;
		}

		disposeRequest();
		// All five fields are sent whichever channel is chosen. The unchosen ones are empty
		// because showPaymentType cleared them. The last argument is always an empty string.
		requestDisposable = ApiClient.createAuthApi("https://service.example")
				.submitPersonalRefund(idCardImageUrl, name, bankNo, bankInfo, alipay, wxAccount, errorMessage, "")
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ResponseObserver<Map<String, Object>>(RefundManualReviewActivity.this) {

					@Override
					public void onSuccess(Map<String, Object> response) {
						showToast("提交成功", 0);

						Intent intent = new Intent(RefundManualReviewActivity.this, MoneyRefundSuccessActivity.class);
						intent.putExtra("money", money);
						// The success screen is opened with status 0 and the amount received from
						// the launching intent.
						intent.putExtra("status", 0);
						startActivity(intent);
						// Finishing removes the form from the back stack, so Back does not return
						// to an already submitted request.
						finish();
					}

				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// A network failure only shows a toast. The form keeps its input, so the
						// user can tap submit again.
						showToast("网络错误", 0);
					}
				});
	}
}
