/*
 * Wraps one TruckInfo for passing through a Parcel. The TruckInfo is written as a single
 * Serializable object rather than field by field, so any field added to TruckInfo is carried along
 * without changing this class.
 */
package com.lk.mapsdk.route.mapapi.base;

import android.os.Parcel;
import android.os.Parcelable;

public final class TruckCostingOptionsInfo implements Parcelable {
    public TruckInfo truck;

    public TruckInfo getTruck() {
        return truck;
    }

    public void setTruck(TruckInfo truck) {
        this.truck = truck;
    }

    /**
     * The cast matches what writeToParcel stored with writeSerializable, so the Parcel must have
     * been written by this class.
     */
    public TruckCostingOptionsInfo(Parcel in) {
        truck = (TruckInfo) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(truck);
    }

    public static final Creator<TruckCostingOptionsInfo> CREATOR = new Creator<TruckCostingOptionsInfo>() {
        public TruckCostingOptionsInfo createFromParcel(Parcel parcel) {
            return new TruckCostingOptionsInfo(parcel);
        }

        public TruckCostingOptionsInfo[] newArray(int i) {
            return new TruckCostingOptionsInfo[i];
        }
    };

    public TruckCostingOptionsInfo() {}
}
