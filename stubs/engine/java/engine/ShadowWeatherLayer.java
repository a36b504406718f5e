// Stand-in for the LK map engine's native library, which isn't here: a weather layer's native peer keeps its ids,
// the weather icon path and the box it covers, and draws nothing.
package engine;

import com.lk.mapsdk.map.platform.style.layers.WeatherLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(WeatherLayer.class)
public class ShadowWeatherLayer {
  @RealObject
  protected WeatherLayer realLayer;
  public String iconPath;
  public double[] weatherBox;

  @Implementation
  protected void initialize(String sourceId, String layerId) {
    realLayer.nativePtr = NativeHandles.next();
    realLayer.id = layerId;
    realLayer.sourceId = sourceId;
  }

  @Implementation
  protected void nativeSetWeather(String iconPath, double[] weatherBox) {
    this.iconPath = iconPath;
    this.weatherBox = weatherBox.clone();
  }
}
