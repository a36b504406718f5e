/*
 * Carries the route-plan status code shared by all results: it starts as success, parsers
 * overwrite it on failure, and it crosses a Parcel as a single Serializable written and read in
 * the same slot.
 */
package com.lk.mapsdk.route.platform.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.lk.mapsdk.route.mapapi.base.RouteConstants;

/**
 * 结果基类.
 */
public class BaseResult implements Parcelable {

    /**
     * Public and mutable, so callers may also assign it directly without the setter.
     */
    public RouteConstants.RoutePlanStatusCode mRoutePlanStatusCode;

    /**
     * 结果的构造函数
     */
    public BaseResult() {
        mRoutePlanStatusCode = RouteConstants.RoutePlanStatusCode.ROUTE_PLAN_STATUS_CODE_SUCCESS;
    }

    /**
     * 获取路线规划的查询状态
     *
     * @return 路线规划状态状态码
     */
    public RouteConstants.RoutePlanStatusCode getRoutePlanStatusCode() {
        return mRoutePlanStatusCode;
    }

    /**
     * 设置路线规划的返回状态
     *
     * @param routePlanStatusCode 路线规划状态码
     */
    public void setRoutePlanStatusCode(RouteConstants.RoutePlanStatusCode routePlanStatusCode) {
        mRoutePlanStatusCode = routePlanStatusCode;
    }

    // ##############  Parcelable 接口 ##############//

    public BaseResult(Parcel parcel) {
        // Reads the one Serializable that writeToParcel writes; a subclass adding fields must read
        // them after this, in the same order it writes them.
        mRoutePlanStatusCode = (RouteConstants.RoutePlanStatusCode) parcel.readSerializable();
    }

    /**
     * Lets Android rebuild a BaseResult from a Parcel through the Parcel constructor.
     */
    public static final Creator<BaseResult> CREATOR = new Creator<BaseResult>() {

        @Override
        public BaseResult createFromParcel(Parcel parcel) {
            return new BaseResult(parcel);
        }

        @Override
        public BaseResult[] newArray(int size) {
            return new BaseResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the status code; this pairs with the Parcel constructor, which reads it back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeSerializable(mRoutePlanStatusCode);
    }

}
