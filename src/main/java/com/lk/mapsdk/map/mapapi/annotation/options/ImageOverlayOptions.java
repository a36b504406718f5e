/*
 * Holds image overlay settings in public fields read through getters; the defaults give display
 * levels 2 through 22 at opacity 1, with no URL and no bounds until assigned.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

import com.lk.mapsdk.base.mapapi.model.LatLngBounds;

/**
 * 图片覆盖物参数：图片地址（由引擎下载）、范围（null 为全球）、显示级别、透明度。
 */
public final class ImageOverlayOptions {
    public String onlineDataUrl;
    public LatLngBounds latLngBounds;
    public int maxDisplayLevel = 22;
    public int minDisPlayLevel = 2;
    public float opacity = 1f;

    public String getOnlineDataUrl() { return onlineDataUrl; }

    public LatLngBounds getLatLngBounds() { return latLngBounds; }

    public int getMaxDisplayLevel() { return maxDisplayLevel; }

    public int getMinDisPlayLevel() { return minDisPlayLevel; }

    public float getOpacity() { return opacity; }
}
