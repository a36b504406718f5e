/*
 * Shows the personal-centre menu. After the layout is set, initViews titles the toolbar and
 * registers this activity as the click listener for two rows. onClick then maps each row id to an
 * activity start, one for personal info and one for password change, and ignores any other id.
 */
package com.braviria.ryc.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

public class MyCenterActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Must run after setContentView, since both rows are looked up in the inflated layout.
     */
    public final void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        initTitleToolbar("个人中心", toolbar);
        findViewById(R.id.view_myinfo).setOnClickListener(this);
        findViewById(R.id.view_password).setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_center);
        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.view_myinfo:
                //个人信息
                Intent intent2 = new Intent(this, MyInfoActivity.class);
                startActivity(intent2);
                break;
            case R.id.view_password:
                //修改密码
                Intent intent3 = new Intent(this, RePasswordActivity.class);
                startActivity(intent3);
                break;
        }
    }
}
