// Stand-in for the LK map engine/renderer, which can't run here: sources are native peers that feed the engine's layers. This one is just an id.
package com.lk.mapsdk.map.platform.style.sources;

public abstract class Source {
  public final String id;

  public Source(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
