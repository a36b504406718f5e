// Stand-in for the LK map engine's native library, which isn't here: a line's property info reads the values that
// its polyline's native peer keeps for that line.
package engine;

import android.graphics.Color;

import com.lk.mapsdk.map.platform.overlay.LinePropertyInfo;
import com.lk.mapsdk.map.platform.utils.ColorUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LinePropertyInfo.class)
public class ShadowLinePropertyInfo {
  public ShadowPolyline3D.Line line;

  @Implementation
  protected float nativeGetLineWidth() {
    return line.width;
  }

  @Implementation
  protected String nativeGetLineBeginCapType() {
    return line.beginCapType;
  }

  @Implementation
  protected String nativeGetLineEndCapType() {
    return line.endCapType;
  }

  @Implementation
  protected String nativeGetLineJoinType() {
    return line.joinStyle;
  }

  @Implementation
  protected float nativeGetJoinMiterLimit() {
    return line.miterLimit;
  }

  @Implementation
  protected float nativeGetJoinRoundLimit() {
    return line.roundLimit;
  }

  /** Alpha, red, green and blue in 0..1, as getLineColor reads them. */
  @Implementation
  protected float[] nativeLineColor() {
    int color = ColorUtils.rgbaToColor(line.color);
    return new float[] {Color.alpha(color) / 255f, Color.red(color) / 255f, Color.green(color) / 255f,
        Color.blue(color) / 255f};
  }
}
