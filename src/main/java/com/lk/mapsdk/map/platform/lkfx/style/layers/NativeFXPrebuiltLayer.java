package com.lk.mapsdk.map.platform.lkfx.style.layers;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.Layer;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;

/**
 * An FX prebuilt style layer for a style source.
 */
public class NativeFXPrebuiltLayer extends Layer {
  /**
   * Creates a raw FXPrebuiltLayer
   *
   * @param nativePtr pointer to native peer
   */
  @Keep
  public NativeFXPrebuiltLayer(long nativePtr) {
    // Wraps a native layer that already exists, so initialize is not called.
    super(nativePtr);
  }

  /**
   * Creates a layer with a layer identifier and a style source.
   *
   * @param layerId layer identifier.
   * @param sourceId style source identifier.
   */
  public NativeFXPrebuiltLayer(@NonNull String layerId, @NonNull String sourceId) {
    // Creates the native peer for a new layer bound to the given layer and source identifiers.
    initialize(layerId, sourceId);
  }

  /**
   * Sets the name of the source-layer that this layer reads from.
   *
   * @param value the source-layer name
   */
  public void setSourceLayer(String value) {
    // Every accessor calls checkThread before it touches the native peer.
    checkThread();
    nativeSetSourceLayer(value);
  }

  /**
   * set the filter.
   *
   * @param filter Filter to use this layer.
   */
  public void setFilter(@NonNull Expression filter) {
    checkThread();
    // The filter goes to native code in its array form; a null filter throws before any native
    // call.
    nativeSetFilter(filter.toArray());
  }

  /**
   * Sets the name of the source-layer that this layer reads from.
   *
   * @param value the source-layer name
   * @return This
   */
  @NonNull
  public NativeFXPrebuiltLayer withSourceLayer(String value) {
    setSourceLayer(value);
    return this;
  }

  /**
   * set the filter.
   *
   * @param filter Filter to use this layer.
   * @return This
   */
  @NonNull
  public NativeFXPrebuiltLayer withFilter(@NonNull Expression filter) {
    setFilter(filter);
    return this;
  }

  /**
   * Set the style layer properties
   *
   * @param properties one or more properties.
   * @return This
   */
  @NonNull
  public NativeFXPrebuiltLayer withProperties(@NonNull PropertyValue<?>... properties) {
    // Uses the inherited setProperties, so the same thread check and conversion apply as on any
    // Layer.
    setProperties(properties);
    return this;
  }

  /**
   * Gets the source-layer name for this layer.
   *
   * @return The source-layer name for this layer.
   */
  @NonNull
  public String getSourceLayer() {
    checkThread();
    return nativeGetSourceLayer();
  }

  /**
   * Gets the id of this layer source.
   *
   * @return The id of this layer source.
   */
  @NonNull
  public String getSourceId() {
    checkThread();
    return nativeGetSourceId();
  }

  /**
   * get the filter.
   *
   * @return Filter The filter set for the layer.
   */
  @Nullable
  public Expression getFilter() {
    checkThread();
    // Native code returns null when no filter is set, and this method then returns null instead of
    // an Expression.
    JsonElement jsonElement = nativeGetFilter();
    if (jsonElement != null) {
      return Expression.Converter.convert(jsonElement);
    }
    return null;
  }

  /**
   * To initialize this object.
   *
   * @param layerId the layer identifier.
   * @param sourceId the style source identifier.
   */
  @Keep
  public native void initialize(String layerId, String sourceId);

  /**
   * The native side tears down the peer when the garbage collector finalizes this layer.
   */
  @Override
  @Keep
  public native void finalize() throws Throwable;
}
