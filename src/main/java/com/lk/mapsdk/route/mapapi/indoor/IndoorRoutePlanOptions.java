/*
 * Carries an indoor route request in public fields read through getters. Start and end begin null,
 * and the input and returned coordinate types each default to GCJ02 separately.
 */
package com.lk.mapsdk.route.mapapi.indoor;

import com.lk.mapsdk.base.mapapi.model.CoordType;

/**
 * 室内算路参数：起终点与输入、返回坐标类型。
 */
public final class IndoorRoutePlanOptions {
    public IndoorPlanNode start;
    public IndoorPlanNode end;
    public CoordType coordinateType = CoordType.GCJ02;
    public CoordType retCoordinateType = CoordType.GCJ02;

    public IndoorPlanNode getStart() { return start; }

    public IndoorPlanNode getEnd() { return end; }

    public CoordType getCoordinateType() { return coordinateType; }

    public CoordType getRetCoordinateType() { return retCoordinateType; }
}
