/*
 * Holds the driving cost settings as a Serializable bean, so that DrivingCostingOptionsInfo can
 * write it into a Parcel as a single value. A new instance starts with a country-crossing cost of
 * 600, shortest set to false and a useHighways value of 0.5.
 */
package com.lk.mapsdk.route.mapapi.base;

import java.io.Serializable;

public final class AutoInfo implements Serializable {
    public float countryCrossingCost = 600.0f;
    public boolean shortest;
    public float useHighways = 0.5f;

    public float getCountryCrossingCost() {
        return countryCrossingCost;
    }

    public boolean getShortest() {
        return shortest;
    }

    public float getUseHighways() {
        return useHighways;
    }

    public void setCountryCrossingCost(float countryCrossingCost) {
        this.countryCrossingCost = countryCrossingCost;
    }

    public void setShortest(boolean shortest) {
        this.shortest = shortest;
    }

    public void setUseHighways(float useHighways) {
        this.useHighways = useHighways;
    }
}
