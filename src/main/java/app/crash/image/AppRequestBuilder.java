package app.crash.image;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import e.d.a.h_2;
import e.d.a.i;
import e.d.a.n.k.j;

/**
 * Request builder whose overrides narrow every return type to this class, so chained calls stay
 * typed with TranscodeType. AppRequestManager creates these builders.
 */
public class AppRequestBuilder<TranscodeType> extends h_2<TranscodeType> implements Cloneable {

    /**
     * All arguments are passed unchanged to the superclass.
     */
    public AppRequestBuilder(
            @NonNull e.d.a.e_2 glide,
            @NonNull i requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Overrides that cast the superclass result require it to return this builder or a copy of
     * this class; any other object would throw ClassCastException.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> a(@NonNull e.d.a.r.a<?> other) {
        return (AppRequestBuilder<TranscodeType>) super.a(other);
    }

    /**
     * A clone keeps both the subclass type and TranscodeType, so a copied request can keep being
     * configured.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> e(@NonNull Class<?> clazz) {
        return (AppRequestBuilder<TranscodeType>) super.e(clazz);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> f(@NonNull j strategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> g(@NonNull DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.g(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> h(@DrawableRes int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.h(resourceId);
    }

    /**
     * Here the superclass result is discarded and this instance is returned, so chaining always
     * continues on the same builder.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> g0(@Nullable e.d.a.r.e_2<TranscodeType> listener) {
        super.g0(listener);
        return (AppRequestBuilder<TranscodeType>) this;
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> t0(@Nullable e.d.a.r.e_2<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.t0(listener);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> u0(@Nullable Bitmap bitmap) {
        return (AppRequestBuilder<TranscodeType>) super.u0(bitmap);
    }

    /**
     * The model is set on this builder, and this builder is returned rather than the superclass
     * result.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> w0(@Nullable Object model) {
        super.w0(model);
        return (AppRequestBuilder<TranscodeType>) this;
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> v0(@DrawableRes @Nullable @RawRes Integer model) {
        return (AppRequestBuilder<TranscodeType>) super.v0(model);
    }

    /**
     * Same as the object overload: the string model is set and this instance is returned.
     */
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> x0(@Nullable String model) {
        super.x0(model);
        return (AppRequestBuilder<TranscodeType>) this;
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> L() {
        return (AppRequestBuilder<TranscodeType>) super.L();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> M() {
        return (AppRequestBuilder<TranscodeType>) super.M();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> N() {
        return (AppRequestBuilder<TranscodeType>) super.N();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> Q(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.Q(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> R(@DrawableRes int id) {
        return (AppRequestBuilder<TranscodeType>) super.R(id);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> S(@NonNull Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.S(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> AppRequestBuilder<TranscodeType> W(@NonNull e.d.a.n.e_2<Y> option, @NonNull Y value) {
        return (AppRequestBuilder<TranscodeType>) super.W(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> X(@NonNull e.d.a.n.c_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.X(key);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> Y(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.Y(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> Z(boolean isCacheable) {
        return (AppRequestBuilder<TranscodeType>) super.Z(isCacheable);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> a0(@NonNull e.d.a.n.i<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.a0(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> e0(
            @NonNull e.d.a.n.i<Bitmap>... transformations) {
        return (AppRequestBuilder<TranscodeType>) super.e0(transformations);
    }

    /**
     * Only this override suppresses unchecked warnings; the casts in the others are equally
     * unchecked.
     */
    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> f0(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.f0(isTransformationRequired);
    }







}
