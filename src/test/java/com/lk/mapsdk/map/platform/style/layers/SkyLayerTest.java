/*
 * Checks that a sky layer keeps its id, the opacity transition set on it and the values passed to
 * withProperties. Values never set must come back empty: the sky-type transition has zero duration
 * and the default sky type holds null.
 */
package com.lk.mapsdk.map.platform.style.layers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkyLayerTest {

    @Test
    public void skyKeepsItsTransitionsAndProperties() {
        SkyLayer sky = new SkyLayer("sky-1").withProperties(new PropertyValue<>("sky-type", "atmosphere"),
                new PropertyValue<>("sky-atmosphere-sun-intensity", 5f));
        // Duration comes first, then delay, as the assertions below read them.
        sky.setSkyOpacityTransition(new TransitionOptions(300, 100));

        assertEquals("sky-1", sky.getId());
        assertEquals(300, sky.getSkyOpacityTransition().getDuration());
        assertEquals(100, sky.getSkyOpacityTransition().getDelay());
        assertEquals(0, sky.getSkyTypeTransition().getDuration());
        assertEquals("atmosphere", sky.getSkyType().value);
        assertEquals(5f, sky.getSkyAtmosphereSunIntensity().value, 0f);
        assertNull(sky.getDefaultSkyType().value);
    }
}
