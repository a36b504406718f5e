// Stand-in for the LK map engine's native library, which isn't here: a 3D point's native peer keeps its position,
// rotation, anchor, alpha and scale, and answers them through PointPropertyInfo.
package engine;

import com.lk.mapsdk.map.platform.overlay.Point3D;
import com.lk.mapsdk.map.platform.overlay.PointPropertyInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(Point3D.class)
public class ShadowPoint3D extends ShadowOverlay3d {
  public double[] latLon = new double[2];
  public double height;
  public float[] rotation = new float[3];
  public float[] anchorPoint = new float[2];
  public float alpha = 1.0f;
  public float[] scale = {1.0f, 1.0f};

  @Implementation
  protected void initialize(String id) {
    create(id);
  }

  @Implementation
  protected void nativeSetPosition(double lat, double lon, double hei) {
    latLon = new double[] {lat, lon};
    height = hei;
  }

  @Implementation
  protected void nativeSetRotation(float x, float y, float z) {
    rotation = new float[] {x, y, z};
  }

  @Implementation
  protected void nativeSetAnchorPoint(float anchorX, float anchorY) {
    anchorPoint = new float[] {anchorX, anchorY};
  }

  @Implementation
  protected void nativeSetAlpha(float alpha) {
    this.alpha = alpha;
  }

  @Implementation
  protected void nativeSetScale(float scaleX, float scaleY) {
    scale = new float[] {scaleX, scaleY};
  }

  @Implementation
  protected PointPropertyInfo nativeGetPointPropertyInfo() {
    PointPropertyInfo info = new PointPropertyInfo(NativeHandles.next());
    ((ShadowPointPropertyInfo) Shadow.extract(info)).point = this;
    return info;
  }
}
