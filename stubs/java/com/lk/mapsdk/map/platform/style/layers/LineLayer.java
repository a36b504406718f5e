// Stand-in for the LK map engine/renderer, which can't run here: a line layer is a native peer. This one keeps its ids in Java.
package com.lk.mapsdk.map.platform.style.layers;

public class LineLayer extends Layer {

  public LineLayer(String layerId, String sourceId) {
    super(layerId, sourceId);
  }

}
