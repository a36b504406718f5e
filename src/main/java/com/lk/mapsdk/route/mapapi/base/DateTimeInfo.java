/*
 * Holds an int type and a String value, and carries them across a Parcel. writeToParcel and the
 * Parcel constructor handle the same two fields in the same order: type first, then value.
 */
package com.lk.mapsdk.route.mapapi.base;

import android.os.Parcel;
import android.os.Parcelable;

public final class DateTimeInfo implements Parcelable {
    public int type;
    public String value;

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes must match the reads in the Parcel constructor; swapping them
     * would make the int and String reads go out of step.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.type);
        parcel.writeString(this.value);
    }

    public static final Creator<DateTimeInfo> CREATOR = new Creator<DateTimeInfo>() {
        public DateTimeInfo createFromParcel(Parcel parcel) {
            return new DateTimeInfo(parcel);
        }

        public DateTimeInfo[] newArray(int i) {
            return new DateTimeInfo[i];
        }
    };

    public DateTimeInfo(Parcel parcel) {
        this.type = parcel.readInt();
        this.value = parcel.readString();
    }

    public DateTimeInfo() {}
}
