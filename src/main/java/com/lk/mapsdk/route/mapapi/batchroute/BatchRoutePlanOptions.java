/*
 * Carries a batch route request in public fields that callers set directly and that are read back
 * through the getters. Both coordinate lists start null, and the coordinate type starts as GCJ02.
 */
package com.lk.mapsdk.route.mapapi.batchroute;

import com.lk.mapsdk.base.mapapi.model.CoordType;
import com.lk.mapsdk.base.mapapi.model.LatLng;

import java.util.List;

/**
 * 批量算路参数：起点列表、终点列表与坐标类型。
 */
public final class BatchRoutePlanOptions {
    public List<LatLng> originCoordinates;
    public List<LatLng> destinationCoordinates;
    public CoordType coord_type = CoordType.GCJ02;

    public List<LatLng> getOriginCoordinates() { return originCoordinates; }

    public List<LatLng> getDestinationCoordinates() { return destinationCoordinates; }

    public CoordType getCoord_type() { return coord_type; }
}
