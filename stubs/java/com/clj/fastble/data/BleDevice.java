// Stand-in for the FastBle library (not served here): a scanned Bluetooth LE device with its rssi and advertisement.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

    private final BluetoothDevice device;
    private final String name;
    private final int rssi;
    private final byte[] scanRecord;

    public BleDevice(BluetoothDevice device, String name, int rssi, byte[] scanRecord) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
        this.scanRecord = scanRecord != null ? scanRecord : new byte[0];
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** Name followed by MAC address. */
    public String getKey() {
        return getName() + getMac();
    }

    public String getMac() {
        return device.getAddress();
    }

    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    /** The raw advertisement bytes (empty, never null). */
    public byte[] getScanRecord() {
        return scanRecord;
    }
}
