/*
 * Drives the station search screens under Robolectric: keyword search with its history, the
 * empty-keyword guard, favourites, and the two map-list screens that are opened by intent. Each
 * test sets the city through App.setCity before it builds its activity. Results arrive
 * asynchronously, so the tests poll with waitUntil. They then read the activities' package-visible
 * lists and recycler views directly.
 */
package com.braviria.ryc.ui.station;

import com.braviria.ryc.AppTestBase;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.amap.api.location.AMapLocation;
import com.braviria.ryc.App;
import com.braviria.ryc.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.net.ApiClient;
import app.util.AppPrefs;
import app.util.ConvertUtil;

/** Search for a station or a destination. */
public class StationSearchTest extends AppTestBase {

    /** Opens search as the Home tab's search box does; the phone's fix is the run's input (AMap's location engine can't run here). */
    private ActivityController<StationSearchActivity> openSearch() {
        // The city is set before setup() so that the screen's creation already sees it. The fix
        // can only be assigned after setup(), because the activity exists only once it is built.
        App.setCity("杭州市");
        ActivityController<StationSearchActivity> controller = Robolectric.buildActivity(StationSearchActivity.class).setup();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.27);
        fix.setLongitude(120.15);
        controller.get().location = fix;
        return controller;
    }

    /**
     * Turns each row's "name" entry into a string through ConvertUtil.toStringSafe, so the
     * assertions compare plain ordered lists.
     */
    private static List<String> names(List<Map<String, Object>> rows) {
        List<String> names = new ArrayList<>();
        for (Map<String, Object> row : rows) names.add(ConvertUtil.toStringSafe(row.get("name")));
        return names;
    }

    @Test
    public void keywordListsMatchingStationsAndKeepsHistory() {
        ActivityController<StationSearchActivity> controller = openSearch();
        StationSearchActivity search = controller.get();
        ((EditText) search.findViewById(R.id.edContent)).setText("西湖");
        // The view with id tvCancle works as the search button here: with text in the box, the
        // click starts the search.
        search.findViewById(R.id.tvCancle).performClick();
        // The wait also checks the adapter, so the test goes on only when the results are both
        // loaded and the ones displayed.
        waitUntil(() -> !search.stations.isEmpty() && search.xRecyclerView.getAdapter() == search.searchAdapter);

        // the server's stations named or addressed in the West Lake district; no places (AMap can't be reached)
        assertEquals(List.of("西湖文化广场充电站", "黄龙体育中心充电站"), names(search.stations));
        // poiItems holds place results. It stays empty because the place service is unreachable in
        // the run.
        assertTrue(search.poiItems.isEmpty());
        assertNotNull(findText(search.xRecyclerView, "西湖文化广场充电站"));
        // clearing the box shows the history under the favourites; it is stored when the screen stops
        ((EditText) search.findViewById(R.id.edContent)).setText("");
        waitUntil(() -> findText(search.xRecyclerView, "西湖") != null);
        // Stopping the controller is what writes the history, so the preference is read only after
        // the stop.
        controller.stop();
        assertEquals("西湖", AppPrefs.getSearchHistory(search));
    }

    @Test
    public void emptyKeywordShowsItsMessageAndSendsNothing() {
        StationSearchActivity search = openSearch().get();
        search.findViewById(R.id.tvCancle).performClick();
        assertEquals("请输入场站或目的地", lastToast());
        // A null requestDisposable shows that no request was started. The empty history shows that
        // the blank keyword was not recorded.
        assertNull(search.requestDisposable);
        assertTrue(search.history.isEmpty());
    }

    @Test
    public void loggedInSearchShowsFavourites() {
        loginAs("13800000001", "123456");
        // The favourite is created on the server through the authenticated API and awaited with
        // blockingFirst before the screen opens, so the screen's first load already includes it.
        ApiClient.createAuthApi("https://server.example").collectPark("st02", 0).blockingFirst();
        StationSearchActivity search = openSearch().get();
        waitUntil(() -> !search.mystations.isEmpty());
        assertEquals(List.of("湖滨银泰充电站"), names(search.mystations));
        waitUntil(() -> findText(search.xRecyclerView, "湖滨银泰充电站") != null);
        // The header carries the count of favourites, which is one here.
        assertNotNull(findText(search.xRecyclerView, "我收藏的场站(1)"));
    }

    @Test
    public void chosenPlaceListsStationsAroundIt() {
        App.setCity("杭州市");
        // as a place row passes it: 5 km around the chosen point (Binjiang)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationSearchMapActivity.class)
                .putExtra("longitude", 120.22).putExtra("latitude", 30.215)
                .putExtra("name", "江南大道").putExtra("address", "杭州市滨江区")
                .putExtra("param", "5").putExtra("type", 1);
        // The rows are read from items through getData(), the same map shape the search list uses,
        // and their order is part of the check.
        StationSearchMapActivity around = Robolectric.buildActivity(StationSearchMapActivity.class, intent).setup().get();
        waitUntil(() -> !around.items.isEmpty());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < around.items.size(); i++) names.add(ConvertUtil.toStringSafe(around.items.get(i).getData().get("name")));
        assertEquals(List.of("滨江江南大道充电站", "奥体中心充电站"), names);
        waitUntil(() -> findText(around.recyclerView, "滨江江南大道充电站") != null);
    }

    @Test
    public void keywordOnTheMapKeepsToTheCity() {
        App.setCity("杭州市");
        // as the search list's "show on map" row passes it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationSearchMapActivity.class)
                .putExtra("param", "充电站").putExtra("type", 0);
        StationSearchMapActivity onMap = Robolectric.buildActivity(StationSearchMapActivity.class, intent).setup().get();
        waitUntil(() -> !onMap.items.isEmpty());
        // With type 0 the param is a keyword. All seven results must carry the city set above, so
        // the search stays inside that city.
        assertEquals(7, onMap.items.size());
        for (int i = 0; i < 7; i++) assertEquals("杭州市", onMap.items.get(i).getData().get("city"));
    }

    @Test
    public void unreachablePlaceSearchLeavesTheListEmpty() {
        App.setCity("杭州市");
        // as the "more places" row passes it; AMap's place service can't be reached here
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressMapListActivity.class)
                .putExtra("isFirst", true).putExtra("keyword", "西湖");
        AddressMapListActivity places = Robolectric.buildActivity(AddressMapListActivity.class, intent).setup().get();
        // The test waits for the progress container to show and then expects no rows in
        // adapterData; this is the state the screen is left in when the place search cannot
        // complete.
        waitUntil(() -> places.findViewById(R.id.rl_progress_container).getVisibility() == View.VISIBLE);
        assertTrue(places.adapterData.isEmpty());
    }
}
