/*
 * Manages circle annotations drawn on one CircleLayer. Circles are built from CircleOptions, a
 * GeoJSON string or a FeatureCollection, kept in the inherited overlays map, and pushed to the map
 * by updateSource after each change. Each circle stores its styling as feature properties under
 * the PROPERTY_ keys. enableDataDrivenProperties binds the layer's paint to those per-feature
 * values, so each circle can look different. The string and collection paths turn features into
 * CircleOptions and then pass through the single-options create, so validation and property
 * encoding live in one place.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.Circle;
import com.lk.mapsdk.map.mapapi.annotation.options.CircleOptions;
import com.lk.mapsdk.map.platform.geojson.Feature;
import com.lk.mapsdk.map.platform.geojson.FeatureCollection;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.expressions.Expression;
import com.lk.mapsdk.map.platform.style.layers.CircleLayer;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.PropertyValue;
import com.lk.mapsdk.map.platform.utils.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆层管理
 */
public class CircleManager extends AnnotationManager {

  /**
   * 圆形半径的属性字段
   */
  public static final String PROPERTY_CIRCLE_RADIUS = "circle-radius";
  /**
   * 圆形背景颜色属性字段
   */
  public static final String PROPERTY_CIRCLE_COLOR = "circle-color";
  /**
   * 圆形背景模糊度属性字段
   */
  public static final String PROPERTY_CIRCLE_BLUR = "circle-blur";
  /**
   * 圆形背景透明度属性字段
   */
  public static final String PROPERTY_CIRCLE_OPACITY = "circle-opacity";
  /**
   * 圆形描边宽度的属性字段
   */
  public static final String PROPERTY_CIRCLE_STROKE_WIDTH = "circle-stroke-width";
  /**
   * 圆形描边颜色属性字段
   */
  public static final String PROPERTY_CIRCLE_STROKE_COLOR = "circle-stroke-color";
  /**
   * 圆形描边透明度属性字段
   */
  public static final String PROPERTY_CIRCLE_STROKE_OPACITY = "circle-stroke-opacity";
  /**
   * 是否支持拖拽字段
   */
  public static final String PROPERTY_IS_DRAGGABLE = "is-draggable";

  /**
   * 使用给定的地图和样式创建一个管理器 圆管理器
   *
   * @param map   地图
   * @param style 地图样式
   */
  @UiThread
  public CircleManager(@NonNull NativeMap map, @NonNull Style style) {
    // Each manager gets its own CircleElementProvider instance, which supplies the layer and
    // source it draws into; the other two base-class arguments are passed as null.
    super(map, style, new CircleElementProvider(), null, null);
  }

