package com.lk.mapsdk.map.platform.annotationplug;

import androidx.annotation.Nullable;

import com.lk.mapsdk.map.platform.style.layers.Layer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonOptions;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;

/**
 * 图层提供器，生产不同注释工具插件需要的带参数的对应图层对象。
 */
public interface CoreElementProvider<L extends Layer> {

  /**
   * 获取图层Id
   *
   * @return 图层Id
   */
  String getLayerId();

  /**
   * 获取Geo源数据
   *
   * @param options GeoJson信息
   * @return GeoJson数据源
   */
  GeoJsonSource getSource(@Nullable GeoJsonOptions options);

  /**
   * 获取源id
   *
   * @return 源id
   */
  String getSourceId();

  /**
   * 图层对象
   *
   * @return 图层
   */
  L getLayer();


}
