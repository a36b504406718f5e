// Stand-in for the LK map engine's native library, which isn't here: a 3D polyline's native peer gives each added
// line its own id and keeps that line's points and style until it is removed. It has no taps, so no line is ever
// selected.
package engine;

import com.lk.mapsdk.map.platform.overlay.LinePropertyInfo;
import com.lk.mapsdk.map.platform.overlay.Polyline3D;
import com.lk.mapsdk.map.platform.overlay.SelectedLineInfo;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(Polyline3D.class)
public class ShadowPolyline3D extends ShadowOverlay3d {

  /** One line of the overlay, as the engine keeps it. */
  public static class Line {
    public double[] points;
    public float width;
    public String color = "#FFFFFFFF";
    public String beginCapType = "round";
    public String endCapType = "round";
    public String joinStyle = "round";
    public float miterLimit = 10.0f;
    public float roundLimit;
    public boolean flowEnabled;
    public float flowRate = 1.0f;
    public boolean flowReversed;
  }

  public final Map<Integer, Line> lines = new HashMap<>();
  public int lastLineId;

  /** The line of this id, or a line with the defaults when there is none (its changes are then dropped). */
  protected Line line(int lineId) {
    Line line = lines.get(lineId);
    return line == null ? new Line() : line;
  }

  @Implementation
  protected void initialize(String overlayId) {
    create(overlayId);
  }

  @Implementation
  protected SelectedLineInfo[] nativeSelectedLineInfo() {
    return new SelectedLineInfo[0];
  }

  @Implementation
  protected int nativeAddLine(double[] points) {
    Line line = new Line();
    line.points = points.clone();
    lines.put(++lastLineId, line);
    return lastLineId;
  }

  @Implementation
  protected void nativeSetLineColor(int lineId, String color) {
    line(lineId).color = color;
  }

  @Implementation
  protected void nativeSetLineLineCap(int lineId, String beginCapType, String endCapType) {
    Line line = line(lineId);
    line.beginCapType = beginCapType;
    line.endCapType = endCapType;
  }

  @Implementation
  protected void nativeSetLineJoin(int lineId, String joinStyle, float miterLimit, float roundLimit) {
    Line line = line(lineId);
    line.joinStyle = joinStyle;
    line.miterLimit = miterLimit;
    line.roundLimit = roundLimit;
  }

  @Implementation
  protected void nativeSetLineWidth(int lineId, float width) {
    line(lineId).width = width;
  }

  @Implementation
  protected void nativeRemoveLine(int lineId) {
    lines.remove(lineId);
  }

  @Implementation
  protected LinePropertyInfo nativeGetLinePropertyInfo(int lineId) {
    if (!lines.containsKey(lineId)) {
      return null;
    }
    LinePropertyInfo info = new LinePropertyInfo(NativeHandles.next());
    ((ShadowLinePropertyInfo) Shadow.extract(info)).line = lines.get(lineId);
    return info;
  }

  @Implementation
  protected void nativeRemoveAllLine() {
    lines.clear();
  }
}
