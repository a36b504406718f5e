/*
 * Exposes the sky style layer's properties to Java by forwarding each call to native methods bound
 * through JNI. An instance comes either from a string handed to the native initialize or from an
 * existing native handle given to the Layer constructor. Every public accessor except
 * withProperties calls checkThread before it reaches native code. Transition setters split a
 * TransitionOptions into duration and delay, and transition getters return one built natively.
 * Property getters wrap a native value in a PropertyValue keyed by the style property name, and
 * withProperties applies values through the inherited setProperties.
 */
package com.lk.mapsdk.map.platform.style.layers;

import android.graphics.Color;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

/**
 * sky layer.
 */

@SuppressWarnings( {"WeakerAccess", "unused"})
@UiThread
public class SkyLayer extends Layer {
    // Builds the layer by handing the string to the native initialize rather than to the Layer
    // constructor, so setup happens on the native side; the handle constructor below skips
    // initialize entirely.
    @Keep
    public SkyLayer(String nativeMap) {
        initialize(nativeMap);
    }

    // Wraps a native layer that already exists: the handle goes straight to the Layer constructor
    // and initialize is never called, so the handle must refer to a live native layer before any
    // accessor runs.
    @Keep
    public SkyLayer(long nativePtr) {
        super(nativePtr);
    }

    // Finalization is implemented in native code. @Keep here and on the other native declarations
    // stops code shrinking from removing or renaming them, since JNI binds them by name.
    @Override
    @Keep
    public native void finalize() throws Throwable;

    @Keep
    public native void initialize(String nativeLayer);

    // The TransitionOptions object itself is not passed across; only its duration and delay are
    // read and sent as two longs. A null argument would fail on the first getter call.
    public void setSkyAtmosphereColorTransition(@NonNull TransitionOptions transition) {
        checkThread();
        // Both values are copied as primitives at call time, so later changes to the passed object
        // do not reach the layer unless the setter is called again.
        nativeSetSkyAtmosphereColorTransition(transition.getDuration(), transition.getDelay());
    }

    // Reads the transition back from native code, because this class keeps no Java field holding
    // the last value set.
    @NonNull
    public TransitionOptions getSkyAtmosphereColorTransition() {
        checkThread();
        return nativeGetSkyAtmosphereColorTransition();
    }

    public void setSkyAtmosphereHaloColorTransition(@NonNull TransitionOptions transition) {
        checkThread();
        nativeSetSkyAtmosphereHaloColorTransition(transition.getDuration(), transition.getDelay());
    }

    @NonNull
    public TransitionOptions getSkyAtmosphereHaloColorTransition() {
        checkThread();
        return nativeGetSkyAtmosphereHaloColorTransition();
    }

    public void setSkyAtmosphereSunTransition(@NonNull TransitionOptions transition) {
        checkThread();
        nativeSetSkyAtmosphereSunTransition(transition.getDuration(), transition.getDelay());
    }

    @NonNull
    public TransitionOptions getSkyAtmosphereSunTransition() {
        checkThread();
        return nativeGetSkyAtmosphereSunTransition();
    }

    public void setSkyAtmosphereSunIntensityTransition(@NonNull TransitionOptions transition) {
        checkThread();
        nativeSetSkyAtmosphereSunIntensityTransition(transition.getDuration(), transition.getDelay());
    }

    @NonNull
    public TransitionOptions getSkyAtmosphereSunIntensityTransition() {
        checkThread();
        return nativeGetSkyAtmosphereSunIntensityTransition();
    }

    // The gradient, gradient radius and gradient center transitions each have their own native
    // setter and getter, following the same duration-and-delay pattern as the atmosphere
    // transitions above.
    public void setSkyGradientTransition(@NonNull TransitionOptions transition) {
        checkThread();
        nativeSetSkyGradientTransition(transition.getDuration(), transition.getDelay());
    }

    @NonNull
    public TransitionOptions getSkyGradientTransition() {
        checkThread();
        return nativeGetSkyGradientTransition();
    }

    public void setSkyGradientRadiusTransition(@NonNull TransitionOptions transition) {
        checkThread();
        nativeSetSkyGradientRadiusTransition(transition.getDuration(), transition.getDelay());
    }

    @NonNull
    public TransitionOptions getSkyGradientRadiusTransition() {
        checkThread();
        return nativeGetSkyGradientRadiusTransition();
    }

    public void setSkyGradientCenterTransition(@NonNull TransitionOptions transition) {
        checkThread();
        nativeSetSkyGradientCenterTransition(transition.getDuration(), transition.getDelay());
    }

    @NonNull
    public TransitionOptions getSkyGradientCenterTransition() {
        checkThread();
        return nativeGetSkyGradientCenterTransition();
    }

