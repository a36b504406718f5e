// Stand-in for the LK map engine/renderer, which can't run here: an annotation manager feeds its overlays to a GeoJSON source that the engine draws with one data-driven layer. This one adds the layer and source to the style and keeps the overlays it would draw.
package com.lk.mapsdk.map.platform.annotationplug;

import com.google.gson.JsonObject;
import com.lk.mapsdk.map.mapapi.annotation.Circle;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.Layer;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonOptions;
import com.lk.mapsdk.map.platform.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AnnotationManager {
  public final NativeMap map;
  public final Style style;
  public final CoreElementProvider<?> provider;
  public final String belowLayerId;
  public final Layer layer;
  public final GeoJsonSource source;
  public final Map<String, Boolean> dataDrivenFlags = new HashMap<>();
  public final Map<String, Overlay> overlays = new LinkedHashMap<>();
  public final Map<String, PropertyValue<?>> propertyValues = new HashMap<>();
  public Expression filter;
  /** The overlays last pushed to the source, in the order the engine would draw them. */
  public List<Overlay> drawnOverlays = new ArrayList<>();

  public AnnotationManager(NativeMap map, Style style, CoreElementProvider<?> provider, String belowLayerId,
                           GeoJsonOptions geoJsonOptions) {
    this.map = map;
    this.style = style;
    this.provider = provider;
    this.belowLayerId = belowLayerId;
    layer = provider.getLayer();
    source = provider.getSource(geoJsonOptions);
    disableDataDrivenProperties();
  }

  /**
   * Adds the source and the layer to the style, once.
   */
  public void prepare() {
    if (style.getLayer(layer.getId()) == null) {
      style.addSource(source);
      style.addLayer(layer);
    }
  }

  /**
   * Hands each circle's own properties to the manager, which switches the layer's data-driven
   * properties on, then keeps the overlays.
   */
  public void updateSource() {
    for (Overlay overlay : overlays.values()) {
      if (overlay instanceof Circle) enableDataDrivenProperties(((Circle) overlay).properties);
    }
    drawnOverlays = new ArrayList<>(overlays.values());
  }

  public abstract <T extends Overlay> T create(Options options);

  public abstract <T extends Overlay> List<T> create(List<? extends Options> options);

  public abstract void delete(Overlay overlay);

  public abstract void delete(List<? extends Overlay> overlays);

  public abstract void update(Overlay overlay);

  public abstract void update(List<? extends Overlay> overlays);

  public abstract void enableDataDrivenProperties(JsonObject properties);

  public abstract void disableDataDrivenProperties();

  public abstract String getIdPropertyName();

  public abstract void onDestroy();

  public abstract void setFilter(Expression expression);
}
