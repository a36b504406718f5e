/*
 * Collects and confirms a password for a phone number and code passed in the starting intent's
 * extras. It then either registers directly or hands all three values to CarCodeActivity. Both
 * buttons share the same validation in onClick. A successful register stores the phone and
 * password through App and posts a RefreshMessageEvent named CarCodeActivity on the default
 * EventBus. onMessageEvent finishes this page on that event, so the page closes whichever route
 * completes the registration, and the page is registered on the bus from onCreate until onDestroy.
 */
package com.braviria.ryc.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;

import app.net.ApiClient;
import app.util.ConvertUtil;
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.schedulers.Schedulers;

/**
 * 设置密码页面
 */
public class PasswordActivity extends BaseActivity implements View.OnClickListener
{
	public TextInputLayout passwordLayout;
	public EditText passwordEditText;

	public TextInputLayout confirmLayout;
	public EditText confirmEditText;

	public TextView submitButton;

    /**
     * Verification code from the intent extra; it is null if the extra is absent.
     */
    public String code;

    public String mobile;

	/**
	 * 消息事件响应
	 */
	@Subscribe( threadMode = ThreadMode.MAIN )
	public void onMessageEvent( RefreshMessageEvent event )
	{
		// Only an event with this exact name closes the page; events with any other name are
		// ignored.
		if( event.getRefreshName().equals( "CarCodeActivity" ) )
			finish();
	}

	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
			// Both buttons run the validation below and only diverge once the two passwords match.
			case R.id.password_car_button:
			case R.id.password_submit_button:
				String password = passwordEditText.getText().toString().trim();
				if( StringUtils.isEmpty( password ) )
				{
					passwordLayout.setError( "请输入密码" );
					return;
				} else
					passwordLayout.setError( "" );
				String confirm = confirmEditText.getText().toString().trim();
				if( StringUtils.isEmpty( confirm ) )
				{
					confirmLayout.setError( "请再次输入密码" );
					return;
				} else
					confirmLayout.setError( "" );
				if( !password.equals( confirm ) )
				{
					passwordLayout.setError( "两次密码不一致" );
					confirmLayout.setError( "两次密码不一致" );
					return;
				} else
				{
					passwordLayout.setError( "" );
					confirmLayout.setError( "" );
				}
				// The plate-and-model variant registers on CarCodeActivity, which posts the closing event.
				if( v.getId() == R.id.password_car_button )
				{
					startActivity( new Intent( this, CarCodeActivity.class ).putExtra( "mobile", mobile ).putExtra( "code", code ).putExtra( "pwd", password ) );
					return;
				}
				// Made unclickable and greyed while the request runs, then restored in both
				// register callbacks.
				setSubmitButtonEnabled( false );
				register( password );
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate( @Nullable Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Registered first so an event posted while this page is open closes it; onDestroy
		// unregisters it.
		EventBus.getDefault().register( this );
		mobile = getIntent().getStringExtra( "mobile" );
		code = getIntent().getStringExtra( "code" );
		setContentView( R.layout.activity_password );
		initViews();
	}

	@Override
	public void onDestroy()
	{
		// 注销EventBus
		EventBus.getDefault().unregister( this );
		super.onDestroy();
	}

	/**
	 * 视图布局完成后对ScrollView进行最后的滑动
	 */
	public final void scrollToBottom( final View decorView, final View scrollView )
	{
		// Runs after the current layout pass and scrolls by the window's measured height minus the
		// scroll view's height, never below zero.
		new Handler().post( new Runnable()
		{
			public void run()
			{
				if( scrollView == null || decorView == null )
				{
					return;
				}
				int scrollHeight = decorView.getMeasuredHeight() - scrollView.getHeight();
				if( scrollHeight < 0 )
				{
					scrollHeight = 0;
				}
				scrollView.scrollTo( 0, scrollHeight );
			}
		} );
	}

