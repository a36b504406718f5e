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

import e.d.a.i;
import e.d.a.o.h_2;
import e.d.a.o.l;
import e.d.a.r.f_2;

/**自定义管理器*/
public class AppRequestManager extends i {


    /**
     * Request manager that creates AppRequestBuilder instances, so loads started from it chain
     * with the app's types.
     */
    public AppRequestManager(
            @NonNull e.d.a.e_2 glide, @NonNull h_2 lifecycle,
            @NonNull l treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType>
    AppRequestBuilder<ResourceType> i(@NonNull Class<ResourceType> resourceClass) {
        // Builders are created here from the superclass fields a and b. The casts in the methods
        // below hold only when the superclass creates its builders through this method.
        return new AppRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Bitmap> j() {
        return (AppRequestBuilder<Bitmap>) super.j();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> k() {
        return (AppRequestBuilder<Drawable>) super.k();
    }
    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<GifDrawable> l() {
        return (AppRequestBuilder<GifDrawable>) super.l();
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> q(@Nullable Bitmap bitmap) {
        return (AppRequestBuilder<Drawable>) super.q(bitmap);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> r(
            @DrawableRes @Nullable @RawRes Integer id) {
        return (AppRequestBuilder<Drawable>) super.r(id);
    }

    @Override
    @NonNull
    @CheckResult
    public AppRequestBuilder<Drawable> s(@Nullable String modelString) {
        return (AppRequestBuilder<Drawable>) super.s(modelString);
    }

    /**
     * Stored options are always AppRequestOptions: any other options object is first copied into a
     * new instance, so later casts to AppRequestOptions hold.
     */
    @Override
    public void v(@NonNull f_2 toSet) {
        if (toSet instanceof AppRequestOptions) {
            super.v(toSet);
        } else {
            super.v(new AppRequestOptions().a(toSet));
        }
    }
}
