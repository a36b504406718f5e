package com.braviria.ryc.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.ui.WebViewActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{

    public final void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        initTitleToolbar("关于我们", toolbar);
        ((TextView)findViewById(R.id.tv_phone)).setText(App.configMap.get("servicePhone"));
        ((TextView)findViewById(R.id.tv_versionName)).setText("v" + App.versionName);
        ((TextView)findViewById(R.id.tv_copyright)).setText("CopyRight @ Example Inc. 2015 - " + new SimpleDateFormat("yyyy", Locale.getDefault()).format(new Date()));

        findViewById(R.id.tv_software).setOnClickListener(this);
        findViewById(R.id.tv_product).setOnClickListener(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById returns null for views
        // that are not yet inflated.
        setContentView(R.layout.activity_about_us);
        initViews();
    }

    @Override
    public void onClick(View view) {
        // Both cases start the same WebViewActivity and differ only in the integer urlType extra.
        // A click from any other view id does nothing.
        switch (view.getId()){
            case R.id.tv_software:
                Intent intent1 = new Intent(AboutUsActivity.this, WebViewActivity.class);
                intent1.putExtra("urlType", 5);
                startActivity(intent1);
                break;
            case R.id.tv_product:
                Intent intent = new Intent(AboutUsActivity.this, WebViewActivity.class);
                intent.putExtra("urlType", 4);
                startActivity(intent);
                break;
        }
    }
}
