// Stand-in for the LK map engine/renderer, which can't run here: builds the style properties the engine's circle and raster layers read.
package com.lk.mapsdk.map.platform.style.layers;

import com.lk.mapsdk.map.platform.style.expressions.Expression;

public final class PropertyFactory {

  public static PropertyValue<Expression> circleRadius(Expression value) {
    return new PropertyValue<>("circle-radius", value);
  }

  public static PropertyValue<Expression> circleColor(Expression value) {
    return new PropertyValue<>("circle-color", value);
  }

  public static PropertyValue<Expression> circleBlur(Expression value) {
    return new PropertyValue<>("circle-blur", value);
  }

  public static PropertyValue<Expression> circleOpacity(Expression value) {
    return new PropertyValue<>("circle-opacity", value);
  }

  public static PropertyValue<Expression> circleStrokeWidth(Expression value) {
    return new PropertyValue<>("circle-stroke-width", value);
  }

  public static PropertyValue<Expression> circleStrokeColor(Expression value) {
    return new PropertyValue<>("circle-stroke-color", value);
  }

  public static PropertyValue<Expression> circleStrokeOpacity(Expression value) {
    return new PropertyValue<>("circle-stroke-opacity", value);
  }

  public static PropertyValue<String> circlePitchAlignment(String value) {
    return new PropertyValue<>("circle-pitch-alignment", value);
  }

  public static PropertyValue<String> circlePitchScale(String value) {
    return new PropertyValue<>("circle-pitch-scale", value);
  }

  public static PropertyValue<Float[]> circleTranslate(Float[] value) {
    return new PropertyValue<>("circle-translate", value);
  }

  public static PropertyValue<String> circleTranslateAnchor(String value) {
    return new PropertyValue<>("circle-translate-anchor", value);
  }

  public static PropertyValue<Float> rasterOpacity(Float value) {
    return new PropertyValue<>("raster-opacity", value);
  }
}
