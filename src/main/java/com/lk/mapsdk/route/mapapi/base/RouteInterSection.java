/*
 * Parcelable data for one intersection on a route step, filled through setters after construction;
 * writeToParcel and the Parcel constructor must keep the same field order and types for a round
 * trip to work.
 */
package com.lk.mapsdk.route.mapapi.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.lk.mapsdk.base.mapapi.model.LatLng;

import java.util.List;

/**
 * 分步中的交叉口：驶入/驶出的方位角下标、位置、各方位角及能否驶入、车道、道路级别。
 */
public final class RouteInterSection implements Parcelable {
    /**
     * These index values are stored as given, with no range check against bearings.
     */
    public int turningBeforeIndex;
    public int turningAfterIndex;
    public LatLng location;
    public int[] bearings;
    public boolean[] entries;
    public List<RouteLane> routeLanes;
    public String[] routeClasses;

    public void setTurningBeforeIndex(int turningBeforeIndex) { this.turningBeforeIndex = turningBeforeIndex; }

    public void setTurningAfterIndex(int turningAfterIndex) { this.turningAfterIndex = turningAfterIndex; }

    public LatLng getLocation() { return location; }

    public void setLocation(LatLng location) { this.location = location; }

    public void setBearings(int[] bearings) { this.bearings = bearings; }

    public void setEntries(boolean[] entries) { this.entries = entries; }

    public void setRouteLanes(List<RouteLane> routeLanes) { this.routeLanes = routeLanes; }

    public void setRouteClasses(String[] routeClasses) { this.routeClasses = routeClasses; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Read back in this order by the Parcel constructor.
        parcel.writeInt(turningBeforeIndex);
        parcel.writeInt(turningAfterIndex);
        // Written with the caller's flags; a null location is written as null and read back as
        // null.
        parcel.writeParcelable(location, i);
        // Null arrays and lists come back as null rather than empty, because Parcel writes a -1
        // length for them.
        parcel.writeIntArray(bearings);
        parcel.writeBooleanArray(entries);
        // writeTypedList calls RouteLane.writeToParcel for each lane, and the constructor rebuilds
        // the lanes through RouteLane.CREATOR.
        parcel.writeTypedList(routeLanes);
        parcel.writeStringArray(routeClasses);
    }

    public RouteInterSection(Parcel parcel) {
        turningBeforeIndex = parcel.readInt();
        turningAfterIndex = parcel.readInt();
        // LatLng's class loader lets the parcel find the LatLng class when it rebuilds location.
        location = parcel.readParcelable(LatLng.class.getClassLoader());
        bearings = parcel.createIntArray();
        entries = parcel.createBooleanArray();
        routeLanes = parcel.createTypedArrayList(RouteLane.CREATOR);
        routeClasses = parcel.createStringArray();
    }

    /**
     * Empty constructor for building an instance field by field through the setters.
     */
    public RouteInterSection() {}

    /**
     * Lets Android rebuild instances and arrays from a Parcel, including inside RouteStep's
     * interSections list.
     */
    public static final Creator<RouteInterSection> CREATOR = new Creator<RouteInterSection>() {
        public RouteInterSection createFromParcel(Parcel parcel) {
            return new RouteInterSection(parcel);
        }

        public RouteInterSection[] newArray(int i) {
            return new RouteInterSection[i];
        }
    };
}
