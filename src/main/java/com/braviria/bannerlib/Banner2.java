package com.braviria.bannerlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.braviria.bannerlib.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import banner.listener.BannerItemClickListener;

/**
 * An image carousel built in code: a ViewPager with one ImageView per item (filled by the
 * ImageLoader) and a row of dots. Configure with the setters, then start(); update() swaps in new
 * items. With auto play it moves to the next page every delay ms, wrapping from the last page to
 * the first, and holds while touched. Page positions are indices into the image list.
 */
public class Banner2 extends FrameLayout {
    public ViewPager viewPager;
    public LinearLayout indicator;
    public List<?> images = new ArrayList<>();
    public ImageLoader imageLoader;
    public BannerItemClickListener bannerListener;
    public ViewPager.OnPageChangeListener pageChangeListener;
    // 0: no dots; any other style shows one dot per page.
    public int bannerStyle = 1;
    // 5: dots on the left, 7: on the right, other values: centred.
    public int indicatorGravity = 6;
    public boolean hidePoint;
    public boolean autoPlay = true;
    public boolean started;
    public int delayTime = 3000;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            int count = images.size();
            if (count > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            }
            handler.postDelayed(this, delayTime);
        }
    };

    public Banner2(Context context) {
        this(context, null);
    }

    public Banner2(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        int margin = dp(8);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.setMargins(margin, margin, margin, margin);
        addView(indicator, lp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null && images.size() > 0) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectDot(position);
                if (pageChangeListener != null && images.size() > 0) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setHidePoint(boolean hidePoint) {
        this.hidePoint = hidePoint;
    }

    public void setImages(List<?> images) {
        this.images = images;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setBannerStyle(int bannerStyle) {
        this.bannerStyle = bannerStyle;
    }

    public void setIndicatorGravity(int indicatorGravity) {
        this.indicatorGravity = indicatorGravity;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setOnBannerListener(BannerItemClickListener listener) {
        this.bannerListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void start() {
        started = true;
        viewPager.setAdapter(new BannerAdapter());
        buildDots();
        startAutoPlay();
    }

    // Shows a new item list from the first page.
    public void update(List<?> images) {
        this.images = images;
        if (!started) {
            start();
            return;
        }
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        buildDots();
        startAutoPlay();
    }

    public void startAutoPlay() {
        handler.removeCallbacks(nextPage);
        if (autoPlay && started) {
            handler.postDelayed(nextPage, delayTime);
        }
    }

    public void buildDots() {
        indicator.removeAllViews();
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | (indicatorGravity == 5 ? Gravity.LEFT : indicatorGravity == 7 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
        indicator.setLayoutParams(lp);
        indicator.setVisibility(hidePoint || bannerStyle == 0 || images.size() < 2 ? GONE : VISIBLE);
        int size = dp(6);
        for (int i = 0; i < images.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(size, size);
            dotLp.setMargins(size / 2, 0, size / 2, 0);
            indicator.addView(dot, dotLp);
        }
        selectDot(viewPager.getCurrentItem());
    }

    public void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable shape = (GradientDrawable) indicator.getChildAt(i).getBackground();
            shape.setColor(i == position ? Color.WHITE : Color.argb(128, 255, 255, 255));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(nextPage);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoPlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoPlay();
    }

    @Override
    public void onDetachedFromWindow() {
        handler.removeCallbacks(nextPage);
        super.onDetachedFromWindow();
    }

    public int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        // Pages are rebuilt after update().
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), images.get(position), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerListener != null) bannerListener.onBannerClick(position);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
