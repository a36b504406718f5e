/*
 * Holds one indoor route point: a LatLng position plus altitude, floor label and bearing, all set
 * together by the constructor and changeable afterwards through plain getters and setters.
 */
package com.lk.mapsdk.route.mapapi.indoor;

import com.lk.mapsdk.base.mapapi.model.LatLng;

/**
 * 室内指定节点的信息
 */
public class IndoorPlanNode {
    /**
     * 节点坐标
     */
    public LatLng location;

    /**
     * Height of the point; toString prints it under the key mHeight.
     */
    public double altitude;

    /**
     * Floor label kept as free text; no range or format is enforced here.
     */
    public String floor;

    /**
     * 方位角.
     * <p>
     * 范围：[0,360].
     * 北方向为 0 度，按照顺时针旋转，直到 360 度为北方向.
     */
    public double bearing = 0;

    /**
     * All four values are stored as given; nothing checks that bearing lies in [0,360] or that
     * location is non-null.
     */
    public IndoorPlanNode(LatLng location, double altitude, String floor, double bearing) {
        this.location = location;
        this.altitude = altitude;
        this.floor = floor;
        this.bearing = bearing;
    }

    /**
     * 获取节点坐标
     *
     * @return 坐标
     */
    public LatLng getLocation() {
        return location;
    }

    /**
     * 设置节点坐标
     *
     * @param location 节点坐标
     */
    public void setLocation(LatLng location) {
        this.location = location;
    }

    /**
     * 返回高度
     */
    public double getAltitude() {
        return altitude;
    }

    /**
     * 设置高度
     */
    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * 返回楼层
     */
    public String getFloor() {
        return floor;
    }

    /**
     * 设置楼层
     */
    public void setFloor(String floor) {
        this.floor = floor;
    }

    /**
     * 获取方位角.
     * <p>
     * 范围：[0,360].
     * 北方向为 0 度，按照顺时针旋转，直到 360 度为北方向.
     */
    public double getBearing() {
        return bearing;
    }

    /**
     * 设置方位角.
     * <p>
     * 范围：[0,360].
     * 北方向为 0 度，按照顺时针旋转，直到 360 度为北方向.
     */
    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        // Output carries location, altitude and bearing, with altitude labelled mHeight; floor is
        // not part of the string.
        return "IndoorPlanNode{" +
                "mLocation=" + location +
                ", mHeight=" + altitude +
                ", mBearing=" + bearing +
                '}';
    }
}
