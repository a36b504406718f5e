/*
 * Shows a weather overlay on the map by pairing one tile source with one layer that draws from it.
 * add builds both on first use, taking the tile value from the options and a fresh id for each
 * from MapIdCreator. Later calls to add leave them as they are, so update is the way to change the
 * weather type and region on the existing layer. remove and clear take down the layer first, then
 * the source, and set both fields back to null, so a following add builds them again.
 */
package com.lk.mapsdk.map.platform.visualization.weather;

import com.lk.mapsdk.map.mapapi.annotation.options.WeatherOptions;
import com.lk.mapsdk.map.mapapi.map.LKMap;
import com.lk.mapsdk.map.platform.style.layers.WeatherLayer;
import com.lk.mapsdk.map.platform.style.sources.TileSet;
import com.lk.mapsdk.map.platform.style.sources.WeatherSource;
import com.lk.mapsdk.map.platform.utils.MapIdCreator;
import com.lk.mapsdk.map.platform.visualization.BaseVisualizationAnnotationManager;

import java.lang.ref.WeakReference;

public class WeatherManager extends BaseVisualizationAnnotationManager<WeatherOptions> {

    public WeatherSource weatherSource;
    public WeatherLayer weatherLayer;

    public WeatherManager(WeakReference<LKMap> map) {
        super(map);
    }

    @Override
    public void add(WeatherOptions options) {
        // Only the first add with non-null options creates the source; a second add with different
        // tile settings leaves the existing source in place.
        if(weatherSource == null && options != null) {
            String sourceId = MapIdCreator.createId("WEATHER_SOURCE_ID");
            TileSet tileSet = new TileSet("tileset", options.getTile());
            weatherSource = new WeatherSource(sourceId, tileSet);
            map.addSource(weatherSource);
        }

        if(weatherLayer == null && options != null ) {
            String layerId = MapIdCreator.createId("WEATHER_LAYER_ID");
            // The layer is tied to the source through its id, so this step relies on the source
            // block above having set weatherSource.
            weatherLayer = new WeatherLayer(weatherSource.getId(), layerId);
            weatherLayer.setWeather(options.getWeatherType(), options.getWeatherRegion());
            map.addLayer(weatherLayer);
        }
    }

    @Override
    public void remove(WeatherOptions options) {
        // Beyond this null check, the options are not used: whatever they hold, the one layer and
        // source are removed.
        if(options == null)
            return;

        if(weatherLayer != null){
            map.removeLayer(weatherLayer);
            weatherLayer = null;
        }

        if(weatherSource != null){
            map.removeSource(weatherSource);
            weatherSource = null;
        }
    }

    @Override
    public void update(WeatherOptions options) {
        // Does nothing until add has created the layer.
        if (weatherLayer != null) {
            weatherLayer.setWeather(options.getWeatherType(), options.getWeatherRegion());
        }
    }

    @Override
    public void clear() {
        if(weatherLayer != null){
            map.removeLayer(weatherLayer);
            weatherLayer = null;
        }

        if(weatherSource != null){
            map.removeSource(weatherSource);
            weatherSource = null;
        }
    }
}
