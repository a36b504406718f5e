// Stand-in for the LK map engine/renderer, which can't run here: a fill layer is a native peer. This one keeps its ids in Java.
package com.lk.mapsdk.map.platform.style.layers;

public class FillLayer extends Layer {

  public FillLayer(String layerId, String sourceId) {
    super(layerId, sourceId);
  }

}
