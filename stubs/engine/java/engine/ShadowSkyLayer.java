// Stand-in for the LK map engine's native library, which isn't here: a sky layer's native peer keeps its id and the
// transition of each property; a property's current value is the one given through withProperties or setProperties
// (kept by the Layer stand-in). It holds no engine defaults, so the default getters answer null.
package engine;

import com.lk.mapsdk.map.platform.style.layers.SkyLayer;
import com.lk.mapsdk.map.platform.style.layers.TransitionOptions;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(SkyLayer.class)
public class ShadowSkyLayer {
  @RealObject
  protected SkyLayer realLayer;
  public final Map<String, TransitionOptions> transitions = new HashMap<>();

  private void setTransition(String name, long duration, long delay) {
    transitions.put(name, new TransitionOptions(duration, delay));
  }

  private TransitionOptions getTransition(String name) {
    TransitionOptions transition = transitions.get(name);
    return transition == null ? new TransitionOptions(0, 0) : transition;
  }

  private Object value(String name) {
    return realLayer.getPropertyValue(name).value;
  }

  @Implementation
  protected void initialize(String id) {
    realLayer.nativePtr = NativeHandles.next();
    realLayer.id = id;
  }

  @Implementation
  protected void nativeSetSkyAtmosphereColorTransition(long duration, long delay) {
    setTransition("sky-atmosphere-color", duration, delay);
  }

  @Implementation
  protected TransitionOptions nativeGetSkyAtmosphereColorTransition() {
    return getTransition("sky-atmosphere-color");
  }

  @Implementation
  protected void nativeSetSkyAtmosphereHaloColorTransition(long duration, long delay) {
    setTransition("sky-atmosphere-halo-color", duration, delay);
  }

  @Implementation
  protected TransitionOptions nativeGetSkyAtmosphereHaloColorTransition() {
    return getTransition("sky-atmosphere-halo-color");
  }

  @Implementation
  protected void nativeSetSkyAtmosphereSunTransition(long duration, long delay) {
    setTransition("sky-atmosphere-sun", duration, delay);
  }

  @Implementation
  protected TransitionOptions nativeGetSkyAtmosphereSunTransition() {
    return getTransition("sky-atmosphere-sun");
  }

  @Implementation
  protected void nativeSetSkyAtmosphereSunIntensityTransition(long duration, long delay) {
    setTransition("sky-atmosphere-sun-intensity", duration, delay);
  }

  @Implementation
  protected TransitionOptions nativeGetSkyAtmosphereSunIntensityTransition() {
    return getTransition("sky-atmosphere-sun-intensity");
  }

  @Implementation
  protected void nativeSetSkyGradientTransition(long duration, long delay) {
    setTransition("sky-gradient", duration, delay);
  }

  @Implementation
  protected TransitionOptions nativeGetSkyGradientTransition() {
    return getTransition("sky-gradient");
  }

  @Implementation
  protected void nativeSetSkyGradientRadiusTransition(long duration, long delay) {
    setTransition("sky-gradient-radius", duration, delay);
  }

  @Implementation
  protected TransitionOptions nativeGetSkyGradientRadiusTransition() {
    return getTransition("sky-gradient-radius");
  }

  @Implementation
  protected void nativeSetSkyGradientCenterTransition(long duration, long delay) {
    setTransition("sky-gradient-center", duration, delay);
  }

  @Implementation
  protected TransitionOptions nativeGetSkyGradientCenterTransition() {
    return getTransition("sky-gradient-center");
  }

  @Implementation
  protected void nativeSetSkyOpacityTransition(long duration, long delay) {
    setTransition("sky-opacity", duration, delay);
  }

  @Implementation
  protected TransitionOptions nativeGetSkyOpacityTransition() {
    return getTransition("sky-opacity");
  }

  @Implementation
  protected void nativeSetSkyTypeTransition(long duration, long delay) {
    setTransition("sky-type", duration, delay);
  }

  @Implementation
  protected TransitionOptions nativeGetSkyTypeTransition() {
    return getTransition("sky-type");
  }

  @Implementation
  protected Object nativeGetSkyAtmosphereSun() {
    return value("sky-atmosphere-sun");
  }

  @Implementation
  protected Object nativeGetSkyAtmosphereSunIntensity() {
    return value("sky-atmosphere-sun-intensity");
  }

  @Implementation
  protected Object nativeGetSkyGradientCenter() {
    return value("sky-gradient-center");
  }

  @Implementation
  protected Object nativeGetSkyGradientRadius() {
    return value("sky-gradient-radius");
  }

  @Implementation
  protected Object nativeGetSkyAtmosphereColor() {
    return value("sky-atmosphere-color");
  }

  @Implementation
  protected Object nativeGetSkyAtmosphereHaloColor() {
    return value("sky-atmosphere-halo-color");
  }

  @Implementation
  protected Object nativeGetSkyGradient() {
    return value("sky-gradient");
  }

  @Implementation
  protected Object nativeGetSkyOpacity() {
    return value("sky-opacity");
  }

  @Implementation
  protected Object nativeGetSkyType() {
    return value("sky-type");
  }
}
