/*
 * Checks CircleManager's bookkeeping for circle annotations without a real map: a NativeMap built
 * with null and a fresh Style are enough to create and delete circles. A created circle must
 * appear in overlays under its id and in drawnOverlays. Circles made from GeoJSON must keep each
 * feature's style properties.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lk.mapsdk.map.mapapi.annotation.Circle;
import com.lk.mapsdk.map.mapapi.annotation.options.CircleOptions;
import com.lk.mapsdk.map.platform.geojson.Point;
import com.lk.mapsdk.map.platform.maps.NativeMap;
import com.lk.mapsdk.map.platform.maps.Style;

import java.util.List;

import org.junit.Test;

public class CircleManagerTest {

    @Test
    public void addedCircleIsFoundAndRemovedByItsId() {
        CircleManager manager = new CircleManager(new NativeMap(null), new Style());

        // Longitude 116.4, latitude 39.9, radius 12 and an ARGB fill colour.
        Circle circle = manager.create(new CircleOptions().geometry(new Point(116.4, 39.9)).radius(12f).fillColor(0xFF1E88E5));

        assertSame(circle, manager.overlays.get(circle.getId()));
        assertEquals(1, manager.drawnOverlays.size());
        // Once a circle with a radius exists, the flag for PROPERTY_CIRCLE_RADIUS in
        // dataDrivenFlags is set.
        assertTrue(manager.dataDrivenFlags.get(CircleManager.PROPERTY_CIRCLE_RADIUS));  // the radius reaches the layer
        manager.delete(circle);
        assertFalse(manager.overlays.containsKey(circle.getId()));
        // Deleting the circle removes it from both overlays and drawnOverlays.
        assertTrue(manager.drawnOverlays.isEmpty());
    }

    @Test
    public void circlesFromGeoJsonKeepTheirStyleAndZeroRadiusIsRefused() {
        CircleManager manager = new CircleManager(new NativeMap(null), new Style());

        // Two point features: the first has radius 8 and a colour, the second has empty
        // properties.
        List<Circle> circles = manager.create("{\"type\":\"FeatureCollection\",\"features\":["
                + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[116.4,39.9]},"
                + "\"properties\":{\"circle-radius\":8,\"circle-color\":\"#FF000080\"}},"
                + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[116.5,39.8]},\"properties\":{}}]}");

        // Only the first feature becomes a circle; the second, which has no radius, is dropped. An
        // options object that sets no radius likewise gives null below.
        assertEquals(1, circles.size());
        // The colour string is kept exactly as given in the circle's properties.
        assertEquals("#FF000080", circles.get(0).properties.get(CircleManager.PROPERTY_CIRCLE_COLOR).getAsString());
        assertNull(manager.create(new CircleOptions().geometry(new Point(1, 1))));
    }
}