    // Opacity and type transitions use the same split into duration and delay; only the parameter
    // name differs from the setters above.
    public void setSkyOpacityTransition(@NonNull TransitionOptions transitionOptions) {
        checkThread();
        nativeSetSkyOpacityTransition(transitionOptions.getDuration(), transitionOptions.getDelay());
    }

    @NonNull
    public TransitionOptions getSkyOpacityTransition() {
        checkThread();
        return nativeGetSkyOpacityTransition();
    }


    public void setSkyTypeTransition(@NonNull TransitionOptions transitionOptions) {
        checkThread();
        nativeSetSkyTypeTransition(transitionOptions.getDuration(), transitionOptions.getDelay());
    }

    @NonNull
    public TransitionOptions getSkyTypeTransition() {
        checkThread();
        return nativeGetSkyTypeTransition();
    }


    // Each property has a pair of getters, default and current, that use the same key string and
    // differ only in which native method supplies the value. Keep the key identical in both when
    // editing either one.
    @NonNull
    public PropertyValue<Float[]> getDefaultSkyAtmosphereSun() {
        checkThread();
        return new PropertyValue<>("sky-atmosphere-sun", nativeGetDefaultSkyAtmosphereSun());
    }

    // The native result is passed straight into PropertyValue with no Java-side conversion or
    // check, so its runtime type is whatever the native method produces, while the declared type
    // here is Float[].
    @NonNull
    public PropertyValue<Float[]> getSkyAtmosphereSun() {
        checkThread();
        return new PropertyValue<>("sky-atmosphere-sun", nativeGetSkyAtmosphereSun());
    }

    // Sun intensity and gradient radius are declared as a single Float, while sun and gradient
    // center above and below are declared as Float[].
    @NonNull
    public PropertyValue<Float> getDefaultSkyAtmosphereSunIntensity() {
        checkThread();
        return new PropertyValue<>("sky-atmosphere-sun-intensity", nativeGetDefaultSkyAtmosphereSunIntensity());
    }

    @NonNull
    public PropertyValue<Float> getSkyAtmosphereSunIntensity() {
        checkThread();
        return new PropertyValue<>("sky-atmosphere-sun-intensity", nativeGetSkyAtmosphereSunIntensity());
    }

    @NonNull
    public PropertyValue<Float[]> getDefaultSkyGradientCenter() {
        checkThread();
        return new PropertyValue<>("sky-gradient-center", nativeGetDefaultSkyGradientCenter());
    }

    @NonNull
    public PropertyValue<Float[]> getSkyGradientCenter() {
        checkThread();
        return new PropertyValue<>("sky-gradient-center", nativeGetSkyGradientCenter());
    }

    @NonNull
    public PropertyValue<Float> getDefaultSkyGradientRadius() {
        checkThread();
        return new PropertyValue<>("sky-gradient-radius", nativeGetDefaultSkyGradientRadius());
    }

    @NonNull
    public PropertyValue<Float> getSkyGradientRadius() {
        checkThread();
        return new PropertyValue<>("sky-gradient-radius", nativeGetSkyGradientRadius());
    }

    // The color getters follow the same pattern, declaring the value as android.graphics.Color for
    // both the default and the current reading.
    @NonNull
    public PropertyValue<Color> getDefaultSkyAtmosphereColor() {
        checkThread();
        return new PropertyValue<>("sky-atmosphere-color", nativeGetDefaultSkyAtmosphereColor());
    }

    @NonNull
    public PropertyValue<Color> getSkyAtmosphereColor() {
        checkThread();
        return new PropertyValue<>("sky-atmosphere-color", nativeGetSkyAtmosphereColor());
    }

    @NonNull
    public PropertyValue<Color> getDefaultSkyAtmosphereHaloColor() {
        checkThread();
        return new PropertyValue<>("sky-atmosphere-halo-color", nativeGetDefaultSkyAtmosphereHaloColor());
    }

    @NonNull
    public PropertyValue<Color> getSkyAtmosphereHaloColor() {
        checkThread();
        return new PropertyValue<>("sky-atmosphere-halo-color", nativeGetSkyAtmosphereHaloColor());
    }

    // The gradient, opacity and type getters declare their values as String, and still pass the
    // native Object through unchanged.
    @NonNull
    public PropertyValue<String> getDefaultSkyGradient() {
        checkThread();
        return new PropertyValue<>("sky-gradient", nativeGetDefaultSkyGradient());
    }

    @NonNull
    public PropertyValue<String> getSkyGradient() {
        checkThread();
        return new PropertyValue<>("sky-gradient", nativeGetSkyGradient());
    }

    @NonNull
    public PropertyValue<String> getDefaultSkyOpacity() {
        checkThread();
        return new PropertyValue<>("sky-opacity", nativeGetDefaultSkyOpacity());
    }

