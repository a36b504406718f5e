// Stand-in for the LK map engine/renderer, which can't run here: the SDK's search server can't be had. This ReverseGeoCoder hands the point to android.location.Geocoder (one shared instance, getGeocoder(): under Robolectric its shadow takes the addresses a run supplies) and calls back before it returns.
package com.lk.mapsdk.search.mapapi.reversegeocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.search.mapapi.base.PoiInfo;

import java.util.List;

public class ReverseGeoCoder {

  public static Geocoder geocoder;

  public static synchronized Geocoder getGeocoder() {
    if (geocoder == null) {
      try {
        Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        geocoder = new Geocoder(context);
      } catch (Exception e) {
        LKMapSDKLog.e("ReverseGeoCoder", "no application context: " + e);
      }
    }
    return geocoder;
  }

  /**
   * Looks the location up and calls the listener on this thread; a failed or empty lookup gives an empty list.
   */
  @SuppressWarnings("deprecation")
  public void reverseGeoCoderRequest(ReverseGeoCoderOptions options, OnReverseGeoCoderResultListener listener) {
    ReverseGeoCoderResult result = new ReverseGeoCoderResult();
    Geocoder coder = getGeocoder();
    if (options != null && options.location != null && coder != null) {
      try {
        List<Address> addresses = coder.getFromLocation(options.location.latitude, options.location.longitude, Math.max(1, options.size));
        if (addresses != null) {
          for (Address address : addresses) {
            PoiInfo poi = new PoiInfo();
            poi.cityName = text(address.getLocality());
            poi.provinceName = text(address.getAdminArea());
            result.poiInfoList.add(poi);
          }
        }
      } catch (Exception e) {
        LKMapSDKLog.dforce("ReverseGeoCoder", "reverse geocoding failed", e);
      }
    }
    if (listener != null) {
      listener.onGetReverseGeoCoderResult(result);
    }
  }

  public static String text(String value) {
    return value == null ? "" : value;
  }
}
