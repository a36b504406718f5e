/*
 * Parcelable lane record: writeToParcel stores valid and then indications, and the Parcel
 * constructor reads them back in that same order.
 */
package com.lk.mapsdk.route.mapapi.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 交叉口车道：是否可走，以及指向（如 "straight"、"left"）。
 */
public final class RouteLane implements Parcelable {
    public boolean valid;
    public String[] indications;

    public void setValid(boolean valid) { this.valid = valid; }

    public String[] getIndications() { return indications; }

    public void setIndications(String[] indications) { this.indications = indications; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // valid is written as one byte, 1 or 0, and read back as true for any non-zero byte.
        parcel.writeByte((byte) (valid ? 1 : 0));
        // A null indications array comes back null, not empty.
        parcel.writeStringArray(indications);
    }

    public RouteLane(Parcel parcel) {
        valid = parcel.readByte() != 0;
        indications = parcel.createStringArray();
    }

    public RouteLane() {}

    /**
     * RouteInterSection uses this to rebuild its routeLanes list.
     */
    public static final Creator<RouteLane> CREATOR = new Creator<RouteLane>() {
        public RouteLane createFromParcel(Parcel parcel) {
            return new RouteLane(parcel);
        }

        public RouteLane[] newArray(int i) {
            return new RouteLane[i];
        }
    };
}
