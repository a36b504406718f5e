package com.lk.mapsdk.map.platform.annotationplug;

/**
 * 覆盖物配置参数的基类（MarkerOptions、CircleOptions）；地图按具体类型创建对应的 Overlay。
 */
public abstract class Options {
}
