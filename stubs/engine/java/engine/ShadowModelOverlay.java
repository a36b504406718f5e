// Stand-in for the LK map engine's native library, which isn't here: a model overlay's native peer keeps its id;
// the model's position, data and observer go nowhere, since nothing draws it.
package engine;

import com.lk.mapsdk.map.platform.overlay.ModelOverlay;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ModelOverlay.class)
public class ShadowModelOverlay extends ShadowOverlay3d {

  @Implementation
  protected void initialize(String id) {
    create(id);
  }
}
