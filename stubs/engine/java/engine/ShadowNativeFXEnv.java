// Stand-in for the LK map engine's native library, which isn't here: the FX environment's native peer gets a handle
// and makes a model loader for the data path it is given; it sets up no renderer.
package engine;

import com.lk.mapsdk.map.platform.lkfx.core.NativeFXEnv;
import com.lk.mapsdk.map.platform.lkfx.util.NativeModelLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeFXEnv.class)
public class ShadowNativeFXEnv {
  @RealObject
  protected NativeFXEnv realEnv;

  @Implementation
  protected void nativeInitialize() {
    realEnv.nativePtr = NativeHandles.next();
  }

  @Implementation
  protected NativeModelLoader createModelLoader(String dataPath) {
    return new NativeModelLoader(dataPath);
  }
}
