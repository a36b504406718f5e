/*
 * Supplies one fill layer and its GeoJSON source under a matching pair of ids, numbered from a
 * process-wide counter so each provider instance gets ids distinct from every other fill provider.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import androidx.annotation.Nullable;

import com.lk.mapsdk.map.platform.style.layers.FillLayer;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonOptions;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 构建面相关的图层对象及源数据
 */
public class FillElementProvider implements CoreElementProvider<FillLayer> {

  /**
   * id seq
   */
  public static final AtomicLong idSequence = new AtomicLong(0);

  public final String layerId;

  public final String sourceId;


  /**
   * 图层对象提供器，提供面图层及源Id。
   */
  public FillElementProvider() {
    // incrementAndGet is atomic, so providers built on different threads still get distinct
    // numbers; the first provider gets 1, giving lk-map-android-fill-layer-1 and
    // lk-map-android-fill-source-1.
    long newId = idSequence.incrementAndGet();
    layerId = String.format("lk-map-android-fill-layer-%s", newId);
    sourceId = String.format("lk-map-android-fill-source-%s", newId);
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
   * @return FillLayer对象
   */
  @Override
  public FillLayer getLayer() {
    // Builds a new layer object on each call, always bound to this provider's sourceId.
    return new FillLayer(layerId, sourceId);
  }

}
