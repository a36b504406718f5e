// Stand-in for the LK map engine/renderer, which can't run here: an offline region is a record of the engine's offline tile database. This one keeps its id and the file it was merged from.
package com.lk.mapsdk.map.platform.offline;

public class OfflineRegion {
  public final long id;
  public final String path;

  public OfflineRegion(long id, String path) {
    this.id = id;
    this.path = path;
  }
}
