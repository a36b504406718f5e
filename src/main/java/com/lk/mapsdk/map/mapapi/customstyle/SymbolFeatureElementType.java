/*
 * Keeps text and icon styling for symbol features as string entries in the inherited customStyles
 * map. Setters clamp or normalise a number, or turn a color int into a string through ColorUtils,
 * and store it under a style key. Getters read it back by the same key and parse it, so a getter
 * returns a value only after its setter, or putStyle with that key, has run.
 */
package com.lk.mapsdk.map.mapapi.customstyle;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;

import com.lk.mapsdk.map.platform.utils.ColorUtils;

/**
 * <p>符号要素类型。</p>
 */
public final class SymbolFeatureElementType extends BaseFeatureElementType {

    /**
     * 图标透明度
     */
    public static final String SYMBOL_ICON_OPACITY = "icon-opacity";

    /**
     * 旋转方向，取值0~360
     */
    public static final String SYMBOL_ICON_ROTATE = "icon-rotate";

    /**
     * 文字图标的显示大小
     */
    public static final String SYMBOL_ICON_SIZE = "icon-size";

    /**
     * 文字颜色
     */
    public static final String SYMBOL_TEXT_COLOR = "text-color";

    /**
     * 文字描边模糊值
     */
    public static final String SYMBOL_TEXT_HALO_BLUR = "text-halo-blur";

    /**
     * 文字描边颜色
     */
    public static final String SYMBOL_TEXT_HALO_COLOR = "text-halo-color";

    /**
     * 文字描边宽度
     */
    public static final String SYMBOL_TEXT_HALO_WIDTH = "text-halo-width";

    /**
     * 文字标签的透明度：0 到 1 的数字，代表纯透明到完全不透明
     */
    public static final String SYMBOL_TEXT_OPACITY = "text-opacity";

    /**
     * 文字字号
     */
    public static final String SYMBOL_TEXT_SIZE = "text-size";

    /**
     * 获取图标透明度。
     * @return 图标透明度
     */
    public float getIconOpacity() {
        // Float.valueOf parses the text the same way Float.parseFloat does, so an unset key, which
        // gives null, makes this and the other number getters throw rather than return a default.
        return Float.valueOf(getStyle(SYMBOL_ICON_OPACITY));
    }

    /**
     * 获取旋转方向。
     * @return 取值范围0-360。
     */
    public float getIconRotate(){
        return Float.valueOf(getStyle(SYMBOL_ICON_ROTATE));
    }

    /**
     * 获取文字图标的显示大小。
     * @return 文字图标的显示大小。
     */
    public float getIconScale(){
        return Float.valueOf(getStyle(SYMBOL_ICON_SIZE));
    }
    /**
     * 获取文字的颜色。
     * @return 文字颜色
     */
    public int getTextColor() {
        // Converts the stored color string back to an int through ColorUtils, the reverse of the
        // conversion done in setTextColor.
        return ColorUtils.rgbaToColor(getStyle(SYMBOL_TEXT_COLOR));
    }

    /**
     * 获取文字描边模糊值。
     * @return 文字描边模糊值。取值范围为0到1.0，0代表文字描边清晰，1.0的时候代表文字描边模糊
     */
    public float getTextHaloBlur() {
        return Float.parseFloat(getStyle(SYMBOL_TEXT_HALO_BLUR));
    }

    /**
     * 获取文字描边颜色。
     * @return 文字描边颜色
     */
    public int getTextHaloColor() {
        return ColorUtils.rgbaToColor(getStyle(SYMBOL_TEXT_HALO_COLOR));
    }

    /**
     * 获取文字描边宽度。
     * @return 文字描边宽度
     */
    public float getTextHaloWidth() {
        return Float.valueOf(getStyle(SYMBOL_TEXT_HALO_WIDTH));
    }

    /**
     * 获取文字标签的透明度。
     * @return 文字标签的透明度。取值范围是0到1.0，0的时候表示完全透明，1.0的时候表示完全不透明
     */
    public float getTextOpacity() {
        return Float.parseFloat(getStyle(SYMBOL_TEXT_OPACITY));
    }

