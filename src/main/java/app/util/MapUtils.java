/*
 * Map helpers for building markers, reading the device location, reverse geocoding a city name and
 * handing navigation to an external map app. The marker builders fill the map SDK's MarkerOptions,
 * and createInfoWindowView inflates the info window from the App context. getDeviceLocation reads
 * a cached fix and stores it through App.setLocation. navigate picks the first installed
 * navigation app in a fixed order and calls the matching navigate method; if none is installed, it
 * opens a browser route page whose region comes from App.getCity().
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lk.mapsdk.base.mapapi.model.CoordType;
import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.options.MarkerOptions;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptorFactory;
import com.lk.mapsdk.search.mapapi.base.PoiInfo;
import com.lk.mapsdk.search.mapapi.reversegeocoder.ReverseGeoCoder;
import com.lk.mapsdk.search.mapapi.reversegeocoder.ReverseGeoCoderOptions;
import com.lk.mapsdk.util.mapapi.CoordinateConverter;
import com.braviria.ryc.App;
import com.braviria.ryc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图工具类
 */

public class MapUtils {

    /**
     * 构建地图标注
     */
    public static MarkerOptions buildMarkerOptions(LatLng latLng, String infoString, int zOrder, int iconResId) {
        // A null position yields null rather than a marker, so callers must check before adding
        // it.
        if (latLng == null) {
            return null;
        }
        // infoString is used both as extra data and as the info window text. The window is built
        // now but not shown, the icon is anchored at its bottom, and the marker is draggable.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .extendData(infoString)
                .icon(BitmapDescriptorFactory.fromResource(iconResId))
                .iconGravity("bottom")
                .draggable(true)
                .allowOverlap(false)
                .showInfoWindow(false)
                .infoWindowView(createInfoWindowView(infoString))
                .zOrder(zOrder);
        return markerOptions;
    }

    public static View createInfoWindowView(String text) {
        // Inflated with a null parent, so layout params on the root of layout_map_info_window are
        // not applied.
        View view = LayoutInflater.from(App.getContext()).inflate(R.layout.layout_map_info_window, null);
        TextView tv = view.findViewById(R.id.tv_text);
        tv.setText(text);
        return view;
    }

    public static MarkerOptions buildSimpleMarkerOptions(LatLng latLng) {
        // Unlike buildMarkerOptions, there is no null check, and the marker carries only a fixed
        // location icon, with no data or info window.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location));
        return markerOptions;
    }

    /**
     * 创建地图位置查询标准
     */
    public static Criteria createCriteria() {
        // 创建位置查找的标准
        Criteria criteria = new Criteria();
        // 设置查找的精度
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // 设置是否要求速度
        criteria.setSpeedRequired(false);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(false);
        // 设置是否需要方位信息
        criteria.setBearingRequired(false);
        // 设置是否需要海拔信息
        criteria.setAltitudeRequired(false);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        return criteria;
    }

