/*
 * Wraps one AutoInfo for passing through a Parcel. Unlike the other parcelables here, the whole
 * AutoInfo goes in as one Serializable object rather than field by field, so any field added to
 * AutoInfo is carried along without changing this class.
 */
package com.lk.mapsdk.route.mapapi.base;

import android.os.Parcel;
import android.os.Parcelable;

public final class DrivingCostingOptionsInfo implements Parcelable {

    public AutoInfo auto;

    public AutoInfo getAuto() {
        return auto;
    }

    public void setAuto(AutoInfo auto) {
        this.auto = auto;
    }

    /**
     * The cast matches what writeToParcel stored with writeSerializable, so the Parcel must have
     * been written by this class.
     */
    public DrivingCostingOptionsInfo(Parcel in) {
        auto = (AutoInfo)in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(auto);
    }

    public static final Creator<DrivingCostingOptionsInfo> CREATOR = new Creator<DrivingCostingOptionsInfo>() {
        public DrivingCostingOptionsInfo createFromParcel(Parcel parcel) {
            return new DrivingCostingOptionsInfo(parcel);
        }

        public DrivingCostingOptionsInfo[] newArray(int i) {
            return new DrivingCostingOptionsInfo[i];
        }
    };

    public DrivingCostingOptionsInfo() {}
}
