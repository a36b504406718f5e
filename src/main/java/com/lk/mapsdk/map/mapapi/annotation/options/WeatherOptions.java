/*
 * Public holder of a weather layer's settings, read back through getters.
 */
package com.lk.mapsdk.map.mapapi.annotation.options;

/**
 * 天气图层参数：瓦片地址模板、天气图标路径、范围 [西, 南, 东, 北]。
 */
public final class WeatherOptions {
    public String tile;
    public String weatherType;
    /**
     * getWeatherRegion returns this same array, not a copy.
     */
    public double[] weatherRegion;

    public String getTile() { return tile; }

    public String getWeatherType() { return weatherType; }

    public double[] getWeatherRegion() { return weatherRegion; }
}
