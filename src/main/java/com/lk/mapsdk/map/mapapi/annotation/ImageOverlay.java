/*
 * Mutable record of an image overlay's settings: its id, image URL, bounds, zoom range and
 * opacity, each set through its own setter.
 */
package com.lk.mapsdk.map.mapapi.annotation;

import com.lk.mapsdk.base.mapapi.model.LatLngBounds;

/**
 * 图片覆盖物，由 ImageOverlayManager 创建；id 即其栅格图层的 id。
 */
public class ImageOverlay {
    public String imageOverlayId;
    public String onlineDataUrl;
    public LatLngBounds latLngBounds;
    /**
     * Unlike ImageOverlayOptions, these fields have no defaults, so a new instance has levels 0
     * and opacity 0 until they are set.
     */
    public int maxDisplayLevel;
    public int minDisPlayLevel;
    public float opacity;

    public String getImageOverlayId() { return imageOverlayId; }

    public void setImageOverlayId(String imageOverlayId) { this.imageOverlayId = imageOverlayId; }

    public void setOnlineDataUrl(String onlineDataUrl) { this.onlineDataUrl = onlineDataUrl; }

    public void setLatLngBounds(LatLngBounds latLngBounds) { this.latLngBounds = latLngBounds; }

    public void setMaxDisplayLevel(int maxDisplayLevel) { this.maxDisplayLevel = maxDisplayLevel; }

    public void setMinDisPlayLevel(int minDisPlayLevel) { this.minDisPlayLevel = minDisPlayLevel; }

    public void setOpacity(float opacity) { this.opacity = opacity; }
}
