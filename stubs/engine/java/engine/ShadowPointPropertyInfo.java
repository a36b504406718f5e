// Stand-in for the LK map engine's native library, which isn't here: a point's property info reads the values that
// the point's native peer keeps.
package engine;

import com.lk.mapsdk.map.platform.overlay.PointPropertyInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PointPropertyInfo.class)
public class ShadowPointPropertyInfo {
  public ShadowPoint3D point;

  @Implementation
  protected double[] nativeGetPosLatLon() {
    return point.latLon.clone();
  }

  @Implementation
  protected double nativeGetPosHeight() {
    return point.height;
  }

  @Implementation
  protected float[] nativeGetRotation() {
    return point.rotation.clone();
  }

  @Implementation
  protected float[] nativeGetScale() {
    return point.scale.clone();
  }

  @Implementation
  protected float[] nativeGetAnchorPoint() {
    return point.anchorPoint.clone();
  }

  @Implementation
  protected float nativeGetAlpha() {
    return point.alpha;
  }
}
