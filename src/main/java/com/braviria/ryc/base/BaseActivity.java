/*
 * Base for the app's activities: it records the most recently created activity in a static field,
 * styles the status bar, reports a page view on creation except for the start and splash screens,
 * and offers toolbar back navigation, a progress container toggle, toasts and a reusable loading
 * dialog. Subclasses keep their Rx subscriptions in the two Disposable fields so that onDestroy
 * can cancel them, close the dialog and clear the static reference.
 */
package com.braviria.ryc.base;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.SplashActivity;
import com.braviria.ryc.StartActivity;
import com.braviria.ryc.R;

import app.net.PageViewTracker;
import app.util.StatusBarUtils;
import app.util.ToastHelper;

import io.reactivex.disposables.Disposable;
import lib.dialog.LoadingDialog;

abstract public class BaseActivity extends AppCompatActivity {
    /**
     * Holds the activity created most recently; it is set in onCreate and cleared in
     * onDestroy if it still refers to the activity being destroyed.
     */
    public static BaseActivity current;
    /**
     * The navigation icon finishes the activity, so back in the toolbar behaves like closing the
     * screen.
     */
    public void initToolbar(Toolbar tb) {
        tb.setNavigationIcon(R.drawable.icon_back);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Requires the layout to contain a TextView with id title; without it findViewById returns
     * null and setText throws.
     */
    public void initTitleToolbar(String title, Toolbar tb) {
        ((TextView) findViewById(R.id.title)).setText(title);
        tb.setNavigationIcon(R.drawable.icon_back);
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public Disposable requestDisposable;
    public Disposable subscribeDisposable;

    /**
     * Requires a view with id rl_progress_container in the current layout.
     */
    public void setProgressVisible(boolean visible) {
        if( visible ) {
            findViewById(R.id.rl_progress_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_progress_container).setVisibility(View.GONE);
        }
    }

    /**
     * The type argument is not used; every message goes through the same toast.
     */
    public void showToast(String msg, int type) {
        ToastHelper.showToast(msg);
    }

    // 请求中的加载框，请求返回时由 ResponseObserver 关闭
    public LoadingDialog loadingDialog;

    /**
     * The dialog is built on first use and reused, so its message is set only once.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage("请求中...");
        }
        loadingDialog.show();
    }

    /**
     * The checks make repeated calls harmless: a null or already disposed request is left alone.
     */
    public void disposeRequest(){
        if(requestDisposable!=null && !requestDisposable.isDisposed()){
            requestDisposable.dispose();
        }
    }

    public void disposeSubscription(){
        if(subscribeDisposable!=null && !subscribeDisposable.isDisposed()){
            subscribeDisposable.dispose();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate, so code run during creation already sees this activity as
        // current.
        current = this;
        super.onCreate(savedInstanceState);
        StatusBarUtils.initStatusBar(this);
        // The start and splash screens are excluded from page view tracking.
        if( !(current instanceof StartActivity) && !(current instanceof SplashActivity) )
            PageViewTracker.trackPageView();
    }

    @Override
    protected void onDestroy() {
        disposeRequest();
        disposeSubscription();
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed first.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Another activity may already have replaced the reference, so it is cleared only while it
        // still points here.
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
