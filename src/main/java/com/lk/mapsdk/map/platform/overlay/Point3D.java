package com.lk.mapsdk.map.platform.overlay;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.Keep;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptor;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptorFactory;

import java.io.ByteArrayOutputStream;

/**
 * This class is used for adding overlays operations.<br>
 */
@Keep
public class Point3D extends Overlay3d {

    public static final String OVERLAY_3D_POINT_ID = "OVERLAY_3D_POINT_ID_";

    /**
     * Java-side copy of the values last set; the getters below return it, not the native state.
     */
    public Point3DOperaParameter parameterCache;

    public Point3D() {
        parameterCache = new Point3DOperaParameter();
        // The cache must exist before any setter runs; the id is derived from OVERLAY_3D_POINT_ID
        // through MapIdCreator.
        initialize(getOverlayId(OVERLAY_3D_POINT_ID));
    }

    @Keep
    public Point3D(long nativePtr) {
        super(nativePtr);
        // A wrapped native point starts with default cache values, which need not match the native
        // state; getPointPropertyInfo reads the real values.
        parameterCache = new Point3DOperaParameter();
    }

    /**
     * Set the position of the overlay in 3d space
     */
    public Point3D setPosition(LatLng position) {
        checkThread();
        // position must be non-null; its altitude is sent as the height.
        parameterCache.position = position;
        nativeSetPosition(position.getLatitude(), position.getLongitude(), position.getAltitude());
        return this;
    }


    public LatLng getPosition() {
        checkThread();
        return parameterCache.position;
    }

    /**
     * Set the transparency of markers
     */
    public Point3D setAlpha(float alpha) {
        checkThread();
        parameterCache.alpha = alpha;
        nativeSetAlpha(alpha);
        return this;
    }

    /**
     * Get the transparency of the marking
     * @return alpha
     */
    public float getAlpha() {
        checkThread();
        return parameterCache.alpha;
    }


    /**
     * Set the image of the point; falls back to the current view when the descriptor has no bitmap
     * @param descriptor
     */
    public Point3D setData(BitmapDescriptor descriptor) {
        checkThread();
        // A missing descriptor or bitmap falls back to a snapshot of the view stored by setView.
        if (descriptor == null || descriptor.getBitmap() == null) {
            descriptor = BitmapDescriptorFactory.fromView(parameterCache.view);
        }
        // If neither source yields a bitmap, nothing is sent and the cached data stays as it was.
        if (descriptor != null && descriptor.getBitmap() != null) {
            ByteArrayOutputStream output=new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect; the native side receives
            // encoded PNG bytes, not raw pixels.
            descriptor.getBitmap().compress(Bitmap.CompressFormat.PNG,100,output);
            byte[] buf = output.toByteArray();
            nativeSetData(buf, buf.length);
            // The cache keeps the descriptor actually sent, which may be the view fallback.
            parameterCache.data = descriptor;
        }
        return this;
    }

    /**
     * Get the current image of the point
     * @return BitmapDescriptor、null
     */
    public BitmapDescriptor getData() {
        checkThread();
        return parameterCache.data;
    }

    /**
     * Set marker scaling in 3d space
     */
    public Point3D setScale(float scaleX, float scaleY) {
        checkThread();
        parameterCache.scaleX = scaleX;
        parameterCache.scaleY = scaleY;
        nativeSetScale(scaleX, scaleY);
        return this;
    }

    /**
     * Get the scale of the marker along the X axis
     */
    public float getScaleX() {
        checkThread();
        return parameterCache.scaleX;
    }

    /**
     * Get the scale of the marker along the Y axis
     */
    public float getScaleY() {
        checkThread();
        return parameterCache.scaleY;
    }

    /**
     * Sets the anchor point of the marker.
     *
     * @param anchorX x of the anchor
     * @param anchorY y of the anchor
     */
    public Point3D setAnchorPoint(float anchorX, float anchorY) {
        checkThread();
        parameterCache.anchorPointX = anchorX;
        parameterCache.anchorPointY = anchorY;
        nativeSetAnchorPoint(anchorX, anchorY);
        return this;
    }

