/*
 * Base for fragments: it holds the host as a BaseActivity from onAttach until onDetach and cancels
 * its single request disposable when the view is destroyed.
 */
package com.braviria.ryc.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import app.util.ToastHelper;

import io.reactivex.disposables.Disposable;

abstract public class BaseFragment extends Fragment {
    public BaseActivity activity;
    public Disposable disposable;

    public void showToast(String msg, int type) {
        ToastHelper.showToast(msg);
    }

    public void disposeRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must extend BaseActivity, or this cast throws a ClassCastException.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending request so that its callbacks cannot touch views that are being
        // destroyed.
        disposeRequest();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }
}
