// Stand-in for the LK map engine/renderer, which can't run here: the engine loads weather tiles from the tile set. This one keeps it.
package com.lk.mapsdk.map.platform.style.sources;

public class WeatherSource extends Source {
  public final TileSet tileSet;

  public WeatherSource(String id, TileSet tileSet) {
    super(id);
    this.tileSet = tileSet;
  }
}
