/*
 * Runs under Robolectric to check that NativeFXEnv.initFXEnv leaves a non-zero native pointer on
 * both the environment and its model loader. It also checks that a NativeFXPrebuiltLayer keeps the
 * source id, source layer and filter it was built with.
 */
package com.lk.mapsdk.map.platform.lkfx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.lk.mapsdk.map.platform.lkfx.core.NativeFXEnv;
import com.lk.mapsdk.map.platform.lkfx.style.layers.NativeFXPrebuiltLayer;
import com.lk.mapsdk.map.platform.style.expressions.Expression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeFXTest {

    @Test
    public void fxEnvGivesAModelLoaderAndPrebuiltLayerKeepsItsSource() {
        NativeFXEnv env = new NativeFXEnv();
        env.initFXEnv("fx/models");
        assertNotEquals(0, env.nativePtr);
        assertNotNull(env.modelLoader);
        assertNotEquals(0, env.modelLoader.nativePtr);

        NativeFXPrebuiltLayer layer = new NativeFXPrebuiltLayer("fx-layer", "fx-source")
                .withSourceLayer("buildings").withFilter(Expression.get("height"));
        assertEquals("fx-source", layer.getSourceId());
        assertEquals("buildings", layer.getSourceLayer());
        Expression filter = layer.getFilter();
        // Expression.get("height") reads back as operator "get" with "height" as its first
        // argument.
        assertEquals("get", filter.operator);
        assertEquals("height", filter.arguments[0]);
    }
}
