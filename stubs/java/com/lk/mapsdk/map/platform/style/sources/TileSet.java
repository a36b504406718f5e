// Stand-in for the LK map engine/renderer, which can't run here: a tile set description (TileJSON version and tile URL templates) the engine loads tiles from.
package com.lk.mapsdk.map.platform.style.sources;

public class TileSet {
  public final String tilejson;
  public final String[] tiles;

  public TileSet(String tilejson, String... tiles) {
    this.tilejson = tilejson;
    this.tiles = tiles;
  }
}
