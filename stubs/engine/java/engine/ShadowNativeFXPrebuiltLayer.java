// Stand-in for the LK map engine's native library, which isn't here: an FX prebuilt layer's native peer keeps its
// layer and source ids; its source layer and filter are kept by the Layer stand-in.
package engine;

import com.lk.mapsdk.map.platform.lkfx.style.layers.NativeFXPrebuiltLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeFXPrebuiltLayer.class)
public class ShadowNativeFXPrebuiltLayer {
  @RealObject
  protected NativeFXPrebuiltLayer realLayer;

  @Implementation
  protected void initialize(String layerId, String sourceId) {
    realLayer.nativePtr = NativeHandles.next();
    realLayer.id = layerId;
    realLayer.sourceId = sourceId;
  }
}
