package com.lk.mapsdk.route.mapapi.driving;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.route.mapapi.base.DateTimeInfo;
import com.lk.mapsdk.route.mapapi.base.DrivingCostingOptionsInfo;
import com.lk.mapsdk.route.mapapi.base.LocationsInfo;

import java.util.List;

/**
 * 驾车路线规划参数类
 */
public final class DrivingRoutePlanOptions {

    // 出行类型
    public String costing = "auto";

    // 地点信息
    public List<LocationsInfo> locations;

    // 规避点
    public List<LatLng> avoidLocations;

    // 规避区域
    public List<List<List<Double>>> avoidPolygons;

    // 备选方案数量
    public int alternates = 1;

    // 路线规划配置信息
    public DrivingCostingOptionsInfo costingOptions;

    // 日期、时间信息
    public DateTimeInfo dateTime;

    /**
     * 备选方案数量
     *
     * @return 备选方案数量
     */
    public int getAlternates() {
        return alternates;
    }

    /**
     * 规避点
     *
     * @return 规避点
     */
    public List<LatLng> getAvoidLocations() {
        return avoidLocations;
    }

    /**
     * 规避区域
     *
     * @return 规避区域
     */
    public List<List<List<Double>>> getAvoidPolygons() {
        return avoidPolygons;
    }

    /**
     * 出行类型
     *
     * @return 出行类型
     */
    public String getCosting() {
        // costing has no setter and starts as "auto"; only a direct write to the public field
        // changes it.
        return costing;
    }

    /**
     * 路线规划配置信息
     *
     * @return 路线规划配置信息
     */
    public DrivingCostingOptionsInfo getCostingOptions() {
        return costingOptions;
    }

    /**
     * 日期、时间信息
     *
     * @return 日期、时间信息
     */
    public DateTimeInfo getDateTime() {
        return dateTime;
    }

    /**
     * 地点信息
     *
     * @return 地点信息
     */
    public List<LocationsInfo> getLocations() {
        return locations;
    }

    /**
     * 设置备选方案数量
     *
     * @param alternates 备选方案数量
     * @return 驾车路线规划参数类
     */
    public DrivingRoutePlanOptions setAlternates(int alternates) {
        // Any int is stored, including zero or negative values; the default is 1.
        this.alternates = alternates;
        return this;
    }

    /**
     * 设置规避点
     *
     * @param avoidLocations 规避点
     * @return 驾车路线规划参数类
     */
    public DrivingRoutePlanOptions setAvoidLocations(List<LatLng> avoidLocations) {
        // The caller's list is kept by reference, so later changes to it show here; null clears
        // the setting.
        this.avoidLocations = avoidLocations;
        return this;
    }

    /**
     * 规避区域
     *
     * @param avoidPolygons 规避区域
     * @return 驾车路线规划参数类
     */
    public DrivingRoutePlanOptions setAvoidPolygons(List<List<List<Double>>> avoidPolygons) {
        // Each outer entry is one area, and its points are held in the inner lists of Double. The
        // list is kept by reference.
        this.avoidPolygons = avoidPolygons;
        return this;
    }

    /**
     * 设置日期时间信息
     *
     * @param dateTime 日期、时间信息
     * @return 驾车路线规划参数类
     */
    public DrivingRoutePlanOptions setDateTime(DateTimeInfo dateTime) {
        this.dateTime = dateTime;
        return this;
    }

    /**
     * 路线规划配置信息
     *
     * @param costingOptions 路线规划配置信息
     * @return 驾车路线规划参数类
     */
    public DrivingRoutePlanOptions setDrivingCostingOptions(DrivingCostingOptionsInfo costingOptions) {
        // This stores into costingOptions, read back with getCostingOptions. It returns this so
        // calls can be chained.
        this.costingOptions = costingOptions;
        return this;
    }

    /**
     * 地点信息
     *
     * @param locations 地点信息
     * @return 驾车路线规划参数类
     */
    public DrivingRoutePlanOptions setLocations(List<LocationsInfo> locations) {
        this.locations = locations;
        return this;
    }
}
