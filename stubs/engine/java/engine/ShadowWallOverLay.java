// Stand-in for the LK map engine's native library, which isn't here: a wall's native peer keeps its coordinates,
// bases, pattern, texture flow, colours and opacities, and answers them back.
package engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lk.mapsdk.map.platform.overlay.WallOverLay;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallOverLay.class)
public class ShadowWallOverLay extends ShadowOverlay3d {
  public double[] coordinates = new double[0];
  public double[] bases = new double[0];
  public byte[] pattern;
  public int verticalRepeatCount;
  public boolean flowVertical;
  public boolean flowEnabled;
  public float flowRate;
  public boolean flowReversed;
  public String color;
  public float opacity;
  public String baseColor;
  public float baseOpacity;

  @Implementation
  protected void initialize(String overlayId) {
    create(overlayId);
  }

  @Implementation
  protected void nativeAddCoordinate3Ds(double[] points) {
    double[] all = Arrays.copyOf(coordinates, coordinates.length + points.length);
    System.arraycopy(points, 0, all, coordinates.length, points.length);
    coordinates = all;
  }

  @Implementation
  protected void nativeSetBases(double[] bases) {
    this.bases = bases.clone();
  }

  @Implementation
  protected double[] nativeBases() {
    return bases.clone();
  }

  @Implementation
  protected void nativeRemoveCoordinate3Ds() {
    coordinates = new double[0];
  }

  @Implementation
  protected double[] nativeCoordinate3Ds() {
    return coordinates.clone();
  }

  @Implementation
  protected void nativeSetPattern(byte[] image, int imageDataLength) {
    pattern = Arrays.copyOf(image, imageDataLength);
  }

  @Implementation
  protected Bitmap nativePattern() {
    return pattern == null ? null : BitmapFactory.decodeByteArray(pattern, 0, pattern.length);
  }

  @Implementation
  protected void nativeSetVerticalRepeatCount(int repeatCount) {
    verticalRepeatCount = repeatCount;
  }

  @Implementation
  protected int nativeVerticalRepeatCount() {
    return verticalRepeatCount;
  }

  @Implementation
  protected void nativeSetFlowVertical(boolean flowVertical) {
    this.flowVertical = flowVertical;
  }

  @Implementation
  protected boolean nativeFlowVertical() {
    return flowVertical;
  }

  @Implementation
  protected void nativeSetFlowEnabled(boolean flowEnabled) {
    this.flowEnabled = flowEnabled;
  }

  @Implementation
  protected boolean nativeFlowEnabled() {
    return flowEnabled;
  }

  @Implementation
  protected void nativeSetFlowRate(float flowRate) {
    this.flowRate = flowRate;
  }

  @Implementation
  protected float nativeFlowRate() {
    return flowRate;
  }

  @Implementation
  protected void nativeSetFlowReversed(boolean flowReversed) {
    this.flowReversed = flowReversed;
  }

  @Implementation
  protected boolean nativeFlowReversed() {
    return flowReversed;
  }

  @Implementation
  protected void nativeSetColor(String color) {
    this.color = color;
  }

  @Implementation
  protected String nativeColor() {
    return color;
  }

  @Implementation
  protected void nativeSetOpacity(float opacity) {
    this.opacity = opacity;
  }

  @Implementation
  protected float nativeOpacity() {
    return opacity;
  }

  @Implementation
  protected void nativeSetBaseColor(String baseColor) {
    this.baseColor = baseColor;
  }

  @Implementation
  protected String nativeBaseColor() {
    return baseColor;
  }

  @Implementation
  protected void nativeSetBaseOpacity(float baseOpacity) {
    this.baseOpacity = baseOpacity;
  }

  @Implementation
  protected float nativeBaseOpacity() {
    return baseOpacity;
  }
}
