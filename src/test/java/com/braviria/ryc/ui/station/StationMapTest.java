/*
 * Exercises the station map screen with a fixed city and position: a marker for each station, the
 * sheet a marker opens, list mode, the district filter, collecting a station, scanning from the
 * sheet and web navigation. Markers are told apart by sort key: station markers have positive keys
 * and carry the station name as extend data, while other markers have keys of zero or below. Each
 * test opens the map through openMap, which waits until the stations have loaded.
 */
package com.braviria.ryc.ui.station;

import com.braviria.ryc.AppTestBase;

import static org.junit.Assert.*;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.braviria.ryc.App;
import com.braviria.ryc.LoginActivity;
import com.braviria.ryc.R;
import com.braviria.ryc.ui.ScanCodeActivity;
import com.braviria.ryc.ui.scan.ConfirmChargeActivity;
import com.lk.mapsdk.map.mapapi.annotation.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cn.bertsir.zbar.QrManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.util.ConvertUtil;

/** Browse stations on the map (LK map, server map type 0). */
public class StationMapTest extends AppTestBase {

    /** Opens the map as the Home tab's map icon does, at the phone's position in Hangzhou. */
    private StationMapActivity openMap() {
        App.setCity("杭州市");
        // City and position are set on App before the intent reads them back, so the extras hold
        // 30.27 and 120.15.
        App.setLocation(30.27, 120.15);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationMapActivity.class)
                .putExtra("longitude", App.getLocation().getLongitude())
                .putExtra("latitude", App.getLocation().getLatitude());
        StationMapActivity map = Robolectric.buildActivity(StationMapActivity.class, intent).setup().get();
        waitUntil(() -> !map.stations.isEmpty());
        return map;
    }

    private static List<Marker> stationMarkers(StationMapActivity map) {
        List<Marker> markers = new ArrayList<>();
        // Keeps only markers with a positive sort key, the station markers, in their order on the
        // map.
        for (Marker m : map.lkMap.getMarkers()) if (m.getSortKey() > 0) markers.add(m);
        return markers;
    }

    private static String sheet(StationMapActivity map, int id) {
        // Reads a text field of the station sheet, which holds whichever station was opened last.
        return ((TextView) map.stationInfoView.findViewById(id)).getText().toString();
    }

    @Test
    public void mapShowsEachStationAndATappedMarkersSheet() {
        StationMapActivity map = openMap();
        List<Marker> markers = stationMarkers(map);
        // the seven Hangzhou stations, nearest first
        assertEquals(7, markers.size());
        assertEquals("西湖文化广场充电站", markers.get(0).getExtendData());

        // the nearest station's sheet opens first, with its price range (yuan per kWh)
        assertEquals("0.75~1.45", sheet(map, R.id.t_single_price));

        // The note view is kept so the test can check it is shown for one station and hidden again
        // when a station with no note is opened.
        View note = map.stationInfoView.findViewById(R.id.t_station_annotation);
        for (Marker m : markers) if ("湖滨银泰充电站".equals(m.getExtendData())) map.lkMap.performMarkerClick(m);
        assertTrue(note.isShown());
        assertEquals("夜间22:00后请从东门进入", sheet(map, R.id.t_station_annotation));
        map.lkMap.performMarkerClick(markers.get(1));
        assertTrue(map.stationInfoDialog.isShowing());
        assertFalse(note.isShown());  // a station with no note hides the earlier one
        waitUntil(() -> findText(map.stationInfoView, "地下停车场") != null);
        assertEquals("黄龙体育中心充电站", sheet(map, R.id.t_name));
        // Free fast DC, total fast DC and fast AC counts for this station: 4, 4 and 1.
        assertEquals("4", sheet(map, R.id.t_station_fastdc_free_num));
        assertEquals("4", sheet(map, R.id.t_station_fastdc_num));
        assertEquals("1", sheet(map, R.id.t_station_fastac_num));
        assertEquals("停车费5元/小时", sheet(map, R.id.t_park_fee));
        // the own-position and search-centre markers open no station sheet
        map.stationInfoDialog.dismiss();
        int others = 0;
        // Each marker with a key of zero or below is clicked. There must be at least one, and the
        // dismissed sheet must stay closed.
        for (Marker m : map.lkMap.getMarkers()) if (m.getSortKey() <= 0) { map.lkMap.performMarkerClick(m); others++; }
        assertTrue(others > 0);
        assertFalse(map.stationInfoDialog.isShowing());

        // list mode shows the same stations as rows
        map.findViewById(R.id.t_station_list).performClick();
        assertEquals(View.VISIBLE, map.stationList.getVisibility());
        // List mode hides the map as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, map.lkMapView.getVisibility());
        waitUntil(() -> findText(map.stationList, "西湖文化广场充电站") != null);
    }

    @Test
    public void districtFilterKeepsItsStationsOnly() {
        StationMapActivity map = openMap();
        map.findViewById(R.id.b_distance_filter).performClick();
        map.cityTab.performClick();
        ListView options = map.distancePopup.getContentView().findViewById(R.id.filter_list);
        // The district options load asynchronously, so more than one option is awaited before
        // searching.
        waitUntil(() -> map.cityOptions.size() > 1);
        int westLake = -1;
        for (int i = 0; i < map.cityOptions.size(); i++) if ("西湖区".equals(map.cityOptions.get(i).get("name"))) westLake = i;
        // The West Lake district's index is found by name and passed as both position and id of
        // the click.
        options.performItemClick(null, westLake, westLake);
        // Two stations remain after filtering. Each address must contain the district, and the
        // markers must follow the same order as the stations.
        waitUntil(() -> map.stations.size() == 2);
        assertEquals("西湖区", map.typeText.getText().toString());
        List<Marker> markers = stationMarkers(map);
        assertEquals(2, markers.size());
        for (int i = 0; i < 2; i++) {
            assertTrue(ConvertUtil.toStringSafe(map.stations.get(i).getData().get("address")).contains("西湖区"));
            assertEquals(map.stations.get(i).getData().get("name"), markers.get(i).getExtendData());
        }
    }

    @Test
    public void sheetCollectsScansAndNavigates() {
        loginAs("13800000001", "123456");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        StationMapActivity map = openMap();

        map.lkMap.performMarkerClick(stationMarkers(map).get(1));
        map.stationInfoView.findViewById(R.id.t_station_collection).performClick();
        // The station entry's isCollect value must change to 1 after the click.
        waitUntil(() -> ConvertUtil.toInteger(map.stations.get(1).getData().get("isCollect")) == 1);
        assertEquals("收藏成功", lastToast());

        // the scan button opens the camera; the code it reads opens the confirm screen for that gun
        map.lkMap.performMarkerClick(stationMarkers(map).get(1));
        map.stationInfoView.findViewById(R.id.t_scan).performClick();
        // The code is set before the scan screen is taken, and a one-second idle lets the scanner
        // read it.
        QrManager.setScannedCode("88060101");
        next(map, ScanCodeActivity.class);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> Shadows.shadowOf(map).peekNextStartedActivity() != null);
        ConfirmChargeActivity confirm = next(map, ConfirmChargeActivity.class);
        // The confirm screen must receive the name of the station whose sheet started the scan.
        assertEquals("黄龙体育中心充电站", confirm.getIntent().getStringExtra("parkName"));

        // with no map app installed, navigation opens the web route to the station
        Shadows.shadowOf((LocationManager) map.getSystemService("location")).setProviderEnabled("gps", true);
        map.lkMap.performMarkerClick(stationMarkers(map).get(1));
        map.stationInfoView.findViewById(R.id.t_navigate).performClick();
        Intent web = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("黄龙体育中心充电站", web.getData().getQueryParameter("destination"));
    }

    @Test
    public void collectingNeedsLogin() {
        StationMapActivity map = openMap();
        // No marker is clicked: the sheet already holds the nearest station. Without a login,
        // collecting opens the login page and finishes the map.
        map.stationInfoView.findViewById(R.id.t_station_collection).performClick();
        next(map, LoginActivity.class);
        assertTrue(map.isFinishing());
    }
}