	/**
	 * 初始化View
	 */
	public final void initViews()
	{
		initTitleToolbar( "",(Toolbar) findViewById( R.id.lic_toolbar) );

		ScrollView scrollView = (ScrollView) findViewById( R.id.password_sv_layout );
		scrollView.addOnLayoutChangeListener( new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange( View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom )
			{
				// Only a shrink of the bottom edge by more than 100 pixels between two non-zero
				// layouts triggers the scroll.
				if( oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > 100 )
				{
					View decorView = getWindow().getDecorView();
					scrollToBottom( decorView, v );
				}
			}
		} );

		submitButton = (TextView) findViewById( R.id.password_submit_button );
		submitButton.setOnClickListener( this );
		// The car button is never passed to setSubmitButtonEnabled, so its styling does not follow
		// the field contents.
		findViewById( R.id.password_car_button ).setOnClickListener( this );
		setSubmitButtonEnabled( false );

		passwordLayout = (TextInputLayout) findViewById( R.id.password_layout );
		passwordEditText = (EditText) findViewById( R.id.password_edit );

		confirmLayout = (TextInputLayout) findViewById( R.id.confirm_layout );
		confirmEditText = (EditText) findViewById( R.id.confirm_edit );

		passwordEditText.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{

			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
			}

			@Override
			public void afterTextChanged( Editable s )
			{
				String password = s.toString();
				// Both watchers compute the same test; the changed field is tested untrimmed and
				// the other trimmed.
				boolean isClickable = !StringUtils.isEmpty( password ) &&
						!StringUtils.isEmpty( confirmEditText.getText().toString().trim() );
				setSubmitButtonEnabled( isClickable );
			}
		} );

		confirmEditText.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{

			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
			}

			@Override
			public void afterTextChanged( Editable s )
			{
				String confirm = s.toString();
				boolean isClickable = !StringUtils.isEmpty( confirm ) &&
						!StringUtils.isEmpty( passwordEditText.getText().toString().trim() );
				setSubmitButtonEnabled( isClickable );
			}
		} );
	}

	/**
	 * 设置提交按钮状态
	 */
	public final void setSubmitButtonEnabled( boolean enabled )
	{
		if( enabled )
		{
			submitButton.setClickable( true );
			submitButton.setBackgroundResource( R.drawable.login_btn_bg );
			submitButton.setTextColor( getResources().getColor( R.color.white ) );
		} else
		{
			submitButton.setClickable( false );
			submitButton.setBackgroundResource( R.drawable.login_btn_disable_edit_bg );
			submitButton.setTextColor( getResources().getColor( R.color.black_30 ) );
		}
	}

	/**
	 * 注册密码
	 */
	public final void register( final String password )
	{
		disposeRequest();
		requestDisposable = ApiClient.createCookieApi( "https://service.example" ).register( mobile, code, password )
				.subscribeOn( Schedulers.io() )
				.observeOn( AndroidSchedulers.mainThread() )
				.subscribe( new Consumer<Map<String, Object>>()
				{
					@Override
					public void accept( Map<String, Object> stringObjectMap ) throws Exception
					{
						// Restored first on every reply, before the code is checked.
						setSubmitButtonEnabled( true );
						int code = ConvertUtil.toInteger( stringObjectMap.get( "code" ) );
						if( 1 == code )//注册成功
						{
							showToast( "注册成功", 0 );
							App.setMobile( mobile );
							App.setPassword( password );
							// Posted before finish; this page, still registered, receives it as
							// well, as does any other subscriber on the default bus.
							EventBus.getDefault().post( new RefreshMessageEvent( "CarCodeActivity" ) );
							finish();
						} else
							showToast( ConvertUtil.toStringSafe( stringObjectMap.get( "msg" ) ), 0 );
					}
				}, new Consumer<Throwable>()
				{
					@Override
					public void accept( Throwable throwable ) throws Exception
					{
						// On a network failure the button is restored so the user can submit
						// again.
						setSubmitButtonEnabled( true );
						showToast( "网络错误", 0 );
					}
				} );
	}
}
