package com.braviria.bannerlib.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Puts one banner item (whatever object the image list holds) into the page's ImageView.
 */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
