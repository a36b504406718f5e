package app.crash.image;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import e.d.a.n.i;
import e.d.a.n.k.j;
import e.d.a.r.f_2;

/** 链式调用时返回自身类型的请求选项 */
public final class AppRequestOptions extends f_2 implements Cloneable {

  /**
   * Each override here calls the superclass and casts the result, so chained calls keep returning
   * AppRequestOptions. The cast holds only while the superclass returns this object or a copy of
   * the same class.
   */
  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions a(@NonNull e.d.a.r.a<?> other) {
    return (AppRequestOptions) super.a(other);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions Y(@FloatRange(from = 0.0, to = 1.0) float size) {
    return (AppRequestOptions) super.Y(size);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions S(@NonNull Priority priority) {
    return (AppRequestOptions) super.S(priority);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions e(@NonNull Class<?> clazz) {
    return (AppRequestOptions) super.e(clazz);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions X(@NonNull e.d.a.n.c_2 key) {
    return (AppRequestOptions) super.X(key);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions h(@DrawableRes int id) {
    return (AppRequestOptions) super.h(id);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions R(@DrawableRes int id) {
    return (AppRequestOptions) super.R(id);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions f(@NonNull j strategy) {
    return (AppRequestOptions) super.f(strategy);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions Z(boolean flag) {
    return (AppRequestOptions) super.Z(flag);
  }

  /**
   * Unlike the other overrides, this one ignores the superclass result and returns this instance.
   */
  @Override
  @NonNull
  public AppRequestOptions K() {
    super.K();
    return (AppRequestOptions) this;
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions L() {
    return (AppRequestOptions) super.L();
  }


  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions M() {
    return (AppRequestOptions) super.M();
  }
  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions N() {
    return (AppRequestOptions) super.N();
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions Q(int width, int height) {
    return (AppRequestOptions) super.Q(width, height);
  }

  @Override
  @NonNull
  @CheckResult
  public <Y> AppRequestOptions W(
      @NonNull e.d.a.n.e_2<Y> option, @NonNull Y value) {
    return (AppRequestOptions) super.W(option, value);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions g(@NonNull DownsampleStrategy strategy) {
    return (AppRequestOptions) super.g(strategy);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions f0(boolean flag) {
    return (AppRequestOptions) super.f0(flag);
  }

  @Override
  @NonNull
  @CheckResult
  public AppRequestOptions a0(@NonNull i<Bitmap> transformation) {
    return (AppRequestOptions) super.a0(transformation);
  }

  @Override
  @NonNull
  @CheckResult
  @SafeVarargs
  public final AppRequestOptions e0(@NonNull i<Bitmap>... transformations) {
    return (AppRequestOptions) super.e0(transformations);
  }

  /**
   * Cloning keeps the subclass type, so a copy can be chained just like the original.
   */
  @Override
  @CheckResult
  public AppRequestOptions clone() {
    return (AppRequestOptions) super.clone();
  }

  @Override
  @NonNull
  public AppRequestOptions b() {
    return (AppRequestOptions) super.b();
  }

}
