/*
 * Immutable camera state of center and zoom, built directly or through Builder, whose setters
 * chain and whose build copies the current values into a new MapStatus.
 */
package com.lk.mapsdk.map.mapapi.camera;

import com.lk.mapsdk.base.mapapi.model.LatLng;

/**
 * 地图状态（相机）：中心点与缩放级别。
 */
public final class MapStatus {
    public final LatLng target;
    public final double zoom;

    public MapStatus(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {
        public LatLng target;
        /**
         * Zoom is 10.0 unless set, and target stays null unless set.
         */
        public double zoom = 10.0;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(target, zoom);
        }
    }
}
