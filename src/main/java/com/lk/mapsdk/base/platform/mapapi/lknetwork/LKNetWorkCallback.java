/*
 * Receives the outcome of one request: the parsed result or an error.
 */
package com.lk.mapsdk.base.platform.mapapi.lknetwork;

/**
 * 网络请求回调，在网络线程上调用。
 */
public interface LKNetWorkCallback<T> {

    void onSuccess(T response);

    void onFailed(LKNetWorkError error);
}
