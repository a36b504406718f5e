// Stand-in for the LK map engine's native library, which isn't here: a model loader's native peer gets a handle and
// keeps the data path it loads from; it loads no model.
package engine;

import com.lk.mapsdk.map.platform.lkfx.util.NativeModelLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(NativeModelLoader.class)
public class ShadowNativeModelLoader {
  @RealObject
  protected NativeModelLoader realLoader;
  public String dataPath;

  @Implementation
  protected void nativeInitialize(String dataPath) {
    realLoader.nativePtr = NativeHandles.next();
    this.dataPath = dataPath;
  }
}
