/*
 * Two coordinate systems, each carrying the fixed integer code that getValue returns.
 */
package com.lk.mapsdk.base.mapapi.model;

/**
 * 坐标类型。getValue 是请求里的 coord_type 取值。
 */
public enum CoordType {
    GCJ02(1),
    BD09(2);

    public final int value;

    CoordType(int value) {
        this.value = value;
    }

    public int getValue() { return value; }
}
