/*
 * Glide RequestManager subclass that hands out AppRequestBuilder instances and keeps its default
 * options as AppRequestOptions. as is the single place builders are created. asBitmap, asDrawable
 * and asGif call it with Bitmap, Drawable and GifDrawable, and the load overloads start from
 * asDrawable, so each returns a builder of that type.
 */
package app.crash.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;

/**自定义管理器*/
public class AppRequestManager extends RequestManager {


    public AppRequestManager(
            @NonNull Glide glide, @NonNull Lifecycle lifecycle,
            @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        // The lifecycle ties this manager's requests to the owner's start, stop and destroy
        // events, and treeNode links it to managers of child fragments.
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType>
    AppRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Builders are created here from the superclass fields glide and context. The casts in the methods
        // below hold only when the superclass creates its builders through this method.
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<GifDrawable> asGif() {
        return (AppRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        // Loading straight from the manager yields a Drawable builder; call asBitmap or asGif
        // first to get another resource type.
        return (AppRequestBuilder<Drawable>) super.load(bitmap);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> load(
            @DrawableRes @Nullable @RawRes Integer id) {
        return (AppRequestBuilder<Drawable>) super.load(id);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> load(@Nullable String modelString) {
        return (AppRequestBuilder<Drawable>) super.load(modelString);
    }

    @Override
    public void setRequestOptions(@NonNull RequestOptions toSet) {
        // Options of another class are copied into a fresh AppRequestOptions through apply, so the
        // superclass always receives the app's type; an AppRequestOptions passes through
        // unchanged.
        if (toSet instanceof AppRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(toSet));
        }
    }
}
