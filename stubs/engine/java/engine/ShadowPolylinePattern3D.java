// Stand-in for the LK map engine's native library, which isn't here: a pattern polyline's native peer keeps, per
// line, whether and how its texture flows, beside what a plain polyline keeps.
package engine;

import com.lk.mapsdk.map.platform.overlay.LinePropertyInfo;
import com.lk.mapsdk.map.platform.overlay.PolylinePattern3D;
import com.lk.mapsdk.map.platform.overlay.SelectedLineInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PolylinePattern3D.class)
public class ShadowPolylinePattern3D extends ShadowPolyline3D {

  @Implementation
  protected void nativeSetFlowEnabled(int lineId, boolean flowEnabled) {
    line(lineId).flowEnabled = flowEnabled;
  }

  @Implementation
  protected boolean nativeFlowEnabled(int lineId) {
    return line(lineId).flowEnabled;
  }

  @Implementation
  protected void nativeSetFlowRate(int lineId, float flowRate) {
    line(lineId).flowRate = flowRate;
  }

  @Implementation
  protected float nativeFlowRate(int lineId) {
    return line(lineId).flowRate;
  }

  @Implementation
  protected void nativeSetFlowReversed(int lineId, boolean reversed) {
    line(lineId).flowReversed = reversed;
  }

  @Implementation
  protected boolean nativeFlowReversed(int lineId) {
    return line(lineId).flowReversed;
  }

  // PolylinePattern3D declares the plain polyline's natives again; the host binds each to this class's own methods.

  @Override
  @Implementation
  protected void initialize(String overlayId) {
    super.initialize(overlayId);
  }

  @Override
  @Implementation
  protected SelectedLineInfo[] nativeSelectedLineInfo() {
    return super.nativeSelectedLineInfo();
  }

  @Override
  @Implementation
  protected int nativeAddLine(double[] points) {
    return super.nativeAddLine(points);
  }

  @Override
  @Implementation
  protected void nativeSetLineColor(int lineId, String color) {
    super.nativeSetLineColor(lineId, color);
  }

  @Override
  @Implementation
  protected void nativeSetLineLineCap(int lineId, String beginCapType, String endCapType) {
    super.nativeSetLineLineCap(lineId, beginCapType, endCapType);
  }

  @Override
  @Implementation
  protected void nativeSetLineJoin(int lineId, String joinStyle, float miterLimit, float roundLimit) {
    super.nativeSetLineJoin(lineId, joinStyle, miterLimit, roundLimit);
  }

  @Override
  @Implementation
  protected void nativeSetLineWidth(int lineId, float width) {
    super.nativeSetLineWidth(lineId, width);
  }

  @Override
  @Implementation
  protected void nativeRemoveLine(int lineId) {
    super.nativeRemoveLine(lineId);
  }

  @Override
  @Implementation
  protected LinePropertyInfo nativeGetLinePropertyInfo(int lineId) {
    return super.nativeGetLinePropertyInfo(lineId);
  }

  @Override
  @Implementation
  protected void nativeRemoveAllLine() {
    super.nativeRemoveAllLine();
  }
}
