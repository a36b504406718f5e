/*
 * Takes one WeatherManager through add, update and remove on a map made with a null argument, and
 * checks the style that this map reports. Adding must register the manager's source and layer in
 * that style under the layer's own source and layer ids. The layer's Robolectric shadow shows what
 * the layer was last told. Removing must leave the style with no layers or sources.
 */
package com.lk.mapsdk.map.platform.visualization.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lk.mapsdk.map.mapapi.annotation.options.WeatherOptions;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.maps.Style;

import engine.ShadowWeatherLayer;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {

    @Test
    public void weatherIsAddedUpdatedAndRemovedOnTheMap() {
        LKMap lkMap = new LKMap(null);
        Style style = lkMap.getCurrentMapStyle();
        // The manager holds the map only weakly; the local lkMap keeps it reachable for the whole
        // test.
        WeatherManager manager = new WeatherManager(new WeakReference<>(lkMap));
        WeatherOptions options = new WeatherOptions();
        options.tile = "tiles/{z}/{x}/{y}.png";
        options.weatherType = "rain";
        options.weatherRegion = new double[] {120, 30, 121, 31};

        manager.add(options);
        assertSame(manager.weatherSource, style.sources.get(manager.weatherLayer.mSourceId));
        assertSame(manager.weatherLayer, style.getLayer(manager.weatherLayer.mLayerId));
        // Shadow.extract gives the layer's Robolectric shadow, whose iconPath holds the weather
        // type the manager passed on.
        ShadowWeatherLayer engineLayer = Shadow.extract(manager.weatherLayer);
        assertEquals("rain", engineLayer.iconPath);

        options.weatherType = "snow";
        manager.update(options);
        options.weatherRegion = new double[] {120, 30, 121};  // not a box: the layer keeps the last one
        manager.update(options);
        // "snow" survives the second update, so the rejected region leaves the type untouched as
        // well.
        assertEquals("snow", engineLayer.iconPath);
        assertArrayEquals(new double[] {120, 30, 121, 31}, engineLayer.weatherBox, 0);

        // Removal is asked for with the same options object that was used to add.
        manager.remove(options);
        assertTrue(style.layers.isEmpty());
        assertTrue(style.sources.isEmpty());
    }
}
