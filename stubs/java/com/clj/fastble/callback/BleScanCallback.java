// Stand-in for the FastBle library (not served here): receives the progress of BleManager.scan.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {

    /** success is false when no scan could start (Bluetooth off, no scanner, a scan already running). */
    public abstract void onScanStarted(boolean success);

    /** Once per new device (by MAC) that passes the scan rule. */
    public abstract void onScanning(BleDevice bleDevice);

    /** When the scan times out or fails: every device reported by onScanning. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);

    /** For every advertisement that passes the scan rule, repeated ones included. */
    public void onLeScan(BleDevice bleDevice) {
    }
}
