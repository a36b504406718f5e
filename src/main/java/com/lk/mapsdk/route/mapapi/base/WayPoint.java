/*
 * Plain mutable holder for one routing point, filled through setters and read through getters.
 */
package com.lk.mapsdk.route.mapapi.base;

import com.lk.mapsdk.base.mapapi.model.LatLng;

/**
 * 算路点：吸附到路网后的位置、与输入点的距离、所在道路名。
 */
public final class WayPoint {
    /**
     * A double stored as given, with no unit or range enforced.
     */
    public double distance;
    public LatLng location;
    public String routeName;

    public double getDistance() { return distance; }

    public void setDistance(double distance) { this.distance = distance; }

    public LatLng getLocation() { return location; }

    public void setLocation(LatLng location) { this.location = location; }

    public void setRouteName(String routeName) { this.routeName = routeName; }
}
