/*
 * Holds one computed route: its weight name and weight, its distance, its duration, its geometry
 * as LatLng points and its list of RouteLeg. It carries all of this across a Parcel, nesting the
 * legs, which in turn nest RouteStep and LegViaWayPoints lists. writeToParcel and the Parcel
 * constructor handle the fields in one shared order, with the scalar fields first and the two
 * lists last.
 */
package com.lk.mapsdk.route.mapapi.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.lk.mapsdk.base.mapapi.model.LatLng;

import java.util.List;

public final class RouteInfo implements Parcelable {
    public String weightName;
    public double weight;
    public double distance;
    public double duration;
    public List<LatLng> geometry;
    public List<RouteLeg> legs;

    public double getDistance() {
        return distance;
    }

    public double getDuration() {
        return duration;
    }

    public List<LatLng> getGeometry() { return geometry; }

    public List<RouteLeg> getLegs() {
        return legs;
    }

    public double getWeight() {
        return weight;
    }

    public String getWeightName() {
        return weightName;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setGeometry(List<LatLng> geometry) { this.geometry = geometry; }

    public void setLegs(List<RouteLeg> legs) {
        this.legs = legs;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setWeightName(String weightName) {
        this.weightName = weightName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The writes run weightName, weight, distance, duration, then the geometry and legs lists, and
     * must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.weightName);
        parcel.writeDouble(this.weight);
        parcel.writeDouble(this.distance);
        parcel.writeDouble(this.duration);

        // writeTypedList stores the element count and then each element through its own
        // writeToParcel. For a null list it stores -1, so a route with 2 legs writes the count 2
        // followed by both legs in full.
        parcel.writeTypedList(this.geometry);
        parcel.writeTypedList(this.legs);
    }

    public static final Creator<RouteInfo> CREATOR = new Creator<RouteInfo>() {
        public RouteInfo createFromParcel(Parcel parcel) {
            return new RouteInfo(parcel);
        }

        public RouteInfo[] newArray(int i) {
            return new RouteInfo[i];
        }
    };

    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    public RouteInfo(Parcel parcel) {
        this.weightName = parcel.readString();
        this.weight = parcel.readDouble();
        this.distance = parcel.readDouble();
        this.duration = parcel.readDouble();

        // Each list is rebuilt as a new ArrayList through the element type's CREATOR. A list that
        // was null when written comes back as null, not as an empty list.
        this.geometry = parcel.createTypedArrayList(LatLng.CREATOR);
        this.legs = parcel.createTypedArrayList(RouteLeg.CREATOR);
    }

    public RouteInfo() {}
}
