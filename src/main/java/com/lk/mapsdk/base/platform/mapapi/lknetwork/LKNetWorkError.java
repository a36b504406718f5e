/*
 * Immutable pair of a failure state and a message; LKJsonRequest.fail builds one per failure and
 * passes it to onFailed.
 */
package com.lk.mapsdk.base.platform.mapapi.lknetwork;

public class LKNetWorkError {
    public final NetWorkConstant.NetWorkResponseState state;
    public final String message;

    public LKNetWorkError(NetWorkConstant.NetWorkResponseState state, String message) {
        this.state = state;
        this.message = message;
    }

    public NetWorkConstant.NetWorkResponseState getState() { return state; }
}