  /**
   * 开启当前管理类所有数据驱动渲染属性类型
   *
   * @param jsonObject 覆盖物的属性数据
   */
  @Override
  public void enableDataDrivenProperties(JsonObject jsonObject) {
    // A null or empty object enables nothing. For each key below, Gson's get returns null for a
    // missing key, and null is not a JsonNull, so a missing key is enabled too; only a key
    // explicitly set to JSON null is skipped. Every key must already have a flag in
    // dataDrivenFlags, as disableDataDrivenProperties seeds them, or equals is called on null and
    // throws.
    if (jsonObject == null || jsonObject.size() == 0) {
      return;
    }
    // Circle radius
    if (!(jsonObject.get(PROPERTY_CIRCLE_RADIUS) instanceof JsonNull) && dataDrivenFlags.get(PROPERTY_CIRCLE_RADIUS).equals(Boolean.FALSE)) {
      // The flag is set before binding, so repeated calls bind circle-radius only once until
      // disableDataDrivenProperties resets it.
      dataDrivenFlags.put(PROPERTY_CIRCLE_RADIUS, Boolean.TRUE);
      // Expression.get makes the layer read each circle's own circle-radius property, so a circle
      // created with radius 12 renders at 12 while another created with 30 renders at 30.
      layer.setProperties(PropertyFactory.circleRadius(Expression.get(PROPERTY_CIRCLE_RADIUS)));
    }

    // Circle color
    if (!(jsonObject.get(PROPERTY_CIRCLE_COLOR) instanceof JsonNull) && dataDrivenFlags.get(PROPERTY_CIRCLE_COLOR).equals(Boolean.FALSE)) {
      dataDrivenFlags.put(PROPERTY_CIRCLE_COLOR, Boolean.TRUE);
      // create stores colors as rgba strings, so this expression passes that string straight to
      // the paint property.
      layer.setProperties(PropertyFactory.circleColor(Expression.get(PROPERTY_CIRCLE_COLOR)));
    }
    // Circle blur
    if (!(jsonObject.get(PROPERTY_CIRCLE_BLUR) instanceof JsonNull) && dataDrivenFlags.get(PROPERTY_CIRCLE_BLUR).equals(Boolean.FALSE)) {
      dataDrivenFlags.put(PROPERTY_CIRCLE_BLUR, Boolean.TRUE);
      layer.setProperties(PropertyFactory.circleBlur(Expression.get(PROPERTY_CIRCLE_BLUR)));
    }

    // Circle opacity
    if (!(jsonObject.get(PROPERTY_CIRCLE_OPACITY) instanceof JsonNull) && dataDrivenFlags.get(PROPERTY_CIRCLE_OPACITY).equals(Boolean.FALSE)) {
      dataDrivenFlags.put(PROPERTY_CIRCLE_OPACITY, Boolean.TRUE);
      layer.setProperties(PropertyFactory.circleOpacity(Expression.get(PROPERTY_CIRCLE_OPACITY)));
    }

    // Circle stroke-width
    if (!(jsonObject.get(PROPERTY_CIRCLE_STROKE_WIDTH) instanceof JsonNull) && dataDrivenFlags.get(PROPERTY_CIRCLE_STROKE_WIDTH).equals(Boolean.FALSE)) {
      dataDrivenFlags.put(PROPERTY_CIRCLE_STROKE_WIDTH, Boolean.TRUE);
      layer.setProperties(PropertyFactory.circleStrokeWidth(Expression.get(PROPERTY_CIRCLE_STROKE_WIDTH)));
    }

    // Circle stroke-color
    if (!(jsonObject.get(PROPERTY_CIRCLE_STROKE_COLOR) instanceof JsonNull) && dataDrivenFlags.get(PROPERTY_CIRCLE_STROKE_COLOR).equals(Boolean.FALSE)) {
      dataDrivenFlags.put(PROPERTY_CIRCLE_STROKE_COLOR, Boolean.TRUE);
      layer.setProperties(PropertyFactory.circleStrokeColor(Expression.get(PROPERTY_CIRCLE_STROKE_COLOR)));
    }

    // Circle stroke-opacity
    if (!(jsonObject.get(PROPERTY_CIRCLE_STROKE_OPACITY) instanceof JsonNull) && dataDrivenFlags.get(PROPERTY_CIRCLE_STROKE_OPACITY).equals(Boolean.FALSE)) {
      dataDrivenFlags.put(PROPERTY_CIRCLE_STROKE_OPACITY, Boolean.TRUE);
      layer.setProperties(PropertyFactory.circleStrokeOpacity(Expression.get(PROPERTY_CIRCLE_STROKE_OPACITY)));
    }
  }

  /**
   * 根据字符串数据批量创建覆盖物
   *
   * @param json 字符串 geojson数据
   * @return 创建的圆列表
   */

  @UiThread
  public List<Circle> create(@NonNull String json) {
    // Parses the text with FeatureCollection.fromJson and hands the result to the collection
    // overload, so the same per-feature rules apply.
    return create(FeatureCollection.fromJson(json));
  }

  /**
   * 删除覆盖物
   *
   * @param baseElement 屏幕要素
   */
  @Override
  public void delete(Overlay baseElement) {

    // Anything that is not a Circle, including null, is ignored without logging.
    if (baseElement == null || !(baseElement instanceof Circle)) {
      return;
    }

    if (!overlays.containsKey(((Circle) baseElement).getId())) {
      // 元素并非由当前的管理类创建
      return;
    }

    // The source is rebuilt only after an actual removal; a circle this manager does not hold
    // leaves the source untouched.
    overlays.remove(((Circle) baseElement).getId());
    updateSource();
  }


  /**
   * Resets every flag, including is-draggable, to FALSE but leaves the layer's current paint
   * bindings in place; the next enableDataDrivenProperties call binds them again.
   */
  @Override
  public void disableDataDrivenProperties() {
    // Fill circle radius
    dataDrivenFlags.put(PROPERTY_CIRCLE_RADIUS, Boolean.FALSE);
    // Fill circle color
    dataDrivenFlags.put(PROPERTY_CIRCLE_COLOR, Boolean.FALSE);
    // Fill circle blur
    dataDrivenFlags.put(PROPERTY_CIRCLE_BLUR, Boolean.FALSE);
    // Fill circle opacity
    dataDrivenFlags.put(PROPERTY_CIRCLE_OPACITY, Boolean.FALSE);
    // Fill circle stroke-width
    dataDrivenFlags.put(PROPERTY_CIRCLE_STROKE_WIDTH, Boolean.FALSE);
    // Fill circle stroke-color
    dataDrivenFlags.put(PROPERTY_CIRCLE_STROKE_COLOR, Boolean.FALSE);
    // Fill circle stroke-opacity
    dataDrivenFlags.put(PROPERTY_CIRCLE_STROKE_OPACITY, Boolean.FALSE);
    // 是否支持拖拽
    dataDrivenFlags.put(PROPERTY_IS_DRAGGABLE, Boolean.FALSE);
  }

