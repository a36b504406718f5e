/*
 * Records a via waypoint on a route leg: its waypoint index, its distance from the start and its
 * index into the geometry. The three fields go into a Parcel and come back out in one fixed order.
 */
package com.lk.mapsdk.route.mapapi.base;

import android.os.Parcel;
import android.os.Parcelable;

public final class LegViaWayPoints implements Parcelable {
    public int waypointIndex;
    public double distanceFromStart;
    public int geometryIndex;

    public double getDistanceFromStart() {
        return distanceFromStart;
    }

    public int getGeometryIndex() {
        return geometryIndex;
    }

    public int getWaypointIndex() {
        return waypointIndex;
    }

    public void setDistanceFromStart(double distanceFromStart) {
        this.distanceFromStart = distanceFromStart;
    }

    public void setGeometryIndex(int geometryIndex) {
        this.geometryIndex = geometryIndex;
    }

    public void setWaypointIndex(int waypointIndex) {
        this.waypointIndex = waypointIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is an int, then a double, then an int, and it must match the Parcel constructor.
     * For example, waypointIndex 2, distanceFromStart 150.5 and geometryIndex 40 are written in
     * that sequence and read back in the same sequence.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.waypointIndex);
        parcel.writeDouble(this.distanceFromStart);
        parcel.writeInt(this.geometryIndex);
    }

    public static final Creator<LegViaWayPoints> CREATOR = new Creator<LegViaWayPoints>() {
        public LegViaWayPoints createFromParcel(Parcel parcel) {
            return new LegViaWayPoints(parcel);
        }

        public LegViaWayPoints[] newArray(int i) {
            return new LegViaWayPoints[i];
        }
    };

    /**
     * Reads fields in the same order writeToParcel wrote them. A mismatch would not fail here, but
     * would read back wrong values.
     */
    public LegViaWayPoints(Parcel parcel) {
        this.waypointIndex = parcel.readInt();
        this.distanceFromStart = parcel.readDouble();
        this.geometryIndex = parcel.readInt();
    }

    public LegViaWayPoints() {}
}
