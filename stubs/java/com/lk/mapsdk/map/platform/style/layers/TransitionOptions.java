// Stand-in for the LK map engine/renderer, which can't run here: the timing of a style property's transition in the engine.
package com.lk.mapsdk.map.platform.style.layers;

public class TransitionOptions {
  public final long duration;
  public final long delay;

  public TransitionOptions(long duration, long delay) {
    this.duration = duration;
    this.delay = delay;
  }

  public long getDuration() {
    return duration;
  }

  public long getDelay() {
    return delay;
  }
}
