/*
 * Creates an image overlay from options with an online data url on an LKMap built with null. It
 * then finds the RasterLayer in the manager's style under the overlay's id. Opacity 0.4 must
 * become raster-opacity, and display levels 8 and 14 must become minZoom 8 and maxZoom 14; the
 * zero deltas demand exact values.
 */
package com.lk.mapsdk.map.platform.annotationplug;

import static org.junit.Assert.assertEquals;

import com.lk.mapsdk.map.mapapi.annotation.options.ImageOverlayOptions;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.style.layers.RasterLayer;

import org.junit.Test;

public class ImageOverlayManagerTest {

    @Test
    public void opacityAndDisplayLevelsReachTheRasterLayer() {
        ImageOverlayManager manager = new ImageOverlayManager(new LKMap(null));
        ImageOverlayOptions options = new ImageOverlayOptions();
        options.onlineDataUrl = "https://tiles.example/rain.png";
        options.opacity = 0.4f;
        options.minDisPlayLevel = 8;
        options.maxDisplayLevel = 14;

        RasterLayer layer = manager.style.getLayerAs(manager.createImageOverlay(options).getImageOverlayId());

        assertEquals(0.4f, layer.<Float>getPropertyValue("raster-opacity").value, 0f);
        assertEquals(8f, layer.minZoom, 0f);
        assertEquals(14f, layer.maxZoom, 0f);
    }
}
