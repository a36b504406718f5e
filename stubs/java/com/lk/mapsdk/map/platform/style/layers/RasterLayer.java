// Stand-in for the LK map engine/renderer, which can't run here: a raster layer is a native peer. This one keeps its ids in Java.
package com.lk.mapsdk.map.platform.style.layers;

public class RasterLayer extends Layer {

  public RasterLayer(String layerId, String sourceId) {
    super(layerId, sourceId);
  }

  public String getSourceId() {
    return nativeGetSourceId();
  }
}
