// Stand-in for the LK map engine/renderer, which can't run here: the engine's style holds the sources and layers it renders. This one keeps them by id.
package com.lk.mapsdk.map.platform.maps;

import com.lk.mapsdk.map.platform.style.layers.Layer;
import com.lk.mapsdk.map.platform.style.sources.Source;

import java.util.LinkedHashMap;
import java.util.Map;

public class Style {
  public final Map<String, Source> sources = new LinkedHashMap<>();
  public final Map<String, Layer> layers = new LinkedHashMap<>();

  public void addSource(Source source) {
    sources.put(source.getId(), source);
  }

  public void addLayer(Layer layer) {
    layers.put(layer.getId(), layer);
  }

  public Layer getLayer(String layerId) {
    return layers.get(layerId);
  }

  @SuppressWarnings("unchecked")
  public <T extends Layer> T getLayerAs(String layerId) {
    return (T) layers.get(layerId);
  }

  public void removeSource(String sourceId) {
    sources.remove(sourceId);
  }

  public void removeLayer(Layer layer) {
    layers.remove(layer.getId());
  }
}
