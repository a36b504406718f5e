/*
 * Checks the Home tab's station list, the city switch, a station's details and tariff pages, and
 * favourites, all against the test's server. Helpers set up the phone before MainActivity opens:
 * placePhone fakes a GPS fix and the reverse geocoder's answer, and glideToServer sends Glide's
 * image fetches to the server. The tests then read HomeFragment's and the other activities' fields
 * directly. They lay out RecyclerViews with rows, which turns each laid-out row into one string of
 * its texts. The AMap test changes the static App.mapType and sets it back to 0 in a finally
 * block.
 */
package com.braviria.ryc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.braviria.ryc.fragment.HomeFragment;
import com.braviria.ryc.fragment.station.StationDetails1Fragment;
import com.braviria.ryc.fragment.station.chargecostdetail.ChargeCostFragment;
import com.braviria.ryc.ui.WebViewActivity;
import com.braviria.ryc.ui.active.teghin.RedEnvelopeRainActivity;
import com.braviria.ryc.ui.home.CitySelectActivity;
import com.braviria.ryc.ui.me.MyCollectionActivity;
import com.braviria.ryc.ui.station.StationDetailsActivity;
import com.braviria.ryc.ui.station.StationDetailsPriceNewRuleActivity;
import com.lk.mapsdk.search.mapapi.reversegeocoder.ReverseGeoCoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The Home station list, the city, a station's details, favourites. */
public class StationTest extends AppTestBase {

    /** Grants location and places the phone (GPS fix and the address the geocoder finds). */
    private void placePhone(double lat, double lng, String city) {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted, so the app may read the fix set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix is stamped with the current time so it reads as a recent position.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLocality(city);
        // The shadow geocoder returns this one address for any lookup, so the located city is the
        // name passed in, e.g. 杭州市 for 30.27, 120.15.
        shadowOf(ReverseGeoCoder.getGeocoder()).setFromLocation(Collections.singletonList(address));
    }

