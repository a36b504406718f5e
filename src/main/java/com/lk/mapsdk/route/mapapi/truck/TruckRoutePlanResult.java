/*
 * Holds a truck route answer on top of BaseResult's status, as public lists and a count with plain
 * getters and setters. The lists stay null until they are assigned, and total is kept
 * independently, so nothing keeps it equal to routeInfos.size().
 */
package com.lk.mapsdk.route.mapapi.truck;

import com.lk.mapsdk.route.mapapi.base.RouteInfo;
import com.lk.mapsdk.route.mapapi.base.WayPoint;
import com.lk.mapsdk.route.platform.base.BaseResult;

import java.util.List;

/**
 * 货车路线规划结果：状态码（BaseResult）、算路点、路线及路线条数。
 */
public class TruckRoutePlanResult extends BaseResult {
    public List<WayPoint> wayPoints;
    public List<RouteInfo> routeInfos;
    public int total;

    public List<WayPoint> getWayPoints() { return wayPoints; }

    public void setWayPoints(List<WayPoint> wayPoints) { this.wayPoints = wayPoints; }

    public List<RouteInfo> getRouteInfos() { return routeInfos; }

    public void setRouteInfos(List<RouteInfo> routeInfos) { this.routeInfos = routeInfos; }

    public int getTotal() { return total; }

    public void setTotal(int total) { this.total = total; }
}
