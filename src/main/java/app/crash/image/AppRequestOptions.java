/*
 * Glide RequestOptions subclass whose overrides only narrow the return type, so chains of option
 * calls stay AppRequestOptions. Each method delegates to RequestOptions and casts the result. That
 * result is this object or, when auto-clone is on, a copy, and both keep the runtime class.
 * AppRequestManager.setRequestOptions converts any other options into this type through apply.
 */
package app.crash.image;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.request.BaseRequestOptions;

/** 链式调用时返回自身类型的请求选项 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions apply(@NonNull BaseRequestOptions<?> other) {
    // Copies every value set on other onto these options, replacing values already set for the
    // same fields.
    return (AppRequestOptions) super.apply(other);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float size) {
    // Scales the target size by a factor between 0 and 1; for example 0.25 on a 400 by 400 target
    // loads at 100 by 100.
    return (AppRequestOptions) super.sizeMultiplier(size);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions priority(@NonNull Priority priority) {
    return (AppRequestOptions) super.priority(priority);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions decode(@NonNull Class<?> clazz) {
    return (AppRequestOptions) super.decode(clazz);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions signature(@NonNull Key key) {
    return (AppRequestOptions) super.signature(key);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions error(@DrawableRes int id) {
    return (AppRequestOptions) super.error(id);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions placeholder(@DrawableRes int id) {
    return (AppRequestOptions) super.placeholder(id);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
    return (AppRequestOptions) super.diskCacheStrategy(strategy);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions skipMemoryCache(boolean flag) {
    return (AppRequestOptions) super.skipMemoryCache(flag);
  }

  @Override
  @NonNull
  public AppRequestOptions lock() {
    // Once locked, further changes throw unless auto-clone is enabled, in which case they go to
    // copies.
    super.lock();
    return (AppRequestOptions) this;
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions optionalCenterCrop() {
    return (AppRequestOptions) super.optionalCenterCrop();
  }


  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions optionalCenterInside() {
    return (AppRequestOptions) super.optionalCenterInside();
  }
  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions optionalFitCenter() {
    return (AppRequestOptions) super.optionalFitCenter();
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions override(int width, int height) {
    // Fixes the load size in pixels for requests using these options.
    return (AppRequestOptions) super.override(width, height);
  }

  @Override
  @NonNull
  @CheckResult
  public <Y> AppRequestOptions set(
      @NonNull Option<Y> option, @NonNull Y value) {
    return (AppRequestOptions) super.set(option, value);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
    return (AppRequestOptions) super.downsample(strategy);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions useAnimationPool(boolean flag) {
    return (AppRequestOptions) super.useAnimationPool(flag);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions transform(@NonNull Transformation<Bitmap> transformation) {
    return (AppRequestOptions) super.transform(transformation);
  }

  @Override
  @NonNull
  @CheckResult
  @SafeVarargs
  public final AppRequestOptions transform(@NonNull Transformation<Bitmap>... transformations) {
    return (AppRequestOptions) super.transform(transformations);
  }

  @Override
  @CheckResult
  public AppRequestOptions clone() {
    // The copy keeps this class but starts unlocked and without auto-clone, so it can be changed
    // independently.
    return (AppRequestOptions) super.clone();
  }

  @Override
  @NonNull
  public AppRequestOptions autoClone() {
    // After this call each change returns a modified copy and leaves this instance as it was; the
    // call also locks these options.
    return (AppRequestOptions) super.autoClone();
  }

}