    @NonNull
    public PropertyValue<String> getSkyOpacity() {
        checkThread();
        return new PropertyValue<>("sky-opacity", nativeGetSkyOpacity());
    }

    @NonNull
    public PropertyValue<String> getDefaultSkyType() {
        checkThread();
        return new PropertyValue<>("sky-type", nativeGetDefaultSkyType());
    }

    @NonNull
    public PropertyValue<String> getSkyType() {
        checkThread();
        return new PropertyValue<>("sky-type", nativeGetSkyType());
    }

    // Applies the given values through the inherited setProperties and returns this same layer, so
    // creation and styling can be chained, for example new SkyLayer(id).withProperties(p1, p2). It
    // makes no checkThread call of its own.
    @NonNull
    public SkyLayer withProperties(@NonNull PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    // Each private native declaration below backs exactly one public accessor. Transition setters
    // take duration and delay as longs, and transition getters return a TransitionOptions.
    @Keep
    @NonNull
    private native void nativeSetSkyAtmosphereColorTransition(long duration, long delay);

    @Keep
    @NonNull
    private native TransitionOptions nativeGetSkyAtmosphereColorTransition();

    @Keep
    @NonNull
    private native void nativeSetSkyAtmosphereHaloColorTransition(long duration, long delay);

    @Keep
    @NonNull
    private native TransitionOptions nativeGetSkyAtmosphereHaloColorTransition();

    @Keep
    @NonNull
    private native void nativeSetSkyAtmosphereSunTransition(long duration, long delay);

    @Keep
    @NonNull
    private native TransitionOptions nativeGetSkyAtmosphereSunTransition();

    @Keep
    @NonNull
    private native void nativeSetSkyAtmosphereSunIntensityTransition(long duration, long delay);

    @Keep
    @NonNull
    private native TransitionOptions nativeGetSkyAtmosphereSunIntensityTransition();

    @Keep
    @NonNull
    private native void nativeSetSkyGradientTransition(long duration, long delay);

    @Keep
    @NonNull
    private native TransitionOptions nativeGetSkyGradientTransition();

    @Keep
    @NonNull
    private native void nativeSetSkyGradientRadiusTransition(long duration, long delay);

    @Keep
    @NonNull
    private native TransitionOptions nativeGetSkyGradientRadiusTransition();

    @Keep
    @NonNull
    private native void nativeSetSkyGradientCenterTransition(long duration, long delay);

    @Keep
    @NonNull
    private native TransitionOptions nativeGetSkyGradientCenterTransition();

    @Keep
    @NonNull
    private native void nativeSetSkyOpacityTransition(long duration, long delay);

    @Keep
    @NonNull
    private native TransitionOptions nativeGetSkyOpacityTransition();

    @Keep
    @NonNull
    private native void nativeSetSkyTypeTransition(long duration, long delay);

    @Keep
    @NonNull
    private native TransitionOptions nativeGetSkyTypeTransition();

    // The property readers are typed Object; the public getters attach the key string and the
    // declared generic type, and no cast happens at this boundary.
    @Keep
    @NonNull
    private native Object nativeGetDefaultSkyAtmosphereSun();

    @Keep
    @NonNull
    private native Object nativeGetSkyAtmosphereSun();

    @Keep
    @NonNull
    private native Object nativeGetDefaultSkyAtmosphereSunIntensity();

    @Keep
    @NonNull
    private native Object nativeGetSkyAtmosphereSunIntensity();

    @Keep
    @NonNull
    private native Object nativeGetDefaultSkyGradientCenter();

    @Keep
    @NonNull
    private native Object nativeGetSkyGradientCenter();

    @Keep
    @NonNull
    private native Object nativeGetDefaultSkyGradientRadius();

    @Keep
    @NonNull
    private native Object nativeGetSkyGradientRadius();

    @Keep
    @NonNull
    private native Object nativeGetDefaultSkyAtmosphereColor();

    @Keep
    @NonNull
    private native Object nativeGetSkyAtmosphereColor();

    @Keep
    @NonNull
    private native Object nativeGetDefaultSkyAtmosphereHaloColor();

    @Keep
    @NonNull
    private native Object nativeGetSkyAtmosphereHaloColor();

    @Keep
    @NonNull
    private native Object nativeGetDefaultSkyGradient();

    @Keep
    @NonNull
    private native Object nativeGetSkyGradient();

    @Keep
    @NonNull
    private native Object nativeGetDefaultSkyOpacity();

    @Keep
    @NonNull
    private native Object nativeGetSkyOpacity();

    @Keep
    @NonNull
    private native Object nativeGetDefaultSkyType();

    @Keep
    @NonNull
    private native Object nativeGetSkyType();
}
