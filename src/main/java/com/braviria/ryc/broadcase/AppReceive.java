/*
 * Receives Bluetooth adapter state broadcasts and logs each state. It posts a RefreshMessageEvent
 * on the default EventBus only when Bluetooth has finished turning on (tag AppReceive:1) or off
 * (tag AppReceive:0). Intermediate and unknown states are only logged, and broadcasts with any
 * other action are ignored.
 */
package com.braviria.ryc.broadcase;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braviria.ryc.bean.RefreshMessageEvent;

import app.util.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class AppReceive extends BroadcastReceiver {

    public String tag = AppReceive.class.getSimpleName();
    /**
     * Used when the intent has no EXTRA_STATE; it equals none of the four case constants, so such
     * an intent is logged as an unknown state.
     */
    public static int defaultState = 1000;
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action falls through and nothing happens.
        if( BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()) ) {
            int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, defaultState);
            switch( btState ) {
                case BluetoothAdapter.STATE_ON:
                    LogUtils.logVerbose(tag, "蓝牙已打开");
                    EventBus.getDefault().post(new RefreshMessageEvent("AppReceive:1"));
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    LogUtils.logVerbose(tag, "正在打开蓝牙");
                    break;
                case BluetoothAdapter.STATE_OFF:
                    LogUtils.logVerbose(tag, "蓝牙已关闭");
                    EventBus.getDefault().post(new RefreshMessageEvent("AppReceive:0"));
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    LogUtils.logVerbose(tag, "正在关闭蓝牙");
                    break;
                default:
                    LogUtils.logVerbose(tag, "未知状态");
                    break;
            }
        }
    }
}
