/*
 * Subclasses Glide's RequestBuilder so that chained option and load calls return AppRequestBuilder
 * instead of the base type, which keeps the narrower type through a whole chain. Each override
 * delegates to the superclass and casts the result. The casts hold because the superclass returns
 * either this builder or a clone of it, and cloning keeps the runtime class. AppRequestManager.as
 * creates these builders, so every request started through that manager has this type.
 */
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

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    public AppRequestBuilder(
            @NonNull Glide glide,
            @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass,
            @NonNull Context context) {
        // Arguments pass straight to Glide's builder; transcodeClass fixes the resource type the
        // request finally produces, such as Bitmap or Drawable.
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> other) {
        // Merges the given options into this builder's options; option calls made later in the
        // chain override values set here.
        return (AppRequestBuilder<TranscodeType>) super.apply(other);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> clone() {
        // Copies the builder together with its options, so the copy can be changed without
        // affecting this one.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> decode(@NonNull Class<?> clazz) {
        return (AppRequestBuilder<TranscodeType>) super.decode(clazz);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> listener) {
        // Unlike most overrides here, addListener and the Object and String load overloads return
        // this builder itself rather than the superclass's return value.
        super.addListener(listener);
        return (AppRequestBuilder<TranscodeType>) this;
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> listener) {
        // listener replaces any listeners added earlier, while addListener keeps them and appends
        // another.
        return (AppRequestBuilder<TranscodeType>) super.listener(listener);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (AppRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable Object model) {
        super.load(model);
        return (AppRequestBuilder<TranscodeType>) this;
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer model) {
        return (AppRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> load(@Nullable String model) {
        super.load(model);
        return (AppRequestBuilder<TranscodeType>) this;
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> optionalCenterInside() {
        return (AppRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> optionalFitCenter() {
        return (AppRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> override(int width, int height) {
        // Sets the size in pixels the image is loaded at, in place of the size measured from the
        // target view.
        return (AppRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> placeholder(@DrawableRes int id) {
        // Both placeholder and error take a drawable resource id: the placeholder shows while
        // loading, and the error drawable shows when the load fails.
        return (AppRequestBuilder<TranscodeType>) super.placeholder(id);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    @NonNull
    @CheckResult
    public <Y> AppRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        // Stores a typed Option value for the decoders and encoders that read it; setting the same
        // option again replaces the earlier value.
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> signature(@NonNull Key key) {
        // The key is mixed into the cache key, so changing it makes earlier cached results for the
        // same model miss.
        return (AppRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The multiplier, between 0 and 1 per its annotation, scales the target size; for example
        // 0.5 on a 200 by 100 target loads at 100 by 50.
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> skipMemoryCache(boolean isCacheable) {
        // Passing true makes this request skip the memory cache.
        return (AppRequestBuilder<TranscodeType>) super.skipMemoryCache(isCacheable);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> transform(
            @NonNull Transformation<Bitmap>... transformations) {
        // Transformations are applied in the order given, each to the previous one's output.
        return (AppRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    @CheckResult
    public AppRequestBuilder<TranscodeType> useAnimationPool(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.useAnimationPool(isTransformationRequired);
    }







}