    /**
     * 获取文字字号。
     * @return 文字字号
     */
    public float getTextSize() {
        return Float.parseFloat(getStyle(SYMBOL_TEXT_SIZE));
    }

    /**
     * <p>设置图标透明度。</p>
     * <p>图标透明度：0 到 1 的数字，代表纯透明到完全不透明。</p>
     * @param opacity 0.0 - 1.0
     */
    public void setIconOpacity(@FloatRange(from = 0.0, to = 1.0) float opacity) {
        // Clamps into 0..1 before storing, so a value read back by getIconOpacity stays in that
        // range; e.g. 1.3 is stored as "1.0".
        if (opacity < 0) {
            opacity = 0;
        }
        if (opacity > 1) {
            opacity = 1;
        }
        putStyle(SYMBOL_ICON_OPACITY, String.valueOf(opacity));
    }
    /**
     * 设置文字图标旋转角度
     * @param rotate 角度，0-360。
     */
    public void setIconRotate(@FloatRange(from = 0.0, to = 360.0) float rotate){

        // Adds whole turns until the angle is not negative, e.g. -30 becomes 330 and -400 becomes
        // 320.
        while (rotate < 0){
            rotate += 360;
        }

        // Then removes whole turns so the result lies in [0, 360), e.g. 725 becomes 5 and exactly
        // 360 becomes 0.
        while (rotate >= 360){
            rotate -= 360;
        }

        putStyle(SYMBOL_ICON_ROTATE, String.valueOf(rotate));
    }

    /**
     * 设置文字图标的显示大小
     * @param scale 文字图标的显示大小。
     */
    public void setIconScale(float scale){
        // Stored as given, with no range check, unlike the opacity and blur setters.
        putStyle(SYMBOL_ICON_SIZE, String.valueOf(scale));
    }

    /**
     * <p>设置文字的颜色。</p>
     * @param color 文字颜色
     */
    public void setTextColor(@ColorInt int color) {
        putStyle(SYMBOL_TEXT_COLOR, ColorUtils.colorToRgbaString(color));
    }

    /**
     * <p>设置文字描边模糊值。</p>
     * @param blur 文字描边模糊值。取值范围为0到1.0，0代表文字描边清晰，1代表文字描边模糊
     */
    public void setTextHaloBlur(@FloatRange(from = 0.0, to = 1.0) float blur) {
        // Same 0..1 clamp as the opacity setters, e.g. -0.5 is stored as "0.0".
        if (blur < 0) {
            blur = 0;
        }
        if (blur > 1) {
            blur = 1;
        }
        putStyle(SYMBOL_TEXT_HALO_BLUR, String.valueOf(blur));
    }

    /**
     * <p>设置文字描边颜色。</p>
     * @param color 文字描边颜色
     */
    public void setTextHaloColor(@ColorInt int color) {
        putStyle(SYMBOL_TEXT_HALO_COLOR, ColorUtils.colorToRgbaString(color));
    }

    /**
     * <p>设置文字描边宽度。</p>
     * @param width 文字描边宽度
     */
    public void setTextHaloWidth(float width) {
        // Width is stored unchecked, so a negative value reaches the style map unchanged.
        putStyle(SYMBOL_TEXT_HALO_WIDTH, String.valueOf(width));
    }

    /**
     * <p>设置文字标签的透明度。</p>
     * @param opacity 文字标签的透明度。取值范围是0到1.0，0的时候表示完全透明，1.0的时候表示完全不透明
     */
    public void setTextOpacity(@FloatRange(from = 0.0, to = 1.0) float opacity) {
        if (opacity < 0) {
            opacity = 0;
        }
        if (opacity > 1) {
            opacity = 1;
        }
        putStyle(SYMBOL_TEXT_OPACITY, String.valueOf(opacity));
    }

    /**
     * <p>设置文字字号。</p>
     * @param size 文字字号。
     */
    public void setTextSize(float size) {
        // getTextSize parses this string back, e.g. 14f is stored as "14.0" and read as 14.0.
        putStyle(SYMBOL_TEXT_SIZE, String.valueOf(size));
    }
}
