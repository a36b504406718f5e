/*
 * Stores fill-extrusion color and opacity as strings in the inherited customStyles map, so each
 * getter only returns what the matching setter, or putStyle with the same key, has already stored.
 */
package com.lk.mapsdk.map.mapapi.customstyle;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;

import com.lk.mapsdk.map.platform.utils.ColorUtils;

/**
 * <p>填充拉伸要素类型。</p>
 */
public final class FillExtrusionFeatureElementType extends BaseFeatureElementType {
    /**
     * 填充颜色，结构：#RGBA
     */
    public static final String FILL_EXTRUSION_COLOR = "fill-extrusion-color";

    /**
     * 透明度，取值范围0~1。
     */
    public static final String FILL_EXTRUSION_OPACITY = "fill-extrusion-opacity";


    /**
     * 获取填充颜色。
     * @return 填充颜色
     */
    public int getFillColor() {
        return ColorUtils.rgbaToColor(getStyle(FILL_EXTRUSION_COLOR));
    }

    /**
     * 获取透明度。
     * @return  透明度。取值范围是0到1.0，0的时候表示完全透明，1.0的时候表示完全不透明
     */
    public float getOpacity() {
        // Parses the stored text; before any opacity has been stored, getStyle returns null and
        // parseFloat throws.
        return Float.parseFloat(getStyle(FILL_EXTRUSION_OPACITY));
    }

    /**
     * 设置填充颜色。
     * @param color 填充颜色
     */
    public void setFillColor(@ColorInt int color) {
        putStyle(FILL_EXTRUSION_COLOR, ColorUtils.colorToRgbaString(color));
    }

    /**
     * 设置透明度。
     * @param opacity 透明度。取值范围是0到1.0，0的时候表示完全透明，1.0的时候表示完全不透明。
     */
    public void setOpacity(@FloatRange(from = 0.0, to = 1.0) float opacity) {
        // Clamps into 0..1 before storing, e.g. 1.5 is stored as "1.0" and -0.2 as "0.0".
        if (opacity < 0) {
            opacity = 0;
        }
        if (opacity > 1) {
            opacity = 1;
        }
        putStyle(FILL_EXTRUSION_OPACITY, String.valueOf(opacity));
    }
}