  /**
   * 绑定与当前管理类的对象
   *
   * @return 字段名
   */
  @Override
  public String getIdPropertyName() {
    return "id";
  }

  /**
   * Empty, so destroying this manager releases nothing of its own.
   */
  @Override
  public void onDestroy() {

  }


  /**
   * 按照配置参数创建圆圈
   * @return 圆形覆盖物对象
   */
  @Override
  public <T extends Overlay> T create(Options options) {
    // prepare runs before validation, so it runs even when the options are rejected and null is
    // returned.
    super.prepare();
    // 判断是否有参数，没有参数直接返回null，满足参数直接构造，构造后放入overlays
    // 构建geoJson
    // 更新resource数据
    // 返回构造的圆圈对象。
    if (options == null || !(options instanceof CircleOptions)) {
      LKMapSDKLog.e("CircleManager", "CircleOptions is null or invalid type, please check");
      return null;
    }

    CircleOptions circleOptions = (CircleOptions) options;
    // Only an exact 0f radius is rejected; negative or tiny radii pass through unchanged.
    if (circleOptions.getCenter() == null || 0f == circleOptions.getRadius()) {
      LKMapSDKLog.e("CircleManager", "Circle center or radius is null, please check");
      return null;
    }

    Circle circle = null;
    if (circleOptions != null) {
      // Every style value is copied into the feature's properties so data-driven paint can read
      // it. Colors are written as rgba strings, the same form create(FeatureCollection) parses
      // back with rgbaToColor.
      JsonObject jsonObject = new JsonObject();
      jsonObject.addProperty(PROPERTY_CIRCLE_RADIUS, circleOptions.getRadius());
      jsonObject.addProperty(PROPERTY_CIRCLE_COLOR, ColorUtils.colorToRgbaString(circleOptions.getFillColor()));
      jsonObject.addProperty(PROPERTY_CIRCLE_BLUR, circleOptions.getBlur());
      jsonObject.addProperty(PROPERTY_CIRCLE_OPACITY, circleOptions.getFillOpacity());
      jsonObject.addProperty(PROPERTY_CIRCLE_STROKE_WIDTH, circleOptions.getStrokeWidth());
      jsonObject.addProperty(PROPERTY_CIRCLE_STROKE_COLOR, ColorUtils.colorToRgbaString(circleOptions.getStrokeColor()));
      jsonObject.addProperty(PROPERTY_CIRCLE_STROKE_OPACITY, circleOptions.getStrokeOpacity());
      jsonObject.addProperty(PROPERTY_IS_DRAGGABLE, circleOptions.isDraggable());
      circle = new Circle(jsonObject, circleOptions.getGeometry());
      circle.setDraggable(circleOptions.isDraggable());
    }
    // The circle is stored under getFeatureId, then updateSource republishes all stored circles so
    // the new one appears. Because the cast to T is unchecked, a caller asking for a type other
    // than Circle gets a ClassCastException at its own assignment.
    overlays.put(circle.getFeatureId(), circle);
    super.updateSource();
    return (T) circle;
  }

  /**
   * 更新圆形，以覆盖同一ID的原有圆形。
   * @param options 圆形覆盖物对象
   */
  @Override
  public void update(Overlay options) {
    if (options == null || !(options instanceof Circle)) {
      LKMapSDKLog.e("CircleManager", "The circle instance is null or wrong type");
      return;
    }

    // Only a circle whose getId is already a key can be replaced; an unknown circle is logged and
    // ignored, so update never adds circles.
    if (!overlays.containsKey(((Circle) options).getId())) {
      LKMapSDKLog.e("CircleManager", "The circle not create already, please create first");
      return;
    }

    // The passed instance itself becomes the stored entry, and updateSource then redraws from it.
    overlays.put(((Circle) options).getId(), options);

    super.updateSource();

    return;
  }

  /**
   * 更新筛选参数
   * 只有符合筛选参数的的圆形可见。
   *
   * @param expression 筛选表达式
   */
  @Override
  public void setFilter(@NonNull Expression expression) {
    // The expression is kept in filter and also applied to the layer at once; getFilter reads it
    // back from the layer, not from this field.
    this.filter = expression;
    ((CircleLayer) layer).setFilter(expression);
  }

