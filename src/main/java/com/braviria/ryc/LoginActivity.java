/*
 * Collects a username and password, keeps the login button disabled until both fields hold text,
 * and requires agreement to the privacy policy before sending the credentials. A login tap checks
 * both fields, then calls login directly or, while the checkbox is unchecked, shakes the agreement
 * row and opens a dialog whose accept button checks the box and logs in with the same credentials.
 * login sends the request on an IO thread and handles the reply on the main thread. On success it
 * caches the returned account data in App and finishes. Leaving by back or by the toolbar posts a
 * "LoginActivity" refresh event, while a successful login posts "LoginActivity_refresh".
 */
package com.braviria.ryc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.ui.WebViewActivity;
import com.braviria.ryc.ui.login.ForgetPasswordActivity;
import com.braviria.ryc.ui.login.RegisterActivity;

import app.net.ApiClient;
import app.ui.CenterDialog;
import app.util.ConvertUtil;
import app.util.PushAccountManager;
import app.util.StringUtils;
import app.util.WebViewSpan;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>用户登录</p>
 */

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	public TextInputLayout usernameLayout, passwordLayout;
	public EditText usernameInput, passwordInput;
	public CheckBox agreeCheckBox;
	/**
	 * Read from the "isFirstLogin" intent extra in onCreate; when true, a successful login also
	 * opens MainActivity before this screen finishes.
	 */
	public boolean firstLogin = false;// 标识是否是第一次开启登录页面
	public TextView loginButton;// 登录按钮
	/**
	 * Mirrors the checkbox and is set only by its change listener, so checking the box from the
	 * agreement dialog also flips this, and later login taps skip the dialog.
	 */
	public boolean agreed = false;// 标记是否已经同意隐私协议
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// MainActivity handles this event name by switching its pager and bottom bar back to tab
		// 0.
		EventBus.getDefault().post(new RefreshMessageEvent("LoginActivity"));
	}
	// 启用或禁用登录
	public final void setLoginEnabled(boolean enabled) {
		// Clickability and look change together; while the button is not clickable, taps on it do
		// not reach onClick.
		if (enabled) {
			loginButton.setClickable(true);
			loginButton.setBackgroundResource(R.drawable.bt_blue_ripple_selector);
			loginButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			loginButton.setClickable(false);
			loginButton.setBackgroundResource(R.drawable.bt_gray_bg);
			loginButton.setTextColor(getResources().getColor(R.color.common_grayTextHint));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.bt_login:
				// Both values are trimmed, so input made only of spaces counts as empty.
				String username = usernameInput.getText().toString().trim();
				String password = passwordInput.getText().toString().trim();
				if (StringUtils.isEmpty(username)) {
					usernameLayout.setError("用户名不能为空");
					return;
				} else {
					// Clearing the error removes a message left by an earlier failed tap; checks
					// stop at the first empty field, so the password error shows only once the
					// username passes.
					usernameLayout.setError("");
				}
				if (StringUtils.isEmpty(password)) {
					passwordLayout.setError("密码不能为空");
					return;
				} else {
					passwordLayout.setError("");
				}
				if (!agreed) {
					// 抖动
					LinearLayout layout = (LinearLayout) findViewById(R.id.ll_agreement);
					// Moves the row 5 pixels to the right and back; with CycleInterpolator(7) over
					// 700 ms that gives seven swings of about 100 ms each.
					TranslateAnimation animation = new TranslateAnimation(0, 5, 0, 0);
					animation.setDuration(700);
					animation.setInterpolator(new CycleInterpolator(7));
					layout.startAnimation(animation);
					// The dialog captures these credentials, so accepting it logs in without
					// another tap.
					showAgreementDialog(username, password);
					return;
				}
				// Reached only when both fields are non-empty and agreement is already given.
				login(username, password);
				break;
			// 注册
			case R.id.bt_register:
				goToRegister();
				break;
			// 忘记密码
			case R.id.tv_forget_password:
				goToForgetPassword();
				break;
			case R.id.tv_agreement_one:
				Intent itOne = new Intent(this, WebViewActivity.class);
				itOne.putExtra("urlType", 5);// 隐私政策
				startActivity(itOne);
				break;
			case R.id.tv_agreement_two:
				Intent itTwo = new Intent(this, WebViewActivity.class);
				itTwo.putExtra("urlType", 4);// 用户协议
				startActivity(itTwo);
				break;
		}
	}
	
	// 弹出同意协议对话框
	public final void showAgreementDialog(final String username, final String password) {
		View v = LayoutInflater.from(this).inflate(R.layout.layout_pop_privacy_policy, null);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		TextView tvContent = (TextView) v.findViewById(R.id.tv_content);
		final TextView tvAgree = (TextView) v.findViewById(R.id.tv_agree);
		TextView tvReject = (TextView) v.findViewById(R.id.tv_reject);
		
		tvTitle.setText("温馨提示");
		String content = "您好，感谢您使用融e充APP！融e充非常重视用户的隐私保护和个人信息保护。在您使用融e充APP之前，您可阅读完整的《融e充隐私政策》和《用户协议》了解具体内容。若您同意，请点击下方同意按钮";
		SpannableString spanContent = new SpannableString(content);
		// Span offsets are end-exclusive character indexes into content, so any edit to the text
		// moves the linked titles and both ranges must be recounted with it.
		spanContent.setSpan(new WebViewSpan(this, true, 0), 57, 66, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanContent.setSpan(new WebViewSpan(this, true, 1), 67, 73, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvContent.setText(spanContent);
		// LinkMovementMethod lets the spans receive taps; the transparent highlight hides the
		// colour a tapped span would otherwise show.
		tvContent.setMovementMethod(LinkMovementMethod.getInstance());
		tvContent.setHighlightColor(getResources().getColor(R.color.transparent));
		
		tvAgree.setText("同意");
		tvReject.setText("不同意");
		
		final CenterDialog dialog = new CenterDialog(this, v, false, false);
		// 同意
		tvAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Checking the box fires the checkbox listener, which sets agreed to true before
				// login starts.
				agreeCheckBox.setChecked(true);
				
				login(username, password);// 开始登录
			}
		});
		// 不同意
		tvReject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rejecting only closes the dialog; agreed stays false and no request is sent.
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.firstLogin = getIntent().getBooleanExtra("isFirstLogin", false);
		setContentView(R.layout.layout_act_login);
		ScrollView scrollView = findViewById(R.id.scroll_view);
		scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(final View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				//old是改变前的左上右下坐标点值，没有old的是改变后的左上右下坐标点值
				//现在认为只要控件将Activity向上推的高度超过了100，就认为软键盘弹起
				if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > 100)) {//点击输入框，键盘弹出
					final View decorView = LoginActivity.this.getWindow().getDecorView();
					
					// Posting runs the scroll on the main looper after this layout callback has
					// returned.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							if (v == null) {
								return;
							}
							// Scrolls by how much shorter the scroll view is than the window; for
							// example a 1920 px decor view and a 1200 px scroll view give 720, and
							// a negative gap is clamped to 0.
							int scrollHeight = decorView.getMeasuredHeight() - v.getHeight();
							if (scrollHeight < 0) {
								scrollHeight = 0;
							}
							v.scrollTo(0, scrollHeight);//这个数值到时候可以调节
						}
					});
				}
			}
		});

		Toolbar toolbar = findViewById(R.id.toolbar);
		initTitleToolbar("", toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same event as onBackPressed, so both ways out reach listeners in the same way.
				EventBus.getDefault().post(new RefreshMessageEvent("LoginActivity"));
				finish();
			}
		});
		findViewById(R.id.bt_register).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
		loginButton = findViewById(R.id.bt_login);
		loginButton.setOnClickListener(this);
		// Starts disabled; the text watchers below and the credential restore in onStart enable
		// it.
		setLoginEnabled(false);
		
		usernameLayout = findViewById(R.id.il_username);
		usernameInput = findViewById(R.id.et_username);
		passwordLayout = findViewById(R.id.il_password);
		passwordInput = findViewById(R.id.et_password);
		agreeCheckBox = findViewById(com.braviria.ryc.R.id.checkbox);
		
		// 用户名变化监听
		usernameInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String username = s.toString();
				// Enabled only when both fields hold text; each watcher re-reads the other field
				// because either one can change on its own.
				setLoginEnabled(!StringUtils.isEmpty(username) && !StringUtils.isEmpty(passwordInput.getText().toString().trim()));
			}
		});
		// 密码变化监听
		passwordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String password = s.toString();
				setLoginEnabled(!StringUtils.isEmpty(password) && !StringUtils.isEmpty(usernameInput.getText().toString().trim()));
			}
		});
		// 同意隐私政策
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				agreed = isChecked;
			}
		});
		findViewById(R.id.tv_agreement_two).setOnClickListener(this);
		findViewById(R.id.tv_agreement_one).setOnClickListener(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start and refills the fields from the stored credentials; setText fires
		// the text watchers, so the button turns on when both stored values are non-empty.
		usernameInput.setText(App.getUserName());
		passwordInput.setText(App.getPassword());
	}
	
	// 忘记密码
	public final void goToForgetPassword() {
		startActivity(new Intent(this, ForgetPasswordActivity.class));
	}
	
	// 注册
	public final void goToRegister() {
		startActivity(new Intent(this, RegisterActivity.class));
	}
	
	// 跳转到首页
	public final void goToMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
	}
	
	// 登录
	public final void login(final String username, final String password) {
		// The reply is handled on the main thread, and the subscription is kept in
		// requestDisposable from BaseActivity.
		requestDisposable = ApiClient.createApi("https://app.evcharge.example").login(username, password)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Map<String, Object>>() {
					@Override
					public void accept(Map<String, Object> map) throws Exception {
						// A code of 1 marks success; any other value shows the server's msg text
						// as a toast and keeps this screen open.
						if (1 == ConvertUtil.toInteger(map.get("code"))) {
							// An empty HashMap is passed as the fallback for result, so the
							// lookups below run against a map.
							Map<String, Object> result = ConvertUtil.firstNonEmpty(map.get("result"), new HashMap<String, Object>());
							// 缓存用户信息
							App.setToken(ConvertUtil.toStringSafe(result.get("authToken")));
							App.setUserName(username);
							// The typed credentials are stored so that onStart can prefill them
							// the next time this screen starts.
							App.setPassword(password);
							// Formatted with 0 as the second argument, then reused below to bind
							// the push account.
							String chargeCard = ConvertUtil.formatDecimal(result.get("chargeCard"), 0);
							App.setChargeCard(chargeCard);
							App.setExpiredTime(ConvertUtil.toStringSafe(result.get("expiredTime")));
							App.setMobile(ConvertUtil.toStringSafe(result.get("mobile")));
							App.setName(ConvertUtil.toStringSafe(result.get("name")));
							// -1 is the fallback passed for status.
							App.setStatus(ConvertUtil.toIntegerOrDefault(result.get("status"), -1));
							App.setUuid(ConvertUtil.toStringSafe(result.get("uuid")));
							
							// 绑定推送账号
							PushAccountManager.create().bindAccount(chargeCard, LoginActivity.this);
							
							// 如果是第一次登录,进入首页
							if (firstLogin) {
								// When started from MainActivity.startLoginActivity the flag is
								// false, so this screen just finishes back to it.
								goToMainActivity();
							}
							// Uses a different name than the back path, so MainActivity's tab-0
							// reset, which matches only "LoginActivity", does not run after a
							// successful login.
							EventBus.getDefault().post(new RefreshMessageEvent("LoginActivity_refresh"));
							finish();
						} else {
							showToast(ConvertUtil.toStringSafe(map.get("msg")), 0);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						// Any error the stream delivers ends here with a generic network-error
						// toast, and the form stays filled for another try.
						showToast("网络错误", 0);
					}
				});
	}
	
}
