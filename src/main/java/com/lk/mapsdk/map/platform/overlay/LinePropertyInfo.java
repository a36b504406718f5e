/*
 * Reads the style of a line (color, width, end caps, join type and join limits) from a native
 * object. Each public getter runs the thread check and then forwards to its native counterpart;
 * the static block initializes the engine before any native method of this class can run.
 */
package com.lk.mapsdk.map.platform.overlay;

import android.graphics.Color;

import androidx.annotation.Keep;
import androidx.annotation.RequiresApi;

import com.lk.mapsdk.map.platform.maps.EngineManager;
import com.lk.mapsdk.map.platform.utils.ThreadUtils;

/**
 * 线的属性类
 *
 */
public class LinePropertyInfo {
    /**
     * Kept from shrinking so it stays reachable by name; the no-argument constructor leaves it at
     * 0.
     */
    @Keep
    public long nativePtr;

    static {
        EngineManager.init();
    }

    /**
     * LinePropertyInfo setting method verification thread
     */
    public LinePropertyInfo() {
        //LinePropertyInfo must be set for thread detection
        checkThread();
    }

    /**
     * Invoke the thread detection of this view, which is used when the user has clear thread rules
     */
    public void checkThread() {
        ThreadUtils.checkThread("LK-Map-Model-LinePropertyInfo");
    }

    @Keep
    public LinePropertyInfo(long nativePtr) {
        checkThread();
        this.nativePtr = nativePtr;
    }

    /**
     * 获取线的颜色：该颜色包含alpha，可通过计算得到
     */
    @RequiresApi(api = 26)
    public int getLineColor() {
        checkThread();
        float[] value = nativeLineColor();
        // Color.argb with float components needs API 26, hence the annotation; value[0] is taken
        // as alpha, so {1,1,0,0} gives opaque red 0xFFFF0000.
        return Color.argb(value[0], value[1], value[2], value[3]);
    }

    /**
     * 获取线的宽度
     */
    public float getLineWidth() {
        checkThread();
        return nativeGetLineWidth();
    }

    /**
     * 获取线起点样式
     */
    public String getBeginLineCapType() {
        checkThread();
        return nativeGetLineBeginCapType();
    }

    /**
     * 获取线终点样式
     */
    public String getEndLineCapType() {
        checkThread();
        return nativeGetLineEndCapType();
    }

    /**
     * 获取线连接点类型
     */
    public String getJoinStyle() {
        checkThread();
        return nativeGetLineJoinType();
    }

    /**
     * 获取尖角连接的限制值
     */
    public float getMiterLimit() {
        checkThread();
        return nativeGetJoinMiterLimit();
    }

    /**
     * 获取圆角连接的限制值
     */
    public float getRoundLimit() {
        checkThread();
        return nativeGetJoinRoundLimit();
    }

    /**
     * 获取JNI层的线属性
     */
    @Keep
    public native float nativeGetLineWidth();
    @Keep
    public native String nativeGetLineBeginCapType();
    @Keep
    public native String nativeGetLineEndCapType();
    @Keep
    public native String nativeGetLineJoinType();
    @Keep
    public native float nativeGetJoinMiterLimit();
    @Keep
    public native float nativeGetJoinRoundLimit();
    /**
     * Must return at least four elements, in alpha, red, green, blue order, for getLineColor to
     * work.
     */
    @Keep
    public native float[] nativeLineColor();
}
