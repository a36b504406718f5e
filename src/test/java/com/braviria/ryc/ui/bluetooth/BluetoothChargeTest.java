/*
 * Checks BluetoothActivity, the Bluetooth charging page opened from the scan page's button. The
 * page follows the adapter's on and off state, lists chargers whose names begin with its
 * nameCharging prefix, connects over GATT and passes the chosen gun code on to
 * ConfirmChargeActivity. The charger helpers build raw advertising records carrying the gun code
 * and give them to the shadow LE scanner before the page scans. Setup logs in and grants camera,
 * location and Bluetooth permissions, and the BleManager singleton is destroyed after each test.
 */
package com.braviria.ryc.ui.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.braviria.ryc.AppTestBase;
import com.braviria.ryc.R;
import com.braviria.ryc.ui.ScanCodeActivity;
import com.braviria.ryc.ui.scan.ConfirmChargeActivity;
import com.clj.fastble.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** A charger found over Bluetooth reaches the confirm page. */
public class BluetoothChargeTest extends AppTestBase {
    /**
     * MAC is the address of the charger the page connects to, and OTHER_MAC is a second charger
     * seen on a later scan.
     */
    static final String MAC = "00:11:22:33:44:55";
    static final String OTHER_MAC = "66:77:88:99:AA:BB";

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** A charger advertising its 8-character gun code: the first fe is followed by 09, the code starts at byte 9. */
    static ScanResult charger(String name, String gunCode) throws Exception {
        return charger(MAC, name, gunCode, 0x09);
    }

    /** The same, with the byte after fe that gives the code's length. */
    static ScanResult charger(String mac, String name, String gunCode, int length) throws Exception {
        // The record is 17 bytes. It starts with a 3-byte flags structure (length 2, type 1, value
        // 6). A structure of length 0x0d = 13 follows, covering the 0xff type byte and twelve data
        // bytes: fe, the length byte, 00, 01 and the eight code bytes. It ends at byte 16.
        byte[] rec = new byte[17];
        byte[] head = {0x02, 0x01, 0x06, 0x0d, (byte) 0xff, (byte) 0xfe, (byte) length, 0x00, 0x01};
        System.arraycopy(head, 0, rec, 0, 9);
        // Exactly eight ASCII bytes are copied, so a code shorter than eight characters throws
        // here.
        System.arraycopy(gunCode.getBytes(StandardCharsets.US_ASCII), 0, rec, 9, 8);
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        // parseFromBytes is hidden from the public SDK, so it is reached by reflection. The static
        // method gets null as its receiver.
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) rec);
        // The result reports a signal strength of -50 dBm, stamped with the current time.
        return new ScanResult(device, record, -50, System.nanoTime());
    }

    @Before
    public void grant() {
        // Clears any code QrManager holds, so the scan page starts with none.
        cn.bertsir.zbar.QrManager.setScannedCode(null);
        loginAs("13800000001", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void disconnect() {
        // Destroying the singleton keeps one test's Bluetooth state from carrying into the next.
        BleManager.getInstance().destroy();
    }

    /** The Bluetooth page as the scan page's button opens it. */
    ActivityController<BluetoothActivity> openFromScanPage() {
        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        // Taps the scan page's button, then builds the page from the intent that button started,
        // so it gets the same extras.
        findText(scan.getWindow().getDecorView(), "蓝牙充电").performClick();
        Intent intent = shadowOf(scan).getNextStartedActivity();
        assertEquals(BluetoothActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BluetoothActivity.class, intent).setup();
    }

    /** The Bluetooth page, connected to the charger its scan found. */
    BluetoothActivity connectedPage() throws Exception {
        shadowOf(adapter()).setEnabled(true);
        // Built but not set up, this instance runs no lifecycle. It is only read for nameCharging,
        // the prefix the page looks for in device names.
        BluetoothActivity bt = Robolectric.buildActivity(BluetoothActivity.class).get(); // for its name prefix
        // The result sits in the scanner before the page opens, so the page's first scan finds it.
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(charger(bt.nameCharging + "-01", "88010102"));
        BluetoothActivity page = openFromScanPage().get();
        assertEquals("蓝牙已开启", page.statusText.getText().toString());
        // Each poll advances the clock 100 ms so the scan callbacks run, until exactly one device
        // is listed.
        waitUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return page.devices.size() == 1; });

        // The first row's view is built from the adapter to pass along with the item click.
        View row = page.adapter.getView(0, null, page.listView);
        page.listView.performItemClick(row, 0, 0);
        // The shadow device reports the GATT connection as successful, completing the connect the
        // row click started.
        shadowOf(adapter().getRemoteDevice(MAC)).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        waitUntil(() -> page.bleDevice != null);
        assertTrue(page.statusText.getText().toString().startsWith("蓝牙已连接:" + bt.nameCharging + "-01"));
        return page;
    }

    @Test
    public void chargerFoundByScanReachesConfirm() throws Exception {
        BluetoothActivity page = connectedPage();
        page.connectButton.performClick();
        // The confirm page is not launched at once, so the test waits until a launch is queued.
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        ConfirmChargeActivity confirm = next(page, ConfirmChargeActivity.class);
        // The gun code is the one in the connected charger's advertising record.
        assertEquals("88010102", ((android.widget.TextView) confirm.findViewById(R.id.tv_gun_num)).getText().toString());
        assertEquals("西湖文化广场充电站", ((android.widget.TextView) confirm.findViewById(R.id.tv_park_name)).getText().toString());
    }

    @Test
    public void aRescanWhileConnectedKeepsTheConnectedChargersCode() throws Exception {
        BluetoothActivity page = connectedPage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the first scan ends
        // another charger nearby, whose record gives a code longer than the record holds
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(charger(OTHER_MAC, page.nameCharging + "-02", "88020202", 0x99));
        page.refreshLayout.autoRefresh();
        // Polls in 100 ms steps until the second charger appears in the list.
        waitUntil(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return page.devices.stream().anyMatch(d -> d.getMac().equals(OTHER_MAC)); });

        page.connectButton.performClick();
        waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        ConfirmChargeActivity confirm = next(page, ConfirmChargeActivity.class);
        // The code is still 88010102, from the connected charger, not from the newly scanned one.
        assertEquals("88010102", ((android.widget.TextView) confirm.findViewById(R.id.tv_gun_num)).getText().toString());
    }

    @Test
    public void bluetoothOffThenOnFollowsTheAdapterAndConnectNeedsADevice() {
        // With the adapter off before the page opens, the page says Bluetooth is off and hides the
        // device list.
        shadowOf(adapter()).setEnabled(false);
        BluetoothActivity page = openFromScanPage().get();
        assertEquals("蓝牙未开启", page.statusText.getText().toString());
        assertEquals(View.GONE, page.deviceListLayout.getVisibility());

        shadowOf(adapter()).setEnabled(true);
        // The page follows the adapter through its state-change broadcast, sent here with
        // STATE_ON.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, page.deviceListLayout.getVisibility());
        assertEquals("蓝牙已开启", page.statusText.getText().toString());

        // With no device connected, the connect button shows a toast and opens nothing.
        page.connectButton.performClick();
        assertEquals("蓝牙未连接", lastToast());
    }
}
