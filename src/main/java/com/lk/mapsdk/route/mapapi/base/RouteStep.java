/*
 * Parcelable record of one step within a route, filled through setters and carried between
 * components as a Parcel. It nests RouteInterSection, which nests RouteLane, so parceling a step
 * writes its whole intersection tree. The write and read sides must list fields in the same order
 * with matching types, or every later field reads the wrong values.
 */
package com.lk.mapsdk.route.mapapi.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.lk.mapsdk.base.mapapi.model.LatLng;

import java.util.List;

/**
 * 路段中的一步：行驶侧、时长、距离、道路名、几何、动作（方位角、类型、修饰、位置）与交叉口。
 */
public final class RouteStep implements Parcelable {
    public String drivingSide;
    public double stepDuration;
    public double stepDistance;
    public String stepRouteName;
    /**
     * Ordered points of the step's geometry, copied element by element when parceled.
     */
    public List<LatLng> geometryLatLngs;
    public int bearingAfter;
    public int bearingBefore;
    public String maneuverType;
    public String modifierType;
    public LatLng location;
    /**
     * Null stays null through a parcel round trip, and an empty list stays empty.
     */
    public List<RouteInterSection> interSections;

    public void setDrivingSide(String drivingSide) { this.drivingSide = drivingSide; }

    public void setStepDuration(double stepDuration) { this.stepDuration = stepDuration; }

    public double getStepDistance() { return stepDistance; }

    public void setStepDistance(double stepDistance) { this.stepDistance = stepDistance; }

    public void setStepRouteName(String stepRouteName) { this.stepRouteName = stepRouteName; }

    public List<LatLng> getGeometryLatLngs() { return geometryLatLngs; }

    public void setGeometryLatLngs(List<LatLng> geometryLatLngs) { this.geometryLatLngs = geometryLatLngs; }

    public int getBearingAfter() { return bearingAfter; }

    public void setBearingAfter(int bearingAfter) { this.bearingAfter = bearingAfter; }

    public void setBearingBefore(int bearingBefore) { this.bearingBefore = bearingBefore; }

    public String getManeuverType() { return maneuverType; }

    public void setManeuverType(String maneuverType) { this.maneuverType = maneuverType; }

    public String getModifierType() { return modifierType; }

    public void setModifierType(String modifierType) { this.modifierType = modifierType; }

    public LatLng getLocation() { return location; }

    public void setLocation(LatLng location) { this.location = location; }

    public List<RouteInterSection> getInterSections() { return interSections; }

    public void setInterSections(List<RouteInterSection> interSections) { this.interSections = interSections; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Read back in this order by the Parcel constructor.
        parcel.writeString(drivingSide);
        // Duration and distance are written as doubles and read with readDouble, so their full
        // precision survives.
        parcel.writeDouble(stepDuration);
        parcel.writeDouble(stepDistance);
        parcel.writeString(stepRouteName);
        // Each LatLng is written through its own writeToParcel, and the constructor rebuilds them
        // with LatLng.CREATOR.
        parcel.writeTypedList(geometryLatLngs);
        parcel.writeInt(bearingAfter);
        parcel.writeInt(bearingBefore);
        parcel.writeString(maneuverType);
        parcel.writeString(modifierType);
        // Unlike the list points, location goes through writeParcelable, which also records its
        // class name; readParcelable needs that name and the class loader to rebuild it.
        parcel.writeParcelable(location, i);
        parcel.writeTypedList(interSections);
    }

    public RouteStep(Parcel parcel) {
        drivingSide = parcel.readString();
        stepDuration = parcel.readDouble();
        stepDistance = parcel.readDouble();
        stepRouteName = parcel.readString();
        geometryLatLngs = parcel.createTypedArrayList(LatLng.CREATOR);
        bearingAfter = parcel.readInt();
        bearingBefore = parcel.readInt();
        maneuverType = parcel.readString();
        modifierType = parcel.readString();
        location = parcel.readParcelable(LatLng.class.getClassLoader());
        // Intersections, with their lanes, are rebuilt through RouteInterSection.CREATOR.
        interSections = parcel.createTypedArrayList(RouteInterSection.CREATOR);
    }

    /**
     * Setters fill a new empty instance whose fields start null or 0.
     */
    public RouteStep() {}

    /**
     * Android uses this to rebuild steps and arrays of steps from a Parcel.
     */
    public static final Creator<RouteStep> CREATOR = new Creator<RouteStep>() {
        public RouteStep createFromParcel(Parcel parcel) {
            return new RouteStep(parcel);
        }

        public RouteStep[] newArray(int i) {
            return new RouteStep[i];
        }
    };
}
