/*
 * Plain holder for a point of interest's city and province, readable by getter or field.
 */
package com.lk.mapsdk.search.mapapi.base;

/**
 * 兴趣点信息：所在城市与省份，没有值时为 ""，不为 null。
 */
public class PoiInfo {
    public String cityName = "";
    public String provinceName = "";

    public String getCityName() { return cityName; }

    public String getProvinceName() { return provinceName; }
}
