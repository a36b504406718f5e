/*
 * Full-screen image page: Glide loads the "url" extra into a PhotoView, whose setImageDrawable
 * override fits the loaded image, and a click listener on that view finishes the activity.
 */
package com.braviria.ryc.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.braviria.photoviewlib.PhotoView;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.bumptech.glide.Glide;

/** 大图查看：显示 url 指向的图片，点击关闭。 */
public class PhotoViewActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        PhotoView photoView = findViewById(R.id.photo_view);
        Glide.with(this).load(getIntent().getStringExtra("url")).into(photoView);
        photoView.setOnClickListener(v -> finish());
    }
}
