// Stand-in for the LK map engine/renderer, which can't run here: the engine tiles a GeoJSON source for drawing. This one keeps its id and options.
package com.lk.mapsdk.map.platform.style.sources;

public class GeoJsonSource extends Source {
  public final GeoJsonOptions options;

  public GeoJsonSource(String id, GeoJsonOptions options) {
    super(id);
    this.options = options;
  }
}
