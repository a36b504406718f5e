/*
 * Mutable coordinate that can be passed in a Parcel. writeToParcel writes latitude, longitude and
 * altitude as three doubles, and CREATOR rebuilds the object through the Parcel constructor, which
 * reads them back in that order.
 */
package com.lk.mapsdk.base.mapapi.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 经纬度坐标（可带高度）。
 */
public class LatLng implements Parcelable {
    public double latitude;
    public double longitude;
    /**
     * Stays 0 unless setAltitude is called; neither the no-arg nor the two-argument constructor
     * sets it.
     */
    public double altitude;

    public LatLng() {}

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }

    public void setLongitude(double longitude) { this.longitude = longitude; }

    public double getAltitude() { return altitude; }

    public void setAltitude(double altitude) { this.altitude = altitude; }

    @Override
    public String toString() {
        return "LatLng [latitude=" + latitude + ", longitude=" + longitude + ", altitude=" + altitude + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Read back in the same order by the Parcel constructor.
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeDouble(altitude);
    }

    /**
     * All three fields are doubles, so reading them out of order would not fail but would swap the
     * values silently.
     */
    public LatLng(Parcel parcel) {
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        altitude = parcel.readDouble();
    }

    public static final Creator<LatLng> CREATOR = new Creator<LatLng>() {
        public LatLng createFromParcel(Parcel parcel) {
            return new LatLng(parcel);
        }

        // Returns an array of nulls of length i.
        public LatLng[] newArray(int i) {
            return new LatLng[i];
        }
    };
}
