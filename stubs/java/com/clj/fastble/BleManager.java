// Stand-in for the FastBle library (not served here): scanning and connecting handed on to Android's own Bluetooth LE API.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices come from BluetoothAdapter.getBluetoothLeScanner() (under Robolectric:
 * ShadowBluetoothLeScanner.addScanResult before scan(), ShadowBluetoothAdapter.setEnabled) and
 * connections from BluetoothDevice.connectGatt (ShadowBluetoothDevice.simulateGattConnectionChange).
 * Callbacks run on the main thread. A connection counts as made at STATE_CONNECTED with GATT_SUCCESS.
 * Logging, reconnecting and the read/write timeout are not offered: their setters take the value and do nothing.
 */
public class BleManager {

    private static final BleManager INSTANCE = new BleManager();

    private Context context;
    private BluetoothAdapter adapter;
    private Handler handler;
    private BleScanRuleConfig rule = new BleScanRuleConfig.Builder().build();
    private long connectOverTime = 10000L;

    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BleScanCallback scanUser;
    private List<BleDevice> found = new ArrayList<>();
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            BleScanCallback user = scanUser;
            stopScan();
            user.onScanFinished(found);
        }
    };

    /** The connections asked for and not yet ended, connected or still connecting. */
    private final List<Connection> connections = new ArrayList<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        handler = new Handler(Looper.getMainLooper());
    }

    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMillis) {
        return this;
    }

    public BleManager setConnectOverTime(long millis) {
        connectOverTime = millis;
        return this;
    }

    public BleManager setOperateTimeout(int millis) {
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        rule = config;
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    /** Refused (onScanStarted(false)) while Bluetooth is off or a scan runs; ends after the rule's scan timeout. */
    public void scan(final BleScanCallback callback) {
        BluetoothLeScanner s = isBlueEnable() && scanCallback == null ? adapter.getBluetoothLeScanner() : null;
        if (s == null) {
            callback.onScanStarted(false);
            return;
        }
        scanner = s;
        scanUser = callback;
        found = new ArrayList<>();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ScanRecord record = result.getScanRecord();
                String name = name(result);
                if (!nameMatches(name)) {
                    return;
                }
                BleDevice device = new BleDevice(result.getDevice(), name, result.getRssi(),
                        record != null ? record.getBytes() : null);
                callback.onLeScan(device);
                for (BleDevice d : found) {
                    if (d.getMac().equals(device.getMac())) {
                        return;
                    }
                }
                found.add(device);
                callback.onScanning(device);
            }
        };
        callback.onScanStarted(true);
        if (rule.getScanTimeOut() > 0) {
            handler.postDelayed(scanTimeout, rule.getScanTimeOut());
        }
        try {
            s.startScan(scanCallback);
        } catch (RuntimeException e) { // no BLUETOOTH_SCAN permission, or Bluetooth just turned off
            scanner = null;
            scanTimeout.run();
        }
    }

    /** The device's own name, else the advertised one. */
    private static String name(ScanResult result) {
        String name = null;
        try {
            name = result.getDevice().getName();
        } catch (SecurityException e) { // no BLUETOOTH_CONNECT permission
        }
        ScanRecord record = result.getScanRecord();
        return name != null || record == null ? name : record.getDeviceName();
    }

    /** fuzzy: the name contains one of the rule's names; else it equals one. No names: every device. */
    private boolean nameMatches(String name) {
        String[] names = rule.getDeviceNames();
        if (names.length == 0) {
            return true;
        }
        for (String n : names) {
            if (name != null && (rule.isFuzzy() ? name.contains(n) : name.equals(n))) {
                return true;
            }
        }
        return false;
    }

    private void stopScan() {
        handler.removeCallbacks(scanTimeout);
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (IllegalStateException e) { // Bluetooth already off: the scan has ended with it
            }
        }
        scanner = null;
        scanCallback = null;
        scanUser = null;
    }

    /** Fails with ERROR_CODE_TIMEOUT when no connection is made within the connect over time. */
    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        Connection c = new Connection(bleDevice, callback);
        callback.onStartConnect();
        try {
            c.gatt = isBlueEnable() ? bleDevice.getDevice().connectGatt(context, rule.isAutoConnect(), c) : null;
        } catch (SecurityException e) { // no BLUETOOTH_CONNECT permission
        }
        if (c.gatt == null) {
            callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "connectGatt failed"));
            return null;
        }
        connections.add(c);
        handler.postDelayed(c, connectOverTime);
        return c.gatt;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection c : connections) {
            if (c.connected) {
                list.add(c.device);
            }
        }
        return list;
    }

    /** Disconnects every connected device; each gets onDisConnected(true, ...). */
    public void disconnectAllDevice() {
        for (Connection c : new ArrayList<>(connections)) {
            if (c.connected) {
                c.end();
                c.user.onDisConnected(true, c.device, c.gatt, BluetoothGatt.GATT_SUCCESS);
            }
        }
    }

    /** Stops the scan and drops every connection, without callbacks. */
    public void destroy() {
        stopScan();
        for (Connection c : new ArrayList<>(connections)) {
            c.end();
        }
    }

    /** One connectGatt: its state changes, and (run) its connect timeout. */
    private final class Connection extends BluetoothGattCallback implements Runnable {
        final BleDevice device;
        final BleGattCallback user;
        BluetoothGatt gatt;
        boolean connected;

        Connection(BleDevice device, BleGattCallback user) {
            this.device = device;
            this.user = user;
        }

        @Override
        public void run() {
            if (!connected) {
                end();
                user.onConnectFail(device, new BleException(BleException.ERROR_CODE_TIMEOUT, "connect timeout"));
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stateChanged(status, newState);
                }
            });
        }

        void stateChanged(int status, int newState) {
            if (!connections.contains(this)) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!connected) {
                    connected = true;
                    handler.removeCallbacks(this);
                    user.onConnectSuccess(device, gatt, status);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                boolean was = connected;
                end();
                if (was) {
                    user.onDisConnected(false, device, gatt, status);
                } else {
                    user.onConnectFail(device, new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status));
                }
            }
        }

        /** Drops this connection and closes its GATT client; later state changes are ignored. */
        void end() {
            connections.remove(this);
            handler.removeCallbacks(this);
            gatt.disconnect();
            gatt.close();
        }
    }
}