  /**
   * 获取筛选参数
   *
   * @return 筛选表达式
   */
  @Nullable
  public Expression getFilter() {
    return ((CircleLayer) layer).getFilter();
  }

  /**
   * 设置圆形渲染时Align类型
   *
   * @param circlePitchAlignment 圆形Align类型
   */
  public void setCirclePitchAlignment(String circlePitchAlignment) {
    // The value is remembered in propertyValues under its style property name and also set on the
    // layer now; the pitch-scale, translate and translate-anchor setters follow the same pattern.
    PropertyValue<String> circlePitchAlignmentVal = PropertyFactory.circlePitchAlignment(circlePitchAlignment);
    propertyValues.put("circle-pitch-alignment", circlePitchAlignmentVal);
    layer.setProperties(circlePitchAlignmentVal);

  }

  /**
   * 获取圆形渲染时Align类型
   *
   * @return 圆形渲染时Align类型
   */
  public String getCirclePitchAlignment() {
    // Reads the live value from the layer, so it reflects whatever was last applied there.
    return ((CircleLayer) layer).getCirclePitchAlignment().value;
  }

  /**
   * 设置圆形PitchScale类型
   *
   * @param circlePitchScale 圆形PitchScale类型
   */
  public void setCirclePitchScale(String circlePitchScale) {
    PropertyValue<String> circlePitchScaleVal = PropertyFactory.circlePitchScale(circlePitchScale);
    propertyValues.put("circle-pitch-scale", circlePitchScaleVal);
    layer.setProperties(circlePitchScaleVal);
  }

  /**
   * 获取设置圆形PitchScale类型
   *
   * @return 圆形PitchScale类型
   */
  public String getCirclePitchScale() {
    return ((CircleLayer) layer).getCirclePitchScale().value;
  }

  /**
   * 设置圆形移动偏移量
   * <p>
   * 移动偏移量以圆形中心为原点，分别为东西，南北两个坐标轴的像素。
   *
   * @param x 东西、南北坐标轴像素
   */
  public void setCircleTranslate(Float[] x) {
    PropertyValue circleTranslateVal = PropertyFactory.circleTranslate(x);
    propertyValues.put("circle-translate", circleTranslateVal);
    layer.setProperties(circleTranslateVal);
  }

  /**
   * 获取圆形的移动偏移量
   *
   * @return 圆形的移动偏移量
   */
  public Float[] getCircleTranslate() {
    return ((CircleLayer) layer).getCircleTranslate().value;
  }


  /**
   * 设置圆形偏移锚点
   *
   * @param translateAnchor 圆形偏移锚点
   */
  public void setCircleTranslateAnchor(String translateAnchor) {
    PropertyValue<String> circleTranslateAnchorVal = PropertyFactory.circleTranslateAnchor(translateAnchor);
    propertyValues.put("circle-translate-anchor", circleTranslateAnchorVal);
    layer.setProperties(circleTranslateAnchorVal);
  }

  /**
   * 获取设置圆形偏移锚点
   *
   * @return 圆形偏移锚点
   */
  public String getCircleTranslateAnchor() {
    return ((CircleLayer) layer).getCircleTranslateAnchor().value;
  }


  /**
   * 按照配置参数批量创建圆圈
   * @param opt 配置参数列表
   * @param <T> 覆盖物类型
   * @return 创建成功的圆形列表
   */
  @Override
  public <T extends Overlay> List<T> create(List<? extends Options> opt) {

    // prepare is called here and again inside each single create.
    super.prepare();

    // A null or empty list returns null, not an empty list.
    if (opt == null || opt.isEmpty()) {
      return null;
    }

    List<T> recodes = new ArrayList<>();
    for (Options optItem : opt) {
      // Each item goes through the single create, which calls updateSource itself, so n accepted
      // items cause n source updates. Rejected items come back null and are dropped, so the result
      // can be shorter than opt.
      Circle circle = (Circle) create(optItem);
      if (circle != null) {
        recodes.add((T) circle);
      }
    }
    return recodes;
  }

  /**
   * 删除覆盖物
   *
   * @param baseElements 屏幕要素列表
   */
  @Override
  public void delete(List<? extends Overlay> baseElements) {
    // Null or empty input returns before touching the source.
    if (baseElements == null || baseElements.isEmpty()) {
      return;
    }
    for (Overlay ele : baseElements) {
      if (ele == null || !(ele instanceof Circle)) {
        // 类型不匹配
        continue;
      }

      if (!overlays.containsKey(((Circle) ele).getId())) {
        // 元素并非由当前的管理类创建
        continue;
      }

      overlays.remove(((Circle) ele).getId());
    }

    // One source update covers the whole batch, and it runs even if no element matched.
    super.updateSource();
  }

