/*
 * Supplies one line layer and its GeoJSON source under a matching pair of ids. Its counter runs
 * apart from the fill provider's, so the first line provider and the first fill provider both use
 * suffix 1, with different prefixes.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import androidx.annotation.Nullable;

import com.lk.mapsdk.map.platform.style.layers.LineLayer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonOptions;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 线图层源管理类
 */
public class LineElementProvider implements CoreElementProvider<LineLayer> {

  public static final AtomicLong idSequence = new AtomicLong(0);

  public final String layerId;

  public final String sourceId;

  /**
   * 线图层管理器
   */
  public LineElementProvider() {
    // Each instance takes the next counter value once; for example, the second provider gets
    // lk-map-android-line-layer-2 and lk-map-android-line-source-2.
    long newId = idSequence.incrementAndGet();
    layerId = String.format("lk-map-android-line-layer-%s", newId);
    sourceId = String.format("lk-map-android-line-source-%s", newId);
  }

  /**
   * 获取线图层id
   *
   * @return 线图层id
   */
  @Override
  public String getLayerId() {
    return layerId;
  }

  /**
   * 获取线的GeoJSon
   *
   * @param options GeoJson信息
   * @return GeoJson示例
   */
  @Override
  public GeoJsonSource getSource(@Nullable GeoJsonOptions options) {
    return new GeoJsonSource(sourceId, options);
  }

  /**
   * 获取线源id
   *
   * @return 源id
   */
  @Override
  public String getSourceId() {
    return sourceId;
  }

  /**
   * 线图层对象
   *
   * @return LineLayer对象
   */
  @Override
  public LineLayer getLayer() {
    // Builds a new layer object on each call, always bound to this provider's sourceId.
    return new LineLayer(layerId, sourceId);
  }


}
