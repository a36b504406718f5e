/*
 * Moves a LatLng between GCJ-02 and BD-09, returning a new LatLng, or null, and leaving the input
 * untouched. With x as longitude and y as latitude, each direction goes to polar form, nudges
 * radius and angle by small sine and cosine terms, and converts back.
 */
package com.lk.mapsdk.util.mapapi;

import com.lk.mapsdk.base.mapapi.model.CoordType;
import com.lk.mapsdk.base.mapapi.model.LatLng;

/**
 * 坐标转换：GCJ-02 与 BD-09 互转（公开的 BD-09 偏移公式）。
 */
public class CoordinateConverter {

    public static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 转换坐标。from 与 to 相同时返回副本；null 输入返回 null。
     */
    public LatLng convert(LatLng latLng, CoordType from, CoordType to) {
        if (latLng == null || from == null || to == null) {
            return null;
        }
        double x = latLng.longitude;
        double y = latLng.latitude;
        if (from == to) {
            return new LatLng(y, x);
        }
        if (from == CoordType.GCJ02) {
            // GCJ-02 -> BD-09, e.g. (39.908, 116.397) -> about (39.9144, 116.4035).
            double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
            double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
            return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
        }
        // BD-09 -> GCJ-02
        x -= 0.0065;
        y -= 0.006;
        // At this point both offsets have been removed before the polar step; for example,
        // (39.9144, 116.4035) becomes y = 39.9084 and x = 116.397.
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }
}