    /**
     * Get the anchor x set by {@code #setAnchorPoint(float, float)}
     */
    public float getAnchorPointX() {
        checkThread();
        return parameterCache.anchorPointX;
    }

    /**
     * Get the anchor y set by {@code #setAnchorPoint(float, float)}
     */
    public float getAnchorPointY() {
        checkThread();
        return parameterCache.anchorPointY;
    }

    /**
     * 设置点核心的View视图对象
     */
    public Point3D setView(View view) {
        checkThread();
        // A null view is ignored, keeping the previous view and data.
        if (view == null) return this;
        parameterCache.view = view;
        // The cached data is replaced even when the snapshot has no bitmap; the native data is
        // then left unchanged.
        parameterCache.data = BitmapDescriptorFactory.fromView(view);
        if (parameterCache.data != null && parameterCache.data.getBitmap() != null) {
            ByteArrayOutputStream output=new ByteArrayOutputStream();
            parameterCache.data.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, output);
            byte[] buf = output.toByteArray();
            nativeSetData(buf, buf.length);
        }
        return this;
    }

    /**
     * 获取当前点核心内容的View对象
     */
    public View getView() {
        checkThread();
        return parameterCache.view;
    }

    /**
     * Get the current point attribute information from the native layer:
     * position, rotation, scale, anchor point and transparency
     */
    public PointPropertyInfo getPointPropertyInfo() {
        checkThread();
        // Fresh native snapshot, unlike the cached getters above.
        return nativeGetPointPropertyInfo();
    }

    /**
     * 设置当前点内的锚点的偏移距离
     * @param offSetDistanceZ
     */
    public Point3D setOffSetZOfAnchorPoint(float offSetDistanceZ) {
        checkThread();
        parameterCache.offSetZOfAnchorPoint = offSetDistanceZ;
        // The Z offset reaches the native side through nativeEdgeInterval.
        nativeEdgeInterval(offSetDistanceZ);
        return this;
    }

    /**
     * 获取当前点内的锚点的偏移距离
     */
    public float getOffSetZOfAnchorPoint() {
        checkThread();
        return parameterCache.offSetZOfAnchorPoint;
    }

    @Keep
    public native void nativeSetPosition(double lat, double lon, double hei);

    @Keep
    public native void nativeSetData(byte[] data, int len);

    @Keep
    public native void nativeSetRotation(float x, float y, float z);

    @Keep
    public native void nativeSetAnchorPoint(float anchorX, float anchorY);

    @Keep
    public native void nativeSetAlpha(float alpha);

    @Keep
    public native void nativeSetScale(float scaleX, float scaleY);

    @Keep
    public native void nativeSetRotationType(String rotationType);

    @Keep
    public native PointPropertyInfo nativeGetPointPropertyInfo();

    @Keep
    public native void nativeEdgeInterval(float offSetZOfAnchorPoint);

    @Override
    @Keep
    public native void finalize() throws Throwable;

    @Keep
    public native void initialize(String id);

    /**
     * Inner (non-static) class, so each instance holds a reference to its Point3D. Defaults: alpha
     * and both scales 1, anchor and Z offset 0; position, data and view stay null until set.
     */
    public class Point3DOperaParameter {
        public LatLng position;                //位置属性
        public BitmapDescriptor data;          //点的图片
        public float alpha = 1.0f;             //透明率
        public float scaleX = 1.0f;            //X方向上的缩放比例
        public float scaleY = 1.0f;            //Y方向上的缩放比例
        public float anchorPointX;             //X方向上的锚点
        public float anchorPointY;             //Y方向上的锚点
        public float offSetZOfAnchorPoint = 0.0f;   //锚点相对于点的Z轴方向上的距离
        public View view;                      //当前视图对象
    }
}
