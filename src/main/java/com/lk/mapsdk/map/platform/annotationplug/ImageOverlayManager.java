/*
 * Places remote images on the map as raster layers. Each overlay gets its own ImageSource
 * stretched over a latitude/longitude box and a RasterLayer that draws it, both added to the style
 * captured at construction. The generated layer id is also the overlay's id and its key in
 * overlays, which is how removal finds the layer and, through it, the source. onDestroy walks the
 * stored overlays and removes their style objects.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import android.text.TextUtils;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.base.mapapi.model.LatLngBounds;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.map.mapapi.annotation.ImageOverlay;
import com.lk.mapsdk.map.mapapi.annotation.options.ImageOverlayOptions;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.geometry.LatLngQuad;
import com.lk.mapsdk.map.platform.maps.Style;
import com.lk.mapsdk.map.platform.style.layers.PropertyFactory;
import com.lk.mapsdk.map.platform.style.layers.RasterLayer;
import com.lk.mapsdk.map.platform.style.sources.ImageSource;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片覆盖物管理
 */
public class ImageOverlayManager {

  public Style style;

  public Map<String, ImageOverlay> overlays = new HashMap<>();

  public ImageOverlayManager(LKMap mapWrapper) {
    // The style reference is taken once here and used by every later add and remove.
    this.style = mapWrapper.getCurrentMapStyle();
  }

  /**
   * 添加图片
   *
   * @param options 图片参数
   * @return 图片对象
   */
  public ImageOverlay createImageOverlay(ImageOverlayOptions options) {
    // 参数响应失败直接返回空
    if (options == null) {
      return null;
    }

    // 在线地址对应的图片为空，直接返回，无从下载
    if (TextUtils.isEmpty(options.getOnlineDataUrl())) {
      return null;
    }

    // The defaults cover the whole world, longitude -180 to 180 and latitude -90 to 90, and stay
    // in use when the options carry no bounds.
    float[] ltlg = new float[4];
    float LEFT_TOP_LONGITUDE = -180f;
    int left_top_longitude = 0;
    ltlg[left_top_longitude] = LEFT_TOP_LONGITUDE;

    float LEFT_TOP_LATITUDE = -90f;
    int left_top_latitude = 1;
    ltlg[left_top_latitude] = LEFT_TOP_LATITUDE;

    float RIGHT_BOTTOM_LONGITUDE = 180f;
    int right_bottom_longitude = 2;
    ltlg[right_bottom_longitude] = RIGHT_BOTTOM_LONGITUDE;

    float RIGHT_BOTTOM_LATITUDE = 90f;
    int right_bottom_latitude = 3;
    ltlg[right_bottom_latitude] = RIGHT_BOTTOM_LATITUDE;

    // 1,设置图片位置信息
    LatLngBounds latLngBounds = options.getLatLngBounds();

    // Slots 0 and 1 take the southwest longitude and latitude, slots 2 and 3 the northeast ones,
    // each narrowed from double to float.
    if (latLngBounds != null) {
      ltlg[left_top_longitude] = (float) latLngBounds.getSouthwestLatLng().getLongitude();

      ltlg[left_top_latitude] = (float) latLngBounds.getSouthwestLatLng().getLatitude();

      ltlg[right_bottom_longitude] = (float) latLngBounds.getNortheastLatLng().getLongitude();

      ltlg[right_bottom_latitude] = (float) latLngBounds.getNortheastLatLng().getLatitude();

    }
    String sourceId = MapIdCreator.createId("image-source");

    // The corners pair the northeast latitude with the southwest longitude, then with the
    // northeast longitude, then the southwest latitude with the northeast and the southwest
    // longitudes; with the default bounds they are (90, -180), (90, 180), (-90, 180), (-90, -180).
    // URI.create throws IllegalArgumentException for a malformed URL before anything is added to
    // the style.
    ImageSource imageSource = new ImageSource(sourceId, new LatLngQuad(
        new LatLng(ltlg[right_bottom_latitude],
            ltlg[left_top_longitude]),
        new LatLng(ltlg[right_bottom_latitude],
            ltlg[right_bottom_longitude]),
        new LatLng(ltlg[left_top_latitude],
            ltlg[right_bottom_longitude]),
        new LatLng(ltlg[left_top_latitude],
            ltlg[left_top_longitude])),

        URI.create(options.getOnlineDataUrl()));

    // The source is added before the layer that refers to it by sourceId.
    style.addSource(imageSource);

    String layerId = MapIdCreator.createId("image-layer");
    RasterLayer imageLayer = new RasterLayer(layerId, sourceId);
    // Opacity and the zoom range are copied straight from the options, with no range checks here.
    imageLayer.setProperties(PropertyFactory.rasterOpacity(options.getOpacity()));
    imageLayer.setMinZoom(options.getMinDisPlayLevel());
    imageLayer.setMaxZoom(options.getMaxDisplayLevel());

    style.addLayer(imageLayer);

    ImageOverlay imageOverlay = new ImageOverlay();


    imageOverlay.setMaxDisplayLevel(options.getMaxDisplayLevel());
    imageOverlay.setMinDisPlayLevel(options.getMinDisPlayLevel());
    imageOverlay.setOnlineDataUrl(options.getOnlineDataUrl());
    imageOverlay.setLatLngBounds(options.getLatLngBounds());
    imageOverlay.setOpacity(options.getOpacity());

    // The generated layer id is the handle removeImageOverlay later uses to find this overlay's
    // layer.
    imageOverlay.setImageOverlayId(layerId);

    // 保存起来
    overlays.put(layerId, imageOverlay);
    return imageOverlay;
  }

  /**
   * 移除图片
   *
   * @param imageOverlay 图片
   */
  public void removeImageOverlay(ImageOverlay imageOverlay) {
    // 参数为空直接返回
    if (imageOverlay == null) {
      return;
    }

    // Only overlays created by this manager, found by id in overlays, can be removed.
    if (!overlays.containsKey(imageOverlay.getImageOverlayId())) {

      LKMapSDKLog.dforce("ImageOverlayManager", "The tile overlay not create can not delete, please create first");

      return;
    }
    // 移除图片覆盖物

    RasterLayer spriteLayer = (RasterLayer) style.getLayerAs(imageOverlay.getImageOverlayId());

    // If the layer is already gone from the style, nothing more is removed.
    if (spriteLayer == null) {
      return;
    }
    String sourceId = spriteLayer.getSourceId();

    // The source id is read from the layer itself, so the matching ImageSource goes with it. The
    // overlays entry is left in place here; onDestroy removes it after calling this method.
    style.removeSource(sourceId);

    style.removeLayer(spriteLayer);
  }

  /**
   * 结束，及时释放本地资源、缓存
   */
  public void onDestroy() {
    if (overlays == null || overlays.isEmpty()) {
      return;
    }

    // 遍历键的副本，循环内会从 overlays 中移除元素
    for (String itemKey : new ArrayList<>(overlays.keySet())) {
      if (overlays.get(itemKey) != null) {
        removeImageOverlay(overlays.get(itemKey));
        overlays.remove(itemKey);
      }
    }

    overlays.clear();
  }
}
