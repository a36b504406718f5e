// Stand-in for the LK map engine/renderer, which can't run here: the engine's native library isn't available on this machine; init loads nothing. The host, Robolectric, binds the native methods of the overlay, layer and FX classes to the stand-in of that library in stubs/engine (src/test/resources/robolectric.properties).
package com.lk.mapsdk.map.platform.maps;

public final class EngineManager {

  public static boolean initialized;

  public static void init() {
    initialized = true;
  }
}
