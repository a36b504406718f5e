/*
 * Checks that 3D overlays give back, through their property-info objects and getters, the values
 * they were set with: a point's position, altitude, scale, anchor and alpha; each line's own width
 * and colour on plain and pattern polylines; and a wall's pattern bitmap and colour. Robolectric
 * runs the tests so that Android classes such as Bitmap and Color work on the JVM.
 */
package com.lk.mapsdk.map.platform.overlay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lk.mapsdk.base.mapapi.model.LatLng;
import com.lk.mapsdk.map.mapapi.annotation.util.BitmapDescriptorFactory;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Overlay3dTest {

    @Test
    public void pointPropertyInfoReadsWhatThePointWasGiven() {
        LatLng position = new LatLng(30.0, 120.0);
        // The altitude travels on the LatLng and comes back apart from the [lat, lon] pair, as
        // getPosHeight.
        position.setAltitude(15);
        // Each setter returns the point, so they chain; setScale takes x then y, which getScale
        // returns as {2, 3}.
        Point3D point = new Point3D().setPosition(position).setAlpha(0.5f).setScale(2f, 3f).setAnchorPoint(0.5f, 1f);
        point.setVisible(false);

        PointPropertyInfo info = point.getPointPropertyInfo();
        // A delta of 0 means the values must come back exactly, latitude first.
        assertArrayEquals(new double[] {30.0, 120.0}, info.getPosLatLon(), 0);
        assertEquals(15, info.getPosHeight(), 0);
        assertArrayEquals(new float[] {2f, 3f}, info.getScale(), 0);
        assertArrayEquals(new float[] {0.5f, 1f}, info.getAnchorPoint(), 0);
        assertEquals(0.5f, info.getGetAlpha(), 0);
        // Only the prefix is checked, so the rest of the id is left free.
        assertTrue(point.getId().startsWith(Point3D.OVERLAY_3D_POINT_ID));
        assertFalse(point.getVisible());
    }

    @Test
    public void eachLineKeepsItsOwnWidthUntilRemoved() {
        List<LatLng> points = Arrays.asList(new LatLng(30.0, 120.0), new LatLng(30.1, 120.1));
        Polyline3D polyline = new Polyline3D();
        // The same point list is added twice, so the test shows that lines with equal points still
        // get distinct ids and keep separate styles.
        int first = polyline.addLine(points);
        int second = polyline.addLine(points);
        // Width and colour setters take the line id and chain, so one call can style both lines.
        polyline.setLineWidth(first, 4f).setLineWidth(second, 8f).setLineColor(second, Color.RED);

        assertEquals(4f, polyline.getLinePropertyInfo(first).getLineWidth(), 0);
        assertEquals(8f, polyline.getLinePropertyInfo(second).getLineWidth(), 0);
        assertEquals(Color.RED, polyline.getLinePropertyInfo(second).getLineColor());
        // No line has been selected, so the array is expected to be empty, not null.
        assertEquals(0, polyline.getSelectedLineInformation().length);
        polyline.removeLine(first);
        // Once its line is removed, the id gives null rather than a default property info.
        assertNull(polyline.getLinePropertyInfo(first));

        // The pattern polyline offers the same per-line API and must keep widths the same way.
        PolylinePattern3D pattern = new PolylinePattern3D();
        int patterned = pattern.addLine(points);
        pattern.setLineWidth(patterned, 6f);
        assertEquals(6f, pattern.getLinePropertyInfo(patterned).getLineWidth(), 0);
    }

    @Test
    public void wallAnswersItsPatternAndColour() {
        // The 4x2 size and the blue fill let the bitmap be recognised after it goes through the
        // descriptor.
        Bitmap image = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        WallOverLay wall = new WallOverLay().setPattern(BitmapDescriptorFactory.fromBitmap(image)).setColor(0x8000FF00);

        Bitmap pattern = wall.wallPattern().getBitmap();
        assertEquals(4, pattern.getWidth());
        // Pixel (1, 1) lies inside the 4x2 image, so it must carry the fill colour.
        assertEquals(Color.BLUE, pattern.getPixel(1, 1));
        assertEquals(0x8000FF00, wall.color());
    }
}
