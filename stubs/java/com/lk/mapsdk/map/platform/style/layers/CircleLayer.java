// Stand-in for the LK map engine/renderer, which can't run here: a circle layer is a native peer. This one keeps its filter and properties in Java.
package com.lk.mapsdk.map.platform.style.layers;

import com.lk.mapsdk.map.platform.style.expressions.Expression;

public class CircleLayer extends Layer {

  public CircleLayer(String layerId, String sourceId) {
    super(layerId, sourceId);
  }

  public void setFilter(Expression filter) {
    checkThread();
    nativeSetFilter(filter.toArray());
  }

  public Expression getFilter() {
    checkThread();
    return filter == null ? null : Expression.Converter.convert(nativeGetFilter());
  }

  public PropertyValue<String> getCirclePitchAlignment() {
    return getPropertyValue("circle-pitch-alignment");
  }

  public PropertyValue<String> getCirclePitchScale() {
    return getPropertyValue("circle-pitch-scale");
  }

  public PropertyValue<Float[]> getCircleTranslate() {
    return getPropertyValue("circle-translate");
  }

  public PropertyValue<String> getCircleTranslateAnchor() {
    return getPropertyValue("circle-translate-anchor");
  }
}
