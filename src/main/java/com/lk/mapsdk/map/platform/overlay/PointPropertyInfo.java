package com.lk.mapsdk.map.platform.overlay;

import androidx.annotation.Keep;

import com.lk.mapsdk.map.platform.maps.EngineManager;
import com.lk.mapsdk.map.platform.utils.ThreadUtils;

/**
 * 点的属性类
 *
 */
public class PointPropertyInfo {
    @Keep
    public long nativePtr;

    static {
        // Runs once on class load, before any constructor or native getter of this class.
        EngineManager.init();
    }

    /**
     * PointPropertyInfo setting method verification thread
     */
    public PointPropertyInfo() {
        //PointPropertyInfo must be set for thread detection
        checkThread();
    }

    /**
     * Invoke the thread detection of this view, which is used when the user has clear thread rules
     */
    public void checkThread() {
        ThreadUtils.checkThread("LK-Map-Model-PointPropertyInfo");
    }

    /**
     * Wraps an existing native property object; only its pointer is stored.
     */
    @Keep
    public PointPropertyInfo(long nativePtr) {
        checkThread();
        this.nativePtr = nativePtr;
    }

    /**
     * 获取点的经纬度
     */
    public double[] getPosLatLon() {
        checkThread();
        // Each getter makes a fresh native call; the returned arrays are passed through without
        // any length or null check.
        return nativeGetPosLatLon();
    }

    /**
     * 获取点的高程
     */
    public double getPosHeight() {
        checkThread();
        // The height comes from its own native call, separate from the latitude and longitude
        // pair.
        return nativeGetPosHeight();
    }

    /**
     * 获取点的旋转角度
     */
    public float[] getGetRotation() {
        checkThread();
        return nativeGetRotation();
    }

    /**
     * 获取点的缩放系数
     */
    public float[] getScale() {
        checkThread();
        return nativeGetScale();
    }

    /**
     * 获取点的锚点位置
     */
    public float[] getAnchorPoint() {
        checkThread();
        return nativeGetAnchorPoint();
    }

    /**
     * 获取透明率
     */
    public float getGetAlpha() {
        checkThread();
        return nativeGetAlpha();
    }


    /**
     * 获取JNI层的点属性
     */
    @Keep
    public native double[] nativeGetPosLatLon();
    @Keep
    public native double nativeGetPosHeight();
    @Keep
    public native float[] nativeGetRotation();
    @Keep
    public native float[] nativeGetScale();
    @Keep
    public native float[] nativeGetAnchorPoint();
    @Keep
    public native float nativeGetAlpha();
}
