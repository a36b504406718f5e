/*
 * Shows the last splash page, where the start button turns off the splash preference, opens the
 * main screen and closes the host activity.
 */
package com.braviria.ryc.fragment.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braviria.ryc.App;
import com.braviria.ryc.MainActivity;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseFragment;

import app.util.AppPrefs;

public class SplashTwoFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        // Only the start button is given this listener in onCreateView, so clicks with any other
        // id do nothing.
        if(view.getId() == R.id.btnStart){
            //设置不显示启动页了
            AppPrefs.setShowSplash(App.getContext(), false);

            // The main screen is started first and the host activity is then finished, so pressing
            // back does not return to the splash.
            startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_two, container, false);
        view.findViewById(R.id.btnStart).setOnClickListener(this);
        return view;
    }


}
