/*
 * EventBus message whose string says what should refresh, such as the Bluetooth state tags posted
 * by AppReceive.
 */
package com.braviria.ryc.bean;

public class RefreshMessageEvent {

    public String refreshName;

    public RefreshMessageEvent(String refreshName) {
        this.refreshName = refreshName;
    }

    public String getRefreshName() {
        return refreshName;
    }
}
