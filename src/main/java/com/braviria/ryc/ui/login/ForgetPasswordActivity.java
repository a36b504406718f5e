/*
 * Lets a user reset a forgotten password by phone: a code button requests a verification code, and
 * a submit button sends phone, code and new password to the server. Requesting a code starts a
 * one-second java.util.Timer countdown. Its task runs on the timer thread and only changes the
 * shared countdown and isCountingDown fields. Display work goes to the static TimerHandler as
 * message 1 (show seconds left) or 0 (reset the button). A failed server reply clears
 * isCountingDown, which the next tick turns into a stop. Four text watchers style the submit
 * button as usable only while every field is filled, and onClick still validates each field before
 * any request.
 */
package com.braviria.ryc.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import app.net.ApiClient;
import app.util.ConvertUtil;
import app.util.LogUtils;
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import io.reactivex.schedulers.Schedulers;

/**
 * 忘记密码页面
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener
{
	public TextInputLayout phoneLayout;
	public EditText phoneEditText;

	public TextInputLayout codeLayout;
	public EditText codeEditText;

	public TextInputLayout passwordLayout;
	public EditText passwordEditText;

	public TextInputLayout confirmLayout;
	public EditText confirmEditText;

	public TextView submitButton;

	public TextView codeButton;

	/**
	 * Seconds left before the code button can be used again. The timer thread writes it and the
	 * main-thread handler resets it, so it is volatile. It only ever holds whole values from 60
	 * down to 0.
	 */
	public volatile double countdown = 60;

	/**
	 * True while the countdown should keep running. It is set when a code is requested and cleared
	 * by the task at zero or by a failed request, which makes the next tick stop the timer. While
	 * it is true, tapping the code button does nothing.
	 */
	public volatile boolean isCountingDown;

	/**
	 * The task currently scheduled; it is replaced on each code request and cancelled when the
	 * countdown stops and in onDestroy.
	 */
	public CountdownTask countdownTask;

	/**
	 * Set to null after cancel, because a cancelled Timer cannot schedule again; startTimer
	 * creates a new one when it finds null.
	 */
	public Timer timer = new Timer();

	/**
	 * Static and reassigned in onCreate, so it points at the handler of the most recently created
	 * instance; the countdown task reaches it only through this field.
	 */
	public static TimerHandler timerHandler;

	/**
	 * 自定义Handler，计数器
	 */
	public static class TimerHandler extends Handler
	{
		/**
		 * Held weakly, so this handler's reference alone does not keep the activity from being
		 * collected.
		 */
		public WeakReference<ForgetPasswordActivity> mActivityWeakReference;

		/**
		 * The no-argument Handler constructor binds to the creating thread's looper, which is the
		 * main thread when onCreate builds it, so messages run where views may be touched.
		 */
		public TimerHandler(ForgetPasswordActivity activity)
		{
			mActivityWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage( Message msg )
		{
			try
			{
				// If the activity has already been collected this is null, and the resulting
				// exception is caught below and only logged.
				ForgetPasswordActivity activity = mActivityWeakReference.get();
				super.handleMessage( msg );
				switch( msg.what )
				{
					// Countdown ended: restore the resend label, refill the counter to 60 for the
					// next request and let the button be tapped again.
					case 0:
						activity.codeButton.setText( "重新发送" );
						activity.countdown = 60;
						activity.codeButton.setEnabled( true );
						break;
					// One tick: keep the button disabled and show the remaining seconds formatted
					// with zero decimals, e.g. 59.0 is shown as 59 followed by the seconds suffix.
					case 1:
						activity.codeButton.setEnabled( false );
						String value = ConvertUtil.formatDecimal( activity.countdown, 0 ) + "秒";
						activity.codeButton.setText( value );
						break;
					default:
						break;
				}
			} catch( Exception ex )
			{
				LogUtils.logVerbose( "TimerHandler", ex.getMessage() );
			}
		}
	}

	/**
	 * Runs on the Timer's own background thread, so it never touches views and only posts messages
	 * to timerHandler.
	 */
	public class CountdownTask extends TimerTask
	{
		public WeakReference<ForgetPasswordActivity> mActivityWeakReference;

		public CountdownTask(ForgetPasswordActivity activity)
		{
			mActivityWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void run()
		{
			ForgetPasswordActivity fpActivity = mActivityWeakReference.get();
			// With delay 0 and period 1000, the first run takes 60 to 59 at once. After sixty runs
			// countdown is 0, and the sixty-first run, about a minute in, takes the else branch.
			// Clearing isCountingDown early also lands there on the next run.
			if( fpActivity.countdown > 0 && fpActivity.isCountingDown )
			{
				fpActivity.countdown--;
				timerHandler.sendEmptyMessage( 1 );
			} else
			{
				// 关闭定时器
				fpActivity.cancelTimer();
				// Timer and task are both cancelled and isCountingDown is cleared before the reset
				// message, so the next code request builds a fresh timer and task.
				fpActivity.cancelTask( fpActivity.countdownTask );
				fpActivity.isCountingDown = false;
				timerHandler.sendEmptyMessage( 0 );
			}
		}
	}

	/**
	 * 取消定时器
	 */
	public synchronized void cancelTimer()
	{
		// Synchronized with startTimer, because it is called from the timer thread and from
		// onDestroy while startTimer runs on the main thread.
		if( timer != null )
		{
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 取消定时任务
	 */
	public void cancelTask( TimerTask task )
	{
		if( task != null )
		{
			task.cancel();
		}
	}

	/**
	 * 启动定时任务，定时器已取消时重新创建
	 */
	public synchronized void startTimer( TimerTask task, long delay, long period )
	{
		// Recreate the timer when an earlier countdown cancelled it; scheduling on a cancelled
		// Timer throws IllegalStateException.
		if( timer == null )
		{
			timer = new Timer();
		}
		timer.schedule( task, delay, period );
	}

	@Override
	public void onClick( View v )
	{
		// Read once for both buttons; each needs a non-empty phone after trimming.
		String phone = phoneEditText.getText().toString().trim();
		switch( v.getId() )
		{
			//获取验证码
			case R.id.forget_pwd_code_button:
				if( StringUtils.isEmpty( phone ) )
				{
					phoneLayout.setError( "请输入注册手机号码" );
					return;
				} else
					phoneLayout.setError( "" );
				// A tap during a running countdown is ignored, so no second request or second task
				// starts.
				if( !isCountingDown )
					sendVerificationCode( phone );
				break;
			//确认
			case R.id.forget_pwd_submit_button:
				// Fields are checked in the order phone, code, password, confirm. The first empty
				// one gets an error and stops the submit, and each field that passes has its error
				// cleared.
				if( StringUtils.isEmpty( phone ) )
				{
					phoneLayout.setError( "请输入注册手机号码" );
					return;
				} else
					phoneLayout.setError( "" );
				String code = codeEditText.getText().toString().trim();
				if( StringUtils.isEmpty( code ) )
				{
					codeLayout.setError( "请输入验证码" );
					return;
				} else
					codeLayout.setError( "" );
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
				// Both password fields show the mismatch error, and the reset only proceeds when
				// the trimmed values are equal.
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
				resetPassword( phone, code, password );
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate( @Nullable Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		App.setToken( "" );
		setContentView( R.layout.activity_forget_password );
		initViews();
		// Created here on the main thread; the countdown task posts to it, so it exists before any
		// code request can start a timer.
		timerHandler = new TimerHandler( this );
	}

	/**
	 * Stops the timer and task and drops queued handler messages, so no tick or reset message
	 * reaches the views after destruction.
	 */
	@Override
	public void onDestroy()
	{
		// 关闭Timer
		cancelTimer();
		// 关闭TimerTask
		cancelTask( countdownTask );
		// Handler删除所有回调和消息
		timerHandler.removeCallbacksAndMessages( null );
		super.onDestroy();
	}

	/**
	 * 设置提交按钮可用状态
	 */
	public final void setSubmitButtonEnabled( boolean enabled )
	{
		// Uses setClickable plus styling rather than setEnabled; every text watcher calls this
		// whenever any field changes.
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
	 * 忘记密码重置密码
	 */
	public final void resetPassword( final String phone, String code, final String password )
	{
		// Called before requestDisposable is reassigned with the new request.
		disposeRequest();
		requestDisposable = ApiClient.createCookieApi( "https://service.example" ).findPassword( phone, code, password )
				.subscribeOn( Schedulers.io() )
				.observeOn( AndroidSchedulers.mainThread() )
				.subscribe( new Consumer<Map<String, Object>>()
				{
					@Override
					public void accept( Map<String, Object> stringObjectMap ) throws Exception
					{
						// The server message is shown whatever the code. Only code 1 stores the
						// phone and new password through App and closes the page.
						showToast( ConvertUtil.toStringSafe( stringObjectMap.get( "msg" ) ), 0 );
						int code = ConvertUtil.toInteger( stringObjectMap.get( "code" ) );
						if( 1 == code )
						{
							App.setMobile( phone );
							App.setPassword( password );
							finish();
						}
					}
				}, new Consumer<Throwable>()
				{
					@Override
					public void accept( Throwable throwable ) throws Exception
					{
						showToast( "网络错误", 0 );
					}
				} );
	}

	/**
	 * 初始化View
	 */
	public final void initViews()
	{
		initTitleToolbar( "忘记密码", (Toolbar) findViewById( R.id.lic_toolbar ) );

		ScrollView scrollView = (ScrollView) findViewById( R.id.forget_pwd_sv_layout );
		scrollView.addOnLayoutChangeListener( new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange( View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom )
			{
				// Reacts only when the scroll view's bottom edge moved up by more than 100 pixels
				// between two non-zero layouts. For example, oldBottom 1800 to bottom 1000 gives
				// 800 and scrolls, while a first layout with oldBottom 0 is ignored.
				if( oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > 100 )
				{
					View decorView = getWindow().getDecorView();
					scrollToBottomOnLayout( decorView, v );
				}
			}
		} );

		codeButton = (TextView) findViewById( R.id.forget_pwd_code_button );
		codeButton.setOnClickListener( this );
		codeButton.setClickable( true );

		submitButton = (TextView) findViewById( R.id.forget_pwd_submit_button );
		submitButton.setOnClickListener( this );
		// Starts styled as unusable because all fields are empty.
		setSubmitButtonEnabled( false );

		phoneLayout = (TextInputLayout) findViewById( R.id.forget_pwd_phone_layout );
		phoneEditText = (EditText) findViewById( R.id.forget_pwd_phone_edit );

		codeLayout = (TextInputLayout) findViewById( R.id.forget_pwd_code_layout );
		codeEditText = (EditText) findViewById( R.id.forget_pwd_code_edit );

		passwordLayout = (TextInputLayout) findViewById( R.id.forget_pwd_password_layout );
		passwordEditText = (EditText) findViewById( R.id.forget_pwd_password_edit );

		confirmLayout = (TextInputLayout) findViewById( R.id.forget_pwd_confirm_layout );
		confirmEditText = (EditText) findViewById( R.id.forget_pwd_confirm_edit );
		
		phoneEditText.addTextChangedListener( new TextWatcher()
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
				String phone = s.toString();
				// Each of the four watchers recomputes the same all-fields-filled test; the
				// changed field is tested untrimmed and the other three trimmed.
				boolean isClickable = !StringUtils.isEmpty( phone ) &&
						!StringUtils.isEmpty( codeEditText.getText().toString().trim() ) &&
						!StringUtils.isEmpty( passwordEditText.getText().toString().trim() ) &&
						!StringUtils.isEmpty( confirmEditText.getText().toString().trim() );
				setSubmitButtonEnabled( isClickable );
				// The code button is highlighted once at least 11 characters are typed and greyed
				// otherwise. This only changes its color, and a click still only requires a
				// non-empty phone.
				if( phone.length() >= 11 )
					codeButton.setTextColor( getResources().getColor( R.color.color_0082d6 ) );
				else
					codeButton.setTextColor( getResources().getColor( R.color.color_999999 ) );
			}
		} );

		codeEditText.addTextChangedListener( new TextWatcher()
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
				String code = s.toString();
				boolean isClickable = !StringUtils.isEmpty( code ) &&
						!StringUtils.isEmpty( phoneEditText.getText().toString().trim() ) &&
						!StringUtils.isEmpty( passwordEditText.getText().toString().trim() ) &&
						!StringUtils.isEmpty( confirmEditText.getText().toString().trim() );
				setSubmitButtonEnabled( isClickable );
			}
		} );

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
				String pwd = s.toString();
				boolean isClickable = !StringUtils.isEmpty( pwd ) &&
						!StringUtils.isEmpty( phoneEditText.getText().toString().trim() ) &&
						!StringUtils.isEmpty( codeEditText.getText().toString().trim() ) &&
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
						!StringUtils.isEmpty( phoneEditText.getText().toString().trim() ) &&
						!StringUtils.isEmpty( codeEditText.getText().toString().trim() ) &&
						!StringUtils.isEmpty( passwordEditText.getText().toString().trim() );
				setSubmitButtonEnabled( isClickable );
			}
		} );
	}

	/**
	 * 视图布局完成后对ScrollView进行最后的滑动
	 */
	public final void scrollToBottomOnLayout( final View decorView, final View scrollView )
	{
		// Posted to a Handler on the calling thread's looper, so the scroll runs after the current
		// layout pass has finished.
		new Handler().post( new Runnable()
		{
			public void run()
			{
				if( scrollView == null || decorView == null )
				{
					return;
				}
				// Distance is the window's measured height minus the scroll view's height, clamped
				// at zero. For example, 1920 and 1000 scroll to y 920, and 900 and 1000 scroll to
				// 0.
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
	 * 发送验证码
	 */
	public final void sendVerificationCode( final String phone )
	{
		disposeRequest();
		// The countdown starts before any server reply, ticking at once and then every second. A
		// failure below only clears isCountingDown, which ends the countdown on the next tick.
		isCountingDown = true;
		countdownTask = new CountdownTask( this );
		startTimer( countdownTask, 0, 1000 );

		//先获取Token
		requestDisposable = ApiClient.createCookieApi( "https://service.example" ).sendCodeBefore()
				.subscribeOn( Schedulers.io() )
				.observeOn( AndroidSchedulers.mainThread() )
				.subscribe( new Consumer<Map<String, Object>>()
				{
					@Override
					public void accept( Map<String, Object> stringObjectMap ) throws Exception
					{
						// The first request must return code 1; its result field is then passed as
						// the token to the request that sends the code, which replaces
						// requestDisposable.
						int code = ConvertUtil.toInteger( stringObjectMap.get( "code" ) );
						if( 1 == code )//获取Token成功
						{
							String token = ConvertUtil.toStringSafe( stringObjectMap.get( "result" ) );
							//发送验证码
							requestDisposable = ApiClient.createCookieApi( "https://service.example" ).sendForgotPasswordCode( token, phone )
									.subscribeOn( Schedulers.io() )
									.observeOn( AndroidSchedulers.mainThread() )
									.subscribe( new Consumer<Map<String, Object>>()
									{
										@Override
										public void accept( Map<String, Object> stringObjectMap ) throws Exception
										{
											// Any code other than 1 ends the countdown early; the
											// server message is shown in every case.
											int code = ConvertUtil.toInteger( stringObjectMap.get( "code" ) );
											if( 1 != code )
												isCountingDown = false;
											showToast( ConvertUtil.toStringSafe( stringObjectMap.get( "msg" ) ), 0 );
										}
									}, new Consumer<Throwable>()
									{
										@Override
										public void accept( Throwable throwable ) throws Exception
										{
											showToast( "网络错误", 0 );
											isCountingDown = false;
										}
									} );
						} else
							isCountingDown = false;
					}
				}, new Consumer<Throwable>()
				{
					@Override
					public void accept( Throwable throwable ) throws Exception
					{
						showToast( "网络错误", 0 );
						isCountingDown = false;
					}
				} );
	}
}
