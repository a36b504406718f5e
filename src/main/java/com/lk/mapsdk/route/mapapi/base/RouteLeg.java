/*
 * Holds one leg of a route: its distance, its duration, a summary string, its list of RouteStep
 * and its list of LegViaWayPoints. RouteInfo nests legs in its own Parcel, so this class writes
 * the three scalar fields and then the two typed lists in one fixed order, and the Parcel
 * constructor reads them back in that order.
 */
package com.lk.mapsdk.route.mapapi.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class RouteLeg implements Parcelable {
    public double distance;
    public double duration;
    public String summary;
    public List<RouteStep> routeSteps;
    public List<LegViaWayPoints> viaWaypoints;

    public double getDistance() {
        return distance;
    }

    public List<RouteStep> getRouteSteps() {
        return routeSteps;
    }

    public String getSummary() {
        return summary;
    }

    public List<LegViaWayPoints> getViaWaypoints() {
        return viaWaypoints;
    }

    public double getduration() {
        return duration;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setRouteSteps(List<RouteStep> routeSteps) {
        this.routeSteps = routeSteps;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setViaWaypoints(List<LegViaWayPoints> viaWaypoints) {
        this.viaWaypoints = viaWaypoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The writes run distance, duration, summary, routeSteps, then viaWaypoints. Each list is
     * stored as a count followed by its elements, or as -1 when the list is null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(this.distance);
        parcel.writeDouble(this.duration);
        parcel.writeString(this.summary);

        parcel.writeTypedList(this.routeSteps);
        parcel.writeTypedList(this.viaWaypoints);
    }

    public static final Creator<RouteLeg> CREATOR = new Creator<RouteLeg>() {
        public RouteLeg createFromParcel(Parcel parcel) {
            return new RouteLeg(parcel);
        }

        public RouteLeg[] newArray(int i) {
            return new RouteLeg[i];
        }
    };

    /**
     * Must read in the same order writeToParcel wrote. Because each leg sits inside RouteInfo's
     * Parcel, a mismatch here would also shift the reads of every leg that follows.
     */
    public RouteLeg(Parcel parcel) {
        this.distance = parcel.readDouble();
        this.duration = parcel.readDouble();
        this.summary = parcel.readString();

        // Each list is rebuilt through its element's CREATOR, and a list written as null comes
        // back as null.
        this.routeSteps = parcel.createTypedArrayList(RouteStep.CREATOR);
        this.viaWaypoints = parcel.createTypedArrayList(LegViaWayPoints.CREATOR);
    }

    public RouteLeg() {}
}
