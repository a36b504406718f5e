// Stand-in for the LK map engine/renderer, which can't run here: a style property (name and value) handed to the engine's layers.
package com.lk.mapsdk.map.platform.style.layers;

public class PropertyValue<T> {
  public final String name;
  public final T value;

  @SuppressWarnings("unchecked")
  public PropertyValue(String name, Object value) {
    this.name = name;
    this.value = (T) value;
  }

  @Override
  public String toString() {
    return name + ": " + value;
  }
}
