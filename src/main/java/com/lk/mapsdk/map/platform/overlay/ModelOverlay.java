package com.lk.mapsdk.map.platform.overlay;

import androidx.annotation.Keep;

/**
 * This class is used for adding overlays operations.<br>
 */
@Keep
public class ModelOverlay extends Overlay3d {
    public ModelOverlayObserver mModelOverlayObserver;


    @Keep
    public ModelOverlay(long nativePtr) {
        // Wraps an existing native overlay; initialize is not called, so no new native object is
        // created.
        super(nativePtr);
    }

    /**
     * The implicit super() runs the thread check before initialize; the id is passed unchanged,
     * unlike Point3D, which builds its id through getOverlayId.
     */
    public ModelOverlay(String id) {
        initialize(id);
    }

    /**
     * Set the position 3d style coordinates of the model
     */
    public void setPosition(double lat, double lon, double h) {
        checkThread();
        nativeSetPosition(lat, lon, h);
    }

    /**
     * Set the transparency of the model
     */
    public void setAlpha(float alpha) {
        checkThread();
        nativeSetAlpha(alpha);
    }

    /**
     * Sets the anchor point of the model.
     *
     * @param anchorX x of the anchor
     * @param anchorY y of the anchor
     * @param offSetZOfAnchorPoint the offset distance of the model anchor point along the ground Z
     */
    public void setAnchorPoint(float anchorX, float anchorY, float offSetZOfAnchorPoint) {
        checkThread();
        nativeSetAnchorPoint(anchorX, anchorY, offSetZOfAnchorPoint);
    }

    /**
     * Set the data of the model
     */
    public void setData(byte[] bitmapArray, int len) {
        checkThread();
        // The array and len go to the native side exactly as given.
        nativeSetData(bitmapArray, len);
    }

    /**
     * Set the scaling ratio of the model
     */
    public void setScale(float scaleX, float scaleY, float scaleZ) {
        checkThread();
        nativeSetScale(scaleX, scaleY, scaleZ);
    }

    /**
     * Set the rotation angles of the model around the x, y and z axes in 3d space
     */
    public void setRotation(float angleX, float angleY, float angleZ) {
        checkThread();
        nativeSetRotation(angleX, angleY, angleZ);
    }

    /**
     * Set the observer
     */
    public void setObserver(ModelOverlayObserver observer) {
        // Only the observer's native pointer is forwarded, so observer must be non-null and fully
        // constructed before this call.
        nativeSetObserver(observer.getNativePtr());
        mModelOverlayObserver = observer;
    }

    public ModelOverlayObserver getObserver() {
        return mModelOverlayObserver;
    }

    /**
     * Implemented natively; the collector calls it at most once, when this wrapper is reclaimed.
     */
    @Override
    @Keep
    public native void finalize() throws Throwable;

    @Keep
    public native void initialize(String id);

    @Keep
    public native void nativeSetPosition(double lat, double lon, double h);

    @Keep
    public native void nativeSetData(byte[] data, int len);

    @Keep
    public native void nativeSetRotation(float roatajs, float roatajs1, float roatajs2);

    @Keep
    public native void nativeSetAnchorPoint(float anchorX, float anchorY, float offSetZOfAnchorPoint);

    @Keep
    public native void nativeSetAlpha(float alpha);

    @Keep
    public native void nativeSetScale(float scaleX, float scaleY, float scaleZ);

    @Keep
    public native void nativeSetObserver(long observer);
}
