// Stand-in for the LK map engine/renderer, which can't run here: visualization managers add sources and layers to the engine's map. This base just holds the LKMap stand-in.
package com.lk.mapsdk.map.platform.visualization;

import com.lk.mapsdk.map.mapapi.map.LKMap;

import java.lang.ref.WeakReference;

public abstract class BaseVisualizationAnnotationManager<T> {
  public final LKMap map;

  public BaseVisualizationAnnotationManager(WeakReference<LKMap> mapReference) {
    map = mapReference.get();
  }

  public abstract void add(T options);

  public abstract void remove(T options);

  public abstract void update(T options);

  public abstract void clear();
}
