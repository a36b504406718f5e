// Stand-in for the LK map engine/renderer, which can't run here: options of the engine's GeoJSON source (clustering, tolerance, ...); none are used here.
package com.lk.mapsdk.map.platform.style.sources;

public class GeoJsonOptions {
}
