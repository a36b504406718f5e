/*
 * Holds the truck cost settings as a Serializable bean, so that TruckCostingOptionsInfo can write
 * it into a Parcel as a single value. Alongside the fields it shares with AutoInfo, it adds the
 * truck's width, height, length, weight and axle load.
 */
package com.lk.mapsdk.route.mapapi.base;

import java.io.Serializable;

public final class TruckInfo implements Serializable {
    /**
     * As in AutoInfo, a new instance starts with a country-crossing cost of 600, a useHighways
     * value of 0.5 and shortest set to false.
     */
    public float countryCrossingCost = 600.0f;
    /**
     * The dimension and load fields have no initializer, so they stay 0 unless a setter is called.
     */
    public float width;
    public float height;
    public float length;
    public float weight;
    public float axleLoad;
    public boolean shortest;
    public float useHighways = 0.5f;

    public float getAxleLoad() {
        return axleLoad;
    }

    public float getCountryCrossingCost() {
        return countryCrossingCost;
    }

    public float getHeight() {
        return height;
    }

    public float getLength() {
        return length;
    }

    public boolean getShortest() {
        return shortest;
    }

    public float getUseHighways() {
        return useHighways;
    }

    public float getWeight() {
        return weight;
    }

    public float getWidth() {
        return width;
    }

    public void setAxleLoad(float axleLoad) {
        this.axleLoad = axleLoad;
    }

    public void setCountryCrossingCost(float countryCrossingCost) {
        this.countryCrossingCost = countryCrossingCost;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setLength(float length) {
        this.length = length;
    }

    public void setShortest(boolean shortest) {
        this.shortest = shortest;
    }

    public void setUseHighways(float useHighways) {
        this.useHighways = useHighways;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