    /** Glide's fetches go to the test's server (path kept) and nowhere else, as the app's requests do. */
    private void glideToServer() {
        // Tearing Glide down first makes the next Glide.get build a fresh instance, whose registry
        // then takes the replaced loader.
        Glide.tearDown();
        // Replaces the loaders that turn a String model into an InputStream, which is how Glide
        // loads an image URL given as a string.
        Glide.get(RuntimeEnvironment.getApplication()).getRegistry().replace(String.class, InputStream.class, new ModelLoaderFactory<String, InputStream>() {
            @Override
            public ModelLoader<String, InputStream> build(MultiModelLoaderFactory factory) {
                return new ModelLoader<String, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(String model, int width, int height, Options options) {
                        // The cache key is the model as given, while the fetch goes to
                        // server.url() with the model's encoded path appended, using a 2500 ms
                        // timeout. The model's host and query are dropped, so a model with path
                        // /img/a.png is fetched from the server at /img/a.png.
                        return new LoadData<>(new ObjectKey(model), new HttpUrlFetcher(new GlideUrl(server.url() + Uri.parse(model).getEncodedPath()), 2500));
                    }

                    @Override
                    public boolean handles(String model) {
                        // Only models starting with "http" are taken here; other strings go to
                        // Glide's remaining loaders.
                        return model.startsWith("http");
                    }
                };
            }

            // Nothing to release, since the loader keeps no state.
            @Override
            public void teardown() {
            }
        });
    }

    /**
     * Finds Home among MainActivity's fragments by type. If none is attached, it throws an
     * AssertionError that fails the test.
     */
    private HomeFragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof HomeFragment) return (HomeFragment) f;
        throw new AssertionError("no Home tab");
    }

    /** What a list shows, row by row: the texts of the given views, joined by spaces. */
    private static List<String> rows(RecyclerView list, int... ids) {
        // Measuring at 480 by 4000 px and laying out makes the RecyclerView create and bind child
        // views for the rows that fit. Rows below 4000 px are not counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                TextView view = list.getChildAt(i).findViewById(id);
                // An id missing from a row is skipped, and texts are joined by single spaces. So
                // t_name plus t_distance gives "西湖文化广场充电站 1.0km", and a row with none of the ids
                // gives "".
                if (view != null) row.append(row.length() == 0 ? "" : " ").append(view.getText());
            }
            out.add(row.toString());
        }
        return out;
    }

    private static void tapRow(RecyclerView list, String text) {
        // Called with no ids only to lay the list out, so its children exist before searching.
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++)
            if (findText(list.getChildAt(i), text) != null) { list.getChildAt(i).performClick(); return; }
        fail("no row " + text);
    }

    /** Home placed in Hangzhou, the located city taken. */
    private HomeFragment homeInHangzhou(MainActivity main) {
        HomeFragment home = home(main);
        // With the phone placed in Hangzhou, Home offers to switch to the located city. Confirming
        // loads that city's seven stations.
        waitUntil(() -> home.cityDialog.isShowing());
        assertEquals("检测到当前定位城市为杭州市，是否由切换到杭州市？", home.dialogMessage.getText().toString());
        home.cityDialog.findViewById(R.id.confirmButton).performClick();
        waitUntil(() -> home.stationItems.size() == 7);
        return home;
    }

    @Test
    public void homeListsTheLocatedCityNearestFirst() {
        placePhone(30.27, 120.15, "杭州市");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = homeInHangzhou(main);
        assertEquals("杭州市", home.cityText.getText().toString());
        List<String> rows = rows(home.recyclerView, R.id.t_name, R.id.t_distance);
        // Rows are ordered by distance from the placed fix, nearest first.
        assertEquals("西湖文化广场充电站 1.0km", rows.get(0));
        assertEquals("黄龙体育中心充电站 2.0km", rows.get(1));
        // the district filter follows the located city
        waitUntil(() -> home.areaFilters.size() > 1);
        assertEquals("全市", home.areaFilters.get(0).get("name"));
    }

    @Test
    public void homeShowsBannerShortcutsAdAndUnreadDot() {
        loginAs("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        // The wait covers four parts at once: five shortcuts, the unread-message dot, the visible
        // ad and two banners.
        waitUntil(() -> home.shortcutLayout.getChildCount() == 5 && home.messageIcon.haveMessage
                && home.adImage.getVisibility() == View.VISIBLE && home.bannerItems.size() == 2);
        assertNotNull(findText(home.shortcutLayout, "充值"));

        // Tapping the first banner page opens WebViewActivity with that banner's uuid, here ar03.
        home.banner.viewPager.getChildAt(0).performClick();
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("ar03", news.getStringExtra("uuid"));

        // The ad image opens the red-envelope activity.
        home.adImage.performClick();
        assertEquals(RedEnvelopeRainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dcFilterKeepsStationsWithDcGuns() {
        // Only a saved city is set and no location permission is granted, so the stations come
        // from that city.
        App.setCity("宁波市");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        // no location permission: the tip asks for it once, the list comes from the saved city
        assertTrue(home.cityDialog.isShowing());
        assertEquals(home.locationPermissionTip, home.dialogMessage.getText().toString());
        waitUntil(() -> home.stationItems.size() == 2);
        home.rootView.findViewById(R.id.gunTypeButton).performClick();
        ListView choices = home.gunTypePopup.getContentView().findViewById(R.id.listView);
        choices.performItemClick(null, 1, 1); // 直流枪
        // The DC filter narrows Ningbo's two stations to one.
        waitUntil(() -> home.stationItems.size() == 1);
        assertEquals("直流枪", home.gunTypeText.getText().toString());
        // Each row joins the name with its t_station_fastdc_num and t_station_fastac_num counts,
        // here 1 and 1.
        assertEquals(Collections.singletonList("鄞州万达充电站 1 1"),
                rows(home.recyclerView, R.id.t_name, R.id.t_station_fastdc_num, R.id.t_station_fastac_num));
    }

    @Test
    public void withAMapLocatingFailingHomeStillListsAroundTheSavedLocation() {
        App.initSdk(); // the privacy terms were agreed at first start
        App.setCity("杭州市");
        // These saved coordinates are what Home lists around when locating fails.
        App.setLocation(30.27, 120.15);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        // The wait ensures Home has loaded and MainActivity's subscription is disposed before
        // mapType is changed below.
        waitUntil(() -> home.stationItems.size() == 7 && main.subscribeDisposable.isDisposed());
        App.mapType = 1; // the server's map type 1, once MainActivity has read it: Home locates with AMap
        try {
            // Fine location is granted so the refresh goes on to locate with AMap.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            home.recyclerView.autoRefresh();
            // AMap finds no position here: its failure comes back as the clock runs
            waitUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); return !home.recyclerView.refreshing; });
            // The first row is still the station nearest the saved 30.27, 120.15.
            assertEquals("西湖文化广场充电站 1.0km", rows(home.recyclerView, R.id.t_name, R.id.t_distance).get(0));
        } finally {
            // Restored in finally, so the static map type goes back to 0 even when an assertion
            // above fails.
            App.mapType = 0;
        }
    }

    @Test
    public void choosingAnotherCityReloadsItsStations() {
        placePhone(30.27, 120.15, "杭州市");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = homeInHangzhou(main);
        // cityButton opens the city picker.
        home.rootView.findViewById(R.id.cityButton).performClick();
        CitySelectActivity select = next(main, CitySelectActivity.class);
        tapRow(select.recyclerView, "宁波市");
        // Picking a city closes the picker, and Home reloads with that city's two stations. The
        // new city shows in cityText and is saved in App.
        assertTrue(select.isFinishing());
        waitUntil(() -> home.stationItems.size() == 2);
        assertEquals("宁波市", home.cityText.getText().toString());
        assertEquals("宁波市", App.getCity());
        assertTrue(rows(home.recyclerView, R.id.t_name).contains("天一广场慢充站"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes pictures for real: the server has no tariff picture
    public void stationDetailsShowTariffAndGuns() {
        placePhone(30.27, 120.15, "杭州市");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = homeInHangzhou(main);
        tapRow(home.recyclerView, "湖滨银泰充电站");
        StationDetailsActivity details = next(main, StationDetailsActivity.class);
        waitUntil(() -> details.nameText.getText().toString().equals("湖滨银泰充电站"));
        // 2.3km is this station's distance from the placed fix.
        assertEquals("2.3km", details.distanceText.getText().toString());
        View prices = details.fragments.get(0).getView();
        // Fragment 0 holds the price view, with the DC price and the time span it applies to.
        assertEquals("1.20", ((TextView) prices.findViewById(R.id.tvdcPrice)).getText().toString());
        assertEquals("00:00-24:00", ((TextView) prices.findViewById(R.id.tvdcTime)).getText().toString());
        RecyclerView dcGuns = ((StationDetails1Fragment) details.fragments.get(1)).recyclerView;
        // Waits for all five DC gun rows; only the first four are compared.
        waitUntil(() -> rows(dcGuns, R.id.tvDeviceStatus).size() == 5);
        assertEquals(Arrays.asList("离线 枪号0201", "空闲 枪号0201", "空闲 枪号0202", "空闲 枪号0202"),
                rows(dcGuns, R.id.tvDeviceStatus, R.id.tvNo).subList(0, 4));

        // Glide is pointed at the server before the tariff page opens, so that page's image
        // requests go there.
        glideToServer();
        prices.findViewById(R.id.llPrice).performClick();
        StationDetailsPriceNewRuleActivity tariff = next(details, StationDetailsPriceNewRuleActivity.class);
        waitUntil(() -> tariff.fragments.size() == 2);
        RecyclerView periods = ((ChargeCostFragment) tariff.fragments.get(0)).recyclerView;
        // The single period's 1.20 is its 0.70 electricity fee plus its 0.50 service fee per kWh.
        assertEquals(Collections.singletonList("平电 00:00-24:00 1.20 电费0.70元/度 服务费0.50元/度"),
                rows(periods, R.id.electType, R.id.costTime, R.id.price, R.id.costPrice, R.id.serviceCostPrice));
    }

    /**
     * Opens a station page straight from its uuid extra, without going through Home, and waits
     * until the name is filled in.
     */
    private StationDetailsActivity details(String uuid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationDetailsActivity.class).putExtra("uuid", uuid);
        StationDetailsActivity details = Robolectric.buildActivity(StationDetailsActivity.class, intent).setup().get();
        waitUntil(() -> details.nameText.getText().length() > 0);
        return details;
    }

    /** The station names My collection lists, opened as Home's shortcut opens it. */
    private List<String> myCollection() {
        MyCollectionActivity mine = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // Reading rows only after requestDisposable is disposed means the list request has
        // completed.
        waitUntil(() -> mine.requestDisposable.isDisposed());
        return rows(mine.recyclerView, R.id.t_name);
    }

    @Test
    public void starAddsToMyCollectionAndSecondTapRemoves() {
        loginAs("13800000001", "123456");
        // st01 is the station named 西湖文化广场充电站, as the collection shows below.
        StationDetailsActivity details = details("st01");
        assertEquals("未收藏", details.collectButton.getText().toString());
        details.collectButton.performClick();
        waitUntil(() -> details.collectButton.getText().toString().equals("已收藏"));
        assertEquals("收藏成功", lastToast());
        assertEquals(Collections.singletonList("西湖文化广场充电站"), myCollection());

        details.collectButton.performClick(); // within 3 s: ignored
        // Three seconds on the clock end the ignore window, so the next tap counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        details.collectButton.performClick();
        waitUntil(() -> details.collectButton.getText().toString().equals("收藏"));
        assertEquals("取消收藏成功", lastToast());
        assertTrue(myCollection().isEmpty());
    }

    @Test
    public void starWithoutLoginOpensLogin() {
        // Without a login, the star opens LoginActivity and finishes the station page.
        StationDetailsActivity details = details("st01");
        details.collectButton.performClick();
        next(details, LoginActivity.class);
        assertTrue(details.isFinishing());
    }

    @Test
    public void unknownStationShowsTheServersMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationDetailsActivity.class).putExtra("uuid", "st99");
        StationDetailsActivity details = Robolectric.buildActivity(StationDetailsActivity.class, intent).setup().get();
        // An unknown uuid brings the server's message as a toast and leaves the name empty.
        waitUntil(() -> "站点不存在".equals(lastToast()));
        assertEquals("", details.nameText.getText().toString());
    }
}
