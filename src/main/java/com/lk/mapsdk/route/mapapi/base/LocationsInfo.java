/*
 * Holds a point as latitude and longitude doubles plus an int heading, and carries it across a
 * Parcel. The fields are written and read in a fixed order: lat, lon, then heading.
 */
package com.lk.mapsdk.route.mapapi.base;

import android.os.Parcel;
import android.os.Parcelable;

public final class LocationsInfo implements Parcelable {
    public double lat;
    public double lon;
    public int heading;

    public int getHeading() {
        return heading;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(this.lat);
        parcel.writeDouble(this.lon);
        parcel.writeInt(this.heading);
    }

    public static final Creator<LocationsInfo> CREATOR = new Creator<LocationsInfo>() {
        public LocationsInfo createFromParcel(Parcel parcel) {
            return new LocationsInfo(parcel);
        }

        public LocationsInfo[] newArray(int i) {
            return new LocationsInfo[i];
        }
    };


    public LocationsInfo(Parcel parcel) {
        this.lat = parcel.readDouble();
        this.lon = parcel.readDouble();
        this.heading = parcel.readInt();
    }

    /**
     * An instance built with this constructor starts with heading -1 rather than 0, while one read
     * from a Parcel takes whatever heading was written.
     */
    public LocationsInfo() {
        heading = -1;
    }
}
