package com.lk.mapsdk.map.mapapi.customstyle;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 要素类型的基类。
 * 提供要素类型通用属性。
 */
public class BaseFeatureElementType {
    /**
     * 最大缩放
     */
    public static final String ELEMENT_TYPE_MAX_ZOOM = "maxzoom";

    /**
     * 最小缩放
     */
    public static final String ELEMENT_TYPE_MIN_ZOOM = "minzoom";

    /**
     * 可见性
     */
    public static final String ELEMENT_TYPE_VISIBILITY = "visibility";

    /**
     * Every setter writes into this map. A repeated key replaces the earlier value.
     */
    public Map<String, String> customStyles = new HashMap<>();

    /**
     * 设置自定义样式
     * @param key 样式属性名
     * @param value 样式属性值
     */
    public void putStyle(@NonNull String key, @NonNull String value){
        customStyles.put(key, value);
    }

    /**
     * 获取自定义样式列表
     * @return 样式属性名到属性值的映射
     */
    public Map<String, String> getCustomStyles() {
        // This returns the live map, not a copy, so changes made by the caller change this
        // element's styles.
        return customStyles;
    }

    /**
     * 设置最大缩放
     * @param maxZoom 取值范围2.0至22.0
     */
    public void setMaxZoom(@FloatRange(from = 2.0, to = 22.0) float maxZoom) {
        // The range annotation is not enforced here. For example, 25f is stored as "25.0".
        putStyle(ELEMENT_TYPE_MAX_ZOOM, String.valueOf(maxZoom));
    }

    /**
     * 设置最小缩放。
     * @param minZoom 取值范围2.0至22.0
     */
    public void setMinZoom(@FloatRange(from = 2.0, to = 22.0) float minZoom) {
        putStyle(ELEMENT_TYPE_MIN_ZOOM, String.valueOf(minZoom));
    }

    /**
     * 设置可见性。
     * @param visibility true为可见，false为隐藏
     */
    public void setVisibility(boolean visibility) {
        // Visibility is stored as the string "visible" or "none", not as a boolean.
        putStyle(ELEMENT_TYPE_VISIBILITY, visibility?
                "visible"
                :"none");
    }

    /**
     * 获取自定义样式的值。
     * @param elementTypeName 样式属性名
     * @return 样式属性值，未设置时为null
     */
    public String getStyle(String elementTypeName) {
        // This returns null for any key that was never put.
        return customStyles.get(elementTypeName);
    }
}
