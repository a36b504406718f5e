package com.lk.mapsdk.map.platform.annotationplug;

import androidx.annotation.Nullable;

import com.lk.mapsdk.map.platform.style.layers.CircleLayer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonOptions;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 构建圆相关的图层对象及源数据
 */
public class CircleElementProvider implements CoreElementProvider<CircleLayer> {

  /**
   * id seq
   */
  public static final AtomicLong idSequence = new AtomicLong(0);

  public final String layerId;

  public final String sourceId;


  /**
   * 图层对象提供器，提供圆图层及源Id。
   */
  public CircleElementProvider() {
    // The static counter is shared by all circle providers and increments atomically, so each
    // provider gets a distinct number. For example, the third one built gets
    // "lk-map-android-circle-layer-3" and "lk-map-android-circle-source-3".
    long newId = idSequence.incrementAndGet();
    layerId = String.format("lk-map-android-circle-layer-%s", newId);
    sourceId = String.format("lk-map-android-circle-source-%s", newId);
  }

  /**
   * 获取图层Id
   *
   * @return 图层Id
   */
  @Override
  public String getLayerId() {
    return layerId;
  }

  /**
   * 获取GeoJSon源数据
   *
   * @param options GeoJson信息
   * @return GeoJson数据源
   */
  @Override
  public GeoJsonSource getSource(@Nullable GeoJsonOptions options) {
    return new GeoJsonSource(sourceId, options);
  }

  /**
   * 获取源id
   *
   * @return 源id
   */
  @Override
  public String getSourceId() {
    return sourceId;
  }

  /**
   * 图层对象
   *
   * @return CircleLayer对象
   */
  @Override
  public CircleLayer getLayer() {
    // Returns a new layer object on each call, always bound to this provider's source id.
    return new CircleLayer(layerId, sourceId);
  }

}
