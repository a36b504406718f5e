package com.braviria.ryc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.braviria.ryc.fragment.HomeFragment;
import com.lk.mapsdk.search.mapapi.reversegeocoder.ReverseGeoCoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Jobs 7, 8, 11 and 12: the Home station list, the city, a station's details, favourites. */
public class StationTest extends AppTestBase {

    /** Grants location and places the phone (GPS fix and the address the geocoder finds). */
    private void placePhone(double lat, double lng, String city) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        shadowOf(ReverseGeoCoder.getGeocoder()).setFromLocation(Collections.singletonList(address));
    }

    private HomeFragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) return (HomeFragment) f;
        throw new AssertionError("no Home tab");
    }

    /** The names and distances the Home list shows, row by row. */
    private List<String> rows(HomeFragment home) {
        RecyclerView list = home.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.t_name);
            TextView distance = list.getChildAt(i).findViewById(R.id.t_distance);
            out.add(name == null ? "-" : name.getText() + " " + distance.getText());
        }
        return out;
    }

    @Test
    public void homeListsTheLocatedCityNearestFirst() {
        placePhone(30.27, 120.15, "杭州市");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        waitUntil(() -> home.cityDialog.isShowing());
        assertEquals("检测到当前定位城市为杭州市，是否由切换到杭州市？", home.dialogMessage.getText().toString());
        home.cityDialog.findViewById(R.id.confirmButton).performClick();
        waitUntil(() -> home.stationItems.size() == 7);
        assertEquals("杭州市", home.cityText.getText().toString());
        List<String> rows = rows(home);
        assertEquals("西湖文化广场充电站 1.0km", rows.get(0));
        assertEquals("黄龙体育中心充电站 2.0km", rows.get(1));
    }
}
