// Stand-in for the LK map engine's native library, which isn't here: an overlay's native peer keeps its id and
// visibility, and draws nothing.
package engine;

import com.lk.mapsdk.map.platform.overlay.Overlay3d;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(Overlay3d.class)
public class ShadowOverlay3d {
  @RealObject
  protected Overlay3d realOverlay;
  public String id;
  public boolean visible = true;

  /** What each overlay's native initialize does: a new handle for the given id. */
  protected void create(String overlayId) {
    realOverlay.nativePtr = NativeHandles.next();
    id = overlayId;
  }

  @Implementation
  protected boolean nativeGetVisible() {
    return visible;
  }

  @Implementation
  protected void nativeSetVisible(boolean visible) {
    this.visible = visible;
  }

  @Implementation
  protected String nativeGetId() {
    return id;
  }
}