    public static Location getDeviceLocation(Context context) {
        Location location = null;

        // Returns null only when neither fine nor coarse location is granted; either permission is
        // enough to go on.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // 获取LocationManager对象
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A disabled GPS provider ends the call with a toast and null, before the network fallback
        // below is ever tried.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(context, "请开启GPS导航...", Toast.LENGTH_SHORT).show();
            return null;
        }
        // 指定使用最佳的位置服务提供者(自动选取优质的定位服务)
        String bestProvider = locationManager.getBestProvider(createCriteria(), true);
        // Only a cached fix is read and no updates are requested, so a device with no earlier fix
        // from either provider returns null.
        location = locationManager.getLastKnownLocation(bestProvider);
        if (location == null) {
            // 最佳提供者没有获取到位置，再尝试通过network获取
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location != null) {
            // A found fix is passed to App.setLocation as latitude, then longitude.
            App.setLocation(location.getLatitude(), location.getLongitude());
        }
        return location;
    }

    /**
     * Receives the city name when the reverse geocoder answers.
     */
    public interface OnCityListener {
        void onCity(String cityName);
    }

    public static void reverseGeocodeCity(LatLng latLng, OnCityListener listener) {
        // A one-element array lets the callback lambda write the result. It starts as "" and stays
        // so if no POI yields a name.
        final String[] cityName = {""};
        final ReverseGeoCoderOptions reverseGeoCoderOptions = new ReverseGeoCoderOptions();
        List<String> keywordsList = new ArrayList<>();
        keywordsList.add("美食");
        // Asks for POIs of the given category within radius 300 of latLng, up to 300 of them; they
        // serve only as a source of a city name.
        reverseGeoCoderOptions.setLocation(latLng).setCategories(keywordsList).setRadius(300).setSize(300);
        ReverseGeoCoder reverseGeoCoder = new ReverseGeoCoder();
        reverseGeoCoder.reverseGeoCoderRequest(reverseGeoCoderOptions, result -> {
            List<PoiInfo> poiList = result.getPoiInfoList();
            for (int i = 0; i < poiList.size(); i++) {
                // Takes each POI's city name, or its province name when the city is empty, and the
                // first non-empty value ends the loop. For example, POIs with (city "", province
                // "") and then (city "", province P) give P.
                cityName[0] = poiList.get(i).getCityName().equals("") ? poiList.get(i).getProvinceName() : poiList.get(i).getCityName();
                if (!cityName[0].equals("")) {
                    break;
                }
            }
            // The listener is called once per response even when the name is "", so it must handle
            // an empty name.
            listener.onCity(cityName[0]);
        });
    }

    public static void navigateBaidu(Context context, double endLatitude, double endLongitude, String address) {
        // Returns silently when the app is missing; navigate checks installation before calling.
        if (!ApkUpdater.isPackageInstalled(context, "com.baidu.BaiduMap")) {
            return;
        }

        // GCJ-02转换到BD-09
        LatLng to = new LatLng(endLatitude, endLongitude);
        CoordType toType = CoordType.BD09;
        CoordType fromType = CoordType.GCJ02;
        CoordinateConverter converter = new CoordinateConverter();
        // The caller's coordinates are taken as GCJ-02 and only the converted point goes into the
        // URI; address is not used in this method.
        LatLng end = converter.convert(to, fromType, toType);

        // The navi URI carries the converted latitude first, then the longitude.
        StringBuffer stringBuffer = new StringBuffer()
                .append("baidumap://map/navi?location=")
                .append(end.latitude)
                .append(",")
                .append(end.longitude)
                .append("&type=TIME");
        Intent intent = new Intent();
        intent.setPackage("com.baidu.BaiduMap");
        intent.setData(Uri.parse(stringBuffer.toString()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void navigateAmap(Context context, double endLatitude, double endLongitude, String address) {
        if (!ApkUpdater.isPackageInstalled(context, "com.autonavi.minimap")) {
            return;
        }

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.autonavi.minimap");
        // The start fields are left empty, the destination coordinates go in unconverted, and the
        // address is URI-encoded so that spaces or & cannot break the query.
        intent.setData(Uri.parse("amapuri://route/plan/?sid=&slat=&slon=&sname=&did=&dlat=" + endLatitude + "&dlon=" + endLongitude + "&dname=" + Uri.encode(address) + "&dev=0&t=0"));
        context.startActivity(intent);
    }

    public static void navigateTencent(Context context, double endLatitude, double endLongitude, String address) {
        // Unlike the other two navigate methods, this one does no installation check itself;
        // navigate does that before calling it.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // tocoord takes latitude,longitude unconverted, with the address URI-encoded.
        intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&to=" + Uri.encode(address) + "&tocoord=" + endLatitude + "," + endLongitude));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The start coordinates are used only by the web fallback; each app branch gets just the
     * destination.
     */
    public static void navigate(Context context, double startLatitude, double startLongitude, double endLatitude, double endLongitude, String address) {
        if (ApkUpdater.isPackageInstalled(context, "com.autonavi.minimap")) {
            navigateAmap(context, endLatitude, endLongitude, address);
        } else if (ApkUpdater.isPackageInstalled(context, "com.baidu.BaiduMap")) {
            navigateBaidu(context, endLatitude, endLongitude, address);
        } else if (ApkUpdater.isPackageInstalled(context, "com.tencent.map")) {
            navigateTencent(context, endLatitude, endLongitude, address);
        } else {
            // 未安装以上地图应用，打开网页版导航
            Uri uri = Uri.parse("http://api.map.baidu.com/direction?origin=latlng:"
                    + startLatitude + "," + startLongitude + "|name:我的位置&destination=" + Uri.encode(address)
                    + "&mode=driving&output=html&src=com.example.app&region=" + App.getCity());
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }
}
