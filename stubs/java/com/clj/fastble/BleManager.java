// Stand-in for the FastBle library (not served here): scanning and connecting handed on to Android's own Bluetooth LE API.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Devices come from BluetoothAdapter.getBluetoothLeScanner() (under Robolectric:
 * ShadowBluetoothLeScanner.addScanResult before scan(), ShadowBluetoothAdapter.setEnabled) and
 * connections from BluetoothDevice.connectGatt (ShadowBluetoothDevice.simulateGattConnectionChange).
 * Callbacks run on the main thread; scan and connect timeouts are main-Handler delays.
 * A connection counts as made at STATE_CONNECTED with GATT_SUCCESS.
 */
public class BleManager {

    private static final String TAG = "BleManager";
    private static final BleManager INSTANCE = new BleManager();

    private Context context;
    private BluetoothAdapter adapter;
    private Handler handler;
    private BleScanRuleConfig rule = new BleScanRuleConfig.Builder().build();
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private long connectOverTime = 10000L;
    private int operateTimeout = 5000;

    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private BleScanCallback scanUser;
    private final List<BleDevice> found = new ArrayList<>();
    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            finishScan();
        }
    };

    /** MAC → connection, for the connected devices. */
    private final Map<String, Connection> connected = new LinkedHashMap<>();
    private final List<Connection> connecting = new ArrayList<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        BluetoothManager bm = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bm != null ? bm.getAdapter() : null;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMillis) {
        reConnectCount = Math.max(0, count);
        reConnectInterval = Math.max(0, intervalMillis);
        return this;
    }

    public BleManager setConnectOverTime(long millis) {
        connectOverTime = millis;
        return this;
    }

    /** Kept for read/write operations, which the stand-in does not offer. */
    public BleManager setOperateTimeout(int millis) {
        operateTimeout = millis;
        return this;
    }

    public void initScanRule(BleScanRuleConfig config) {
        rule = config != null ? config : new BleScanRuleConfig.Builder().build();
    }

    public boolean isBlueEnable() {
        BluetoothAdapter a = adapter();
        try {
            return a != null && a.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- scan

    public void scan(BleScanCallback callback) {
        if (callback == null) {
            return;
        }
        BluetoothLeScanner s = null;
        if (scanCallback == null && isBlueEnable()) {
            s = adapter().getBluetoothLeScanner();
        }
        if (s == null) {
            callback.onScanStarted(false);
            return;
        }
        List<ScanFilter> filters = null; // null: every advertisement; names are matched below
        if (!rule.isFuzzy() && rule.getDeviceNames().length > 0) {
            filters = new ArrayList<>();
            for (String n : rule.getDeviceNames()) {
                filters.add(new ScanFilter.Builder().setDeviceName(n).build());
            }
        }
        found.clear();
        scanner = s;
        scanUser = callback;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                final ScanCallback self = this;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        onResult(self, result);
                    }
                });
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult r : results) {
                    onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                log("scan failed: " + errorCode);
                final ScanCallback self = this;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (self == scanCallback) {
                            finishScan();
                        }
                    }
                });
            }
        };
        callback.onScanStarted(true);
        if (rule.getScanTimeOut() > 0) {
            handler().postDelayed(scanTimeout, rule.getScanTimeOut());
        }
        try {
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            s.startScan(filters, settings, scanCallback);
        } catch (RuntimeException e) { // SecurityException without the scan permission
            log("startScan: " + e);
            finishScan();
        }
    }

    private void onResult(ScanCallback from, ScanResult r) {
        if (from != scanCallback || r == null || r.getDevice() == null) {
            return;
        }
        ScanRecord record = r.getScanRecord();
        String advertised = record != null ? record.getDeviceName() : null;
        String known = deviceName(r.getDevice());
        if (!nameMatches(known) && !nameMatches(advertised)) {
            return;
        }
        BleDevice device = new BleDevice(r.getDevice(), known != null ? known : advertised, r.getRssi(),
                record != null ? record.getBytes() : null, r.getTimestampNanos());
        boolean isNew = true;
        for (BleDevice d : found) {
            isNew &= !d.getMac().equals(device.getMac());
        }
        BleScanCallback user = scanUser;
        user.onLeScan(device);
        if (isNew && from == scanCallback) {
            found.add(device);
            user.onScanning(device);
        }
    }

    private boolean nameMatches(String name) {
        String[] names = rule.getDeviceNames();
        if (names.length == 0) {
            return true;
        }
        for (String n : names) {
            if (name != null && n != null && (rule.isFuzzy() ? name.contains(n) : name.equals(n))) {
                return true;
            }
        }
        return false;
    }

    private void finishScan() {
        BleScanCallback user = scanUser;
        stopScanQuietly();
        if (user != null) {
            user.onScanFinished(new ArrayList<>(found));
        }
    }

    private void stopScanQuietly() {
        handler().removeCallbacks(scanTimeout);
        if (scanner != null && scanCallback != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (RuntimeException e) {
                log("stopScan: " + e);
            }
        }
        scanner = null;
        scanCallback = null;
        scanUser = null;
    }

    // ---------------------------------------------------------------- connect

    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        if (bleDevice == null || callback == null) {
            return null;
        }
        if (!isBlueEnable() || bleDevice.getDevice() == null) {
            callback.onConnectFail(bleDevice, new BleException(BleException.ERROR_CODE_OTHER, "Bluetooth not enabled"));
            return null;
        }
        Connection c = new Connection(bleDevice, callback, reConnectCount);
        connecting.add(c);
        callback.onStartConnect();
        c.attempt();
        return c.gatt;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection c : connected.values()) {
            list.add(c.device);
        }
        return list;
    }

    /** Disconnects every connected device; each gets onDisConnected(true, ...). */
    public void disconnectAllDevice() {
        for (Connection c : new ArrayList<>(connected.values())) {
            c.end(true);
        }
    }

    /** Stops the scan and drops every connection, without callbacks. */
    public void destroy() {
        stopScanQuietly();
        for (Connection c : new ArrayList<>(connecting)) {
            c.end(false);
        }
        for (Connection c : new ArrayList<>(connected.values())) {
            c.end(false);
        }
        found.clear();
    }

    private final class Connection {
        final BleDevice device;
        final BleGattCallback user;
        int retriesLeft;
        BluetoothGatt gatt;
        boolean isConnected;
        boolean done;
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (!done && !isConnected) {
                    close();
                    finish();
                    user.onConnectFail(device, new BleException(BleException.ERROR_CODE_TIMEOUT, "connect timeout"));
                }
            }
        };

        Connection(BleDevice device, BleGattCallback user, int retries) {
            this.device = device;
            this.user = user;
            this.retriesLeft = retries;
        }

        void attempt() {
            if (done) {
                return;
            }
            BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            stateChanged(g, status, newState);
                        }
                    });
                }
            };
            BluetoothDevice d = device.getDevice();
            try {
                gatt = Build.VERSION.SDK_INT >= 23
                        ? d.connectGatt(context, rule.isAutoConnect(), gattCallback, BluetoothDevice.TRANSPORT_LE)
                        : d.connectGatt(context, rule.isAutoConnect(), gattCallback);
            } catch (RuntimeException e) { // SecurityException without the connect permission
                log("connectGatt: " + e);
                gatt = null;
            }
            if (gatt == null) {
                finish();
                user.onConnectFail(device, new BleException(BleException.ERROR_CODE_OTHER, "connectGatt failed"));
                return;
            }
            handler().postDelayed(timeout, connectOverTime);
        }

        void stateChanged(BluetoothGatt g, int status, int newState) {
            if (done || g != gatt) {
                return;
            }
            log("state " + device.getMac() + " status=" + status + " newState=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!isConnected) {
                    isConnected = true;
                    handler().removeCallbacks(timeout);
                    connecting.remove(this);
                    connected.put(device.getMac(), this);
                    user.onConnectSuccess(device, g, status);
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                close();
                if (isConnected) {
                    finish();
                    user.onDisConnected(false, device, g, status);
                } else if (retriesLeft > 0) {
                    retriesLeft--;
                    gatt = null;
                    handler().removeCallbacks(timeout);
                    handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            attempt();
                        }
                    }, reConnectInterval);
                } else {
                    finish();
                    user.onConnectFail(device, new BleException(BleException.ERROR_CODE_GATT, "gatt status " + status));
                }
            }
        }

        /** Ends this connection at the app's request; notify: report onDisConnected(true) if it was connected. */
        void end(boolean notify) {
            if (done) {
                return;
            }
            boolean was = isConnected;
            BluetoothGatt g = gatt;
            finish();
            if (g != null) {
                try {
                    g.disconnect();
                } catch (RuntimeException e) {
                    log("disconnect: " + e);
                }
            }
            close();
            if (notify && was) {
                user.onDisConnected(true, device, g, BluetoothGatt.GATT_SUCCESS);
            }
        }

        private void finish() {
            done = true;
            isConnected = false;
            handler().removeCallbacks(timeout);
            connecting.remove(this);
            if (connected.get(device.getMac()) == this) {
                connected.remove(device.getMac());
            }
        }

        private void close() {
            if (gatt != null) {
                try {
                    gatt.close();
                } catch (RuntimeException e) {
                    log("close: " + e);
                }
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private BluetoothAdapter adapter() {
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        return adapter;
    }

    private static String deviceName(BluetoothDevice d) {
        try {
            return d.getName();
        } catch (SecurityException e) { // no BLUETOOTH_CONNECT permission
            return null;
        }
    }

    private Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            handler().post(r);
        }
    }

    private void log(String msg) {
        if (log) {
            Log.d(TAG, msg);
        }
    }
}
