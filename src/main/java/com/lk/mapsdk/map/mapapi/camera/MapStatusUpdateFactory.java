package com.lk.mapsdk.map.mapapi.camera;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.mapapi.model.LatLngBounds;

/**
 * 地图操作工厂。
 *
 * <p> 提供一批工厂方法，提供 {@link MapStatusUpdate}。可用于更改地图。 </p>
 */
public final class MapStatusUpdateFactory {
    /**
     * 通过中心坐标，改变地图状态。
     * @param center 中心坐标
     * @return 地图状态更新
     */
    public static MapStatusUpdate buildUpdateByCenter(@NonNull LatLng center) {
        // Null input returns null even though the parameter is @NonNull, so callers must check the
        // result before applying it.
        if (center == null) {
            return null;
        }
        // Type code 2 carries only the center, with no zoom or padding.
        MapStatusUpdate mapStatusUpdate = new MapStatusUpdate(2);
        mapStatusUpdate.center = center;
        return mapStatusUpdate;
    }

    /**
     * 指定地图的中心点坐标和缩放级别，改变地图状态。
     * @param center 中心坐标
     * @param zoom 缩放级别，限制在2.0至22.0之间
     * @return 地图状态更新
     */
    public static MapStatusUpdate buildUpdateByCenterAndZoom(@NonNull LatLng center, double zoom) {
        if (center == null) {
            return null;
        }
        // Zoom outside 2.0–22.0 is clamped, not rejected: 1.5 becomes 2.0 and 25.0 becomes 22.0.
        // NaN fails both tests and is stored unchanged.
        if (zoom < 2.0) {
            zoom = 2.0;
        }
        if (zoom > 22.0) {
            zoom = 22.0;
        }
        MapStatusUpdate mapStatusUpdate = new MapStatusUpdate(3);
        mapStatusUpdate.center = center;
        mapStatusUpdate.zoom = zoom;
        return mapStatusUpdate;
    }

    /**
     * 移动地图中心点，并指定四边的内边距。
     * @param center 中心坐标
     * @param left 左边内边距
     * @param top 上边内边距
     * @param right 右边内边距
     * @param bottom 下边内边距
     * @return 地图状态更新
     */
    public static MapStatusUpdate buildUpdateByCenterPadding(@NonNull LatLng center, int left,
                                                             int top, int right, int bottom) {
        if (center == null) {
            return null;
        }
        // The four padding values are stored as given, with no sign or range check.
        MapStatusUpdate mapStatusUpdate = new MapStatusUpdate(11);
        mapStatusUpdate.center = center;
        mapStatusUpdate.paddingLeft = left;
        mapStatusUpdate.paddingTop = top;
        mapStatusUpdate.paddingRight = right;
        mapStatusUpdate.paddingBottom = bottom;
        return mapStatusUpdate;
    }

    /**
     * 更改地图状态，参数为指定的地图状态。
     * @param mapStatus 地图状态
     * @return 地图状态更新
     */
    public static MapStatusUpdate buildUpdateByMapStatus(@NonNull MapStatus mapStatus) {
        if (mapStatus == null) {
            return null;
        }
        MapStatusUpdate mapStatusUpdate = new MapStatusUpdate(1);
        mapStatusUpdate.mapStatus = mapStatus;
        return mapStatusUpdate;
    }

    /**
     * 按像素距离滚动屏幕中心。
     * @param pixelX x方向距离，单位px。
     * @param pixelY y方向距离，单位px。
     * @return 地图状态更新
     */
    public static MapStatusUpdate buildUpdateByScrollCenterDuePixel(int pixelX,int pixelY){
        // Neither offset is checked, so 0, 0 still produces an update.
        MapStatusUpdate mapStatusUpdate = new MapStatusUpdate(10);
        mapStatusUpdate.pixelX = pixelX;
        mapStatusUpdate.pixelY = pixelY;
        return mapStatusUpdate;
    }

