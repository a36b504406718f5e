// Stand-in for the LK map engine/renderer, which can't run here: layers are native peers of the engine. This Layer keeps its id, source, filter, zoom range and properties in Java; the "native" accessors the present layer classes inherit are plain methods here.
package com.lk.mapsdk.map.platform.style.layers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lk.mapsdk.map.platform.utils.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {
  public long nativePtr;
  public String id;
  public String sourceId;
  public String sourceLayer;
  public Object[] filter;
  public final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();
  public float minZoom;
  public float maxZoom;

  public Layer() {
  }

  public Layer(long nativePtr) {
    this.nativePtr = nativePtr;
  }

  public Layer(String id, String sourceId) {
    this.id = id;
    this.sourceId = sourceId;
  }

  public String getId() {
    return id;
  }

  public void checkThread() {
    ThreadUtils.checkThread("Layer");
  }

  public void setProperties(PropertyValue<?>... values) {
    checkThread();
    for (PropertyValue<?> value : values) {
      properties.put(value.name, value);
    }
  }

  public void setMinZoom(float minZoom) {
    this.minZoom = minZoom;
  }

  public void setMaxZoom(float maxZoom) {
    this.maxZoom = maxZoom;
  }

  /**
   * The property set under this name, or one with a null value.
   */
  @SuppressWarnings("unchecked")
  public <T> PropertyValue<T> getPropertyValue(String name) {
    PropertyValue<?> value = properties.get(name);
    return (PropertyValue<T>) (value == null ? new PropertyValue<T>(name, null) : value);
  }

  protected void nativeSetSourceLayer(String sourceLayer) {
    this.sourceLayer = sourceLayer;
  }

  protected String nativeGetSourceLayer() {
    return sourceLayer;
  }

  protected String nativeGetSourceId() {
    return sourceId;
  }

  protected void nativeSetFilter(Object[] filter) {
    this.filter = filter;
  }

  protected JsonElement nativeGetFilter() {
    return filter == null ? null : new Gson().toJsonTree(filter);
  }
}