  /**
   * 更新圆
   *
   * @param overlays 要更新的圆列表
   */
  @Override
  public void update(List<? extends Overlay> overlays) {
    if (overlays == null || overlays.isEmpty()) {
      return;
    }

    for (Overlay options : overlays) {
      if (options == null || !(options instanceof Circle)) {
        LKMapSDKLog.e("CircleManager", "The circle instance is null or wrong type");
        continue;
      }

      // this.overlays is the manager's map; the parameter named overlays shadows it inside this
      // method.
      if (!this.overlays.containsKey(((Circle) options).getId())) {
        LKMapSDKLog.e("CircleManager", "The circle not create already, please create first");
        continue;
      }

      this.overlays.put(((Circle) options).getId(), options);

    }

    // A single updateSource publishes all replacements made in the loop.
    super.updateSource();

    return;
  }

  /**
   * 根据合集创建圆形
   *
   * @param fc 圆形合集，不允许为空。
   * @return 批量创建的结果
   */
  @UiThread
  public List<Circle> create(@NonNull FeatureCollection fc) {
    // prepare runs before the feature checks; a collection with null or no features returns null.
    super.prepare();
    List<Feature> features = fc.features();
    if (features == null || features.isEmpty()) {
      return null;
    }
    List<CircleOptions> circles = new ArrayList<>();
    for (Feature feature : features) {
      if (feature == null) {
        continue;
      }
      if (feature.geometry() == null) {
        // One feature without geometry aborts the whole collection with a RuntimeException; no
        // circle from it is created, because creation happens only after the loop.
        throw new RuntimeException("geometry field is required");
      }
      CircleOptions circle = null;

      // Only Point geometries become circles; any other geometry leaves circle null and the
      // feature is dropped.
      if (feature.geometry() instanceof Point) {
        circle = new CircleOptions();
        circle.geometry((Point) feature.geometry());

        // Each property is copied only when present, so absent ones keep the CircleOptions
        // defaults. For example, a Point with circle-radius 8 yields radius 8 with default colors,
        // while one without circle-radius keeps the default radius, which create(Options) rejects
        // if it is 0f.
        if (feature.hasProperty(CircleManager.PROPERTY_CIRCLE_RADIUS)) {
          circle.radius(feature.getProperty(CircleManager.PROPERTY_CIRCLE_RADIUS).getAsFloat());
        }

        if (feature.hasProperty(CircleManager.PROPERTY_CIRCLE_COLOR)) {
          // The color string is turned into an int color here and back into an rgba string by
          // create(Options).
          circle.fillColor(ColorUtils.rgbaToColor(feature.getProperty(CircleManager.PROPERTY_CIRCLE_COLOR).getAsString()));
        }

        if (feature.hasProperty(CircleManager.PROPERTY_CIRCLE_BLUR)) {
          circle.blur(feature.getProperty(CircleManager.PROPERTY_CIRCLE_BLUR).getAsFloat());
        }

        if (feature.hasProperty(CircleManager.PROPERTY_CIRCLE_OPACITY)) {
          circle.fillOpacity(feature.getProperty(CircleManager.PROPERTY_CIRCLE_OPACITY).getAsFloat());
        }

        if (feature.hasProperty(CircleManager.PROPERTY_CIRCLE_STROKE_WIDTH)) {
          circle.strokeWidth(feature.getProperty(CircleManager.PROPERTY_CIRCLE_STROKE_WIDTH).getAsFloat());
        }

        if (feature.hasProperty(CircleManager.PROPERTY_CIRCLE_STROKE_COLOR)) {
          circle.strokeColor(ColorUtils.rgbaToColor(feature.getProperty(CircleManager.PROPERTY_CIRCLE_STROKE_COLOR).getAsString()));
        }

        if (feature.hasProperty(CircleManager.PROPERTY_CIRCLE_STROKE_OPACITY)) {
          circle.strokeOpacity(feature.getProperty(CircleManager.PROPERTY_CIRCLE_STROKE_OPACITY).getAsFloat());
        }

        if (feature.hasProperty(CircleManager.PROPERTY_IS_DRAGGABLE)) {
          circle.draggable(feature.getProperty(CircleManager.PROPERTY_IS_DRAGGABLE).getAsBoolean());
        }
      }
      if (circle != null) {
        circles.add(circle);
      }
    }
    // Creation goes through the list overload, which returns only the circles that passed
    // validation.
    return create(circles);
  }
}