    /**
     * 按增量改变地图缩放层级。
     * @param zoomDelta 层级的增量值，浮点数。如果为正值，则是放大；负值，则是缩小。
     * @return 地图状态更新
     */
    public static MapStatusUpdate buildUpdateByZoomDelta(double zoomDelta){
        // Any delta, including 0, is stored as given. Unlike the zoom-level builders, nothing here
        // keeps the result within 2.0–22.0.
        MapStatusUpdate mapStatusUpdate = new MapStatusUpdate(9);
        mapStatusUpdate.zoomDelta = zoomDelta;
        return mapStatusUpdate;
    }
    /**
     * 将地图放大一级。
     * @return 地图状态更新
     */
    public static MapStatusUpdate buildUpdateByZoomIn() {
        // Zoom in and zoom out share type 8 and differ only in the sign of zoomDelta. An arbitrary
        // delta uses type 9 instead.
        MapStatusUpdate mapStatusUpdate = new MapStatusUpdate(8);
        mapStatusUpdate.zoomDelta = 1.0;
        return mapStatusUpdate;
    }

    /**
     * 指定地图的缩放级别。
     * @param zoom 缩放级别，限制在2.0至22.0之间
     * @return 地图状态更新
     */
    public static MapStatusUpdate buildUpdateByZoomLevel(@FloatRange(from = 2.0, to = 22.0) double zoom) {
        // This uses the same clamp as buildUpdateByCenterAndZoom, so the annotation range is
        // enforced at run time as well.
        if (zoom < 2.0) {
            zoom = 2.0;
        }
        if (zoom > 22.0) {
            zoom = 22.0;
        }
        MapStatusUpdate mapStatusUpdate = new MapStatusUpdate(7);
        mapStatusUpdate.zoom = zoom;
        return mapStatusUpdate;
    }

    /**
     * 将地图缩小一级。
     * @return 地图状态更新
     */
    public static MapStatusUpdate buildUpdateByZoomOut() {
        MapStatusUpdate mapStatusUpdate = new MapStatusUpdate(8);
        mapStatusUpdate.zoomDelta = -1.0;
        return mapStatusUpdate;
    }

    /**
     * 已知地图的视口范围，改变地图状态。
     * @param bounds 地图视口范围
     * @param width 已知地图的宽度，须大于0
     * @param height 已知地图的高度，须大于0
     * @return 地图状态更新
     */
    public static MapStatusUpdate buildUpdateByLatLngBounds(@NonNull LatLngBounds bounds, int width, int height) {
        // Null bounds or a non-positive width or height returns null, so a 0×0 view size never
        // yields an update.
        if (bounds == null || width <= 0 || height <= 0) {
            return null;
        }
        MapStatusUpdate mapStatusUpdate = new MapStatusUpdate(5);
        mapStatusUpdate.bounds = bounds;
        mapStatusUpdate.width = width;
        mapStatusUpdate.height = height;
        return mapStatusUpdate;
    }

    /**
     * 已知地图的视口范围，改变地图状态。
     * @param bounds 地图视口范围
     * @return 地图状态更新
     */
    public static MapStatusUpdate buildUpdateByLatLngBounds(@NonNull LatLngBounds bounds) {
        if (bounds == null) {
            return null;
        }
        // Type 4 carries only the bounds, with no view size and no padding.
        MapStatusUpdate mapStatusUpdate = new MapStatusUpdate(4);
        mapStatusUpdate.bounds = bounds;
        return mapStatusUpdate;
    }

    /**
     * 已知地图的视口范围，改变地图状态。
     * @param bounds 地图视口范围
     * @param left 左边内边距
     * @param top 上边内边距
     * @param right 右边内边距
     * @param bottom 下边内边距
     * @return 地图状态更新
     */
    public static MapStatusUpdate buildUpdateByLatLngBounds(@NonNull LatLngBounds bounds,
                                                            int left, int top, int right, int bottom) {
        // Only the bounds are checked. The padding values are stored as given.
        if (bounds == null) {
            return null;
        }
        MapStatusUpdate mapStatusUpdate = new MapStatusUpdate(6);
        mapStatusUpdate.bounds = bounds;
        mapStatusUpdate.paddingLeft = left;
        mapStatusUpdate.paddingTop = top;
        mapStatusUpdate.paddingRight = right;
        mapStatusUpdate.paddingBottom = bottom;
        return mapStatusUpdate;
    }
}
