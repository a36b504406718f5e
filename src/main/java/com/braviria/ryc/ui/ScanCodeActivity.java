/*
 * Scan page: once the camera permission is granted, it polls QrManager every 500 ms for a decoded
 * code. On the first code, it finishes and passes the code to the result callback. Polling runs
 * only while the page is resumed: onPause cancels it, and onResume restarts it once permission is
 * known. The two buttons leave for manual code entry or Bluetooth charging instead.
 */
package com.braviria.ryc.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.bertsir.zbar.QrConfig;
import cn.bertsir.zbar.QrManager;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.ui.bluetooth.BluetoothActivity;
import com.braviria.ryc.ui.scan.InputCodeActivity;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/**
 * 扫码页（交给 QrManager.startScan 的界面）：有相机权限时每 0.5 秒读一次相机看到的码，读到后交给
 * startScan 的回调并关闭。扫不了码时可以手动输入桩号或用蓝牙充电。
 */
public class ScanCodeActivity extends BaseActivity {
    public static QrConfig qrConfig = new QrConfig();

    public final Handler handler = new Handler();
    public TextView hintText;
    /**
     * Set when permission is granted and cleared when a code is taken, so onResume does not start
     * polling after a result.
     */
    public boolean cameraReady;

    public final Runnable readCode = new Runnable() {
        @Override
        public void run() {
            String code = QrManager.getScannedCode();
            // No code yet: check again in 500 ms.
            if (code == null) {
                handler.postDelayed(this, 500);
                return;
            }
            QrManager.OnScanResultCallback callback = QrManager.getInstance().getResultCallback();
            // Clearing the flag stops onResume from polling again if the page resumes before it is
            // gone.
            cameraReady = false;
            finish();
            // With a null callback the code is dropped, and only the page closes.
            if (callback != null) {
                callback.onScanSuccess(code);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        initTitleToolbar("扫码充电", findViewById(R.id.toolbar));
        hintText = findViewById(R.id.scan_hint);
        hintText.setText("正在打开相机");
        TextView inputButton = findViewById(R.id.btn_input_code), bluetoothButton = findViewById(R.id.btn_bluetooth);
        inputButton.setText("手动输入桩号");
        bluetoothButton.setText("蓝牙充电");
        inputButton.setOnClickListener(v -> {
            startActivity(new Intent(this, InputCodeActivity.class));
            finish();
        });
        bluetoothButton.setOnClickListener(v -> {
            startActivity(new Intent(this, BluetoothActivity.class));
            finish();
        });
        XXPermissions.with(this).permission(Manifest.permission.CAMERA).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                cameraReady = true;
                hintText.setText("将二维码放入框内，即可自动扫描");
                startReading();
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                hintText.setText("相机权限被拒绝，可手动输入桩号");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraReady) {
            startReading();
        }
    }

    private void startReading() {
        // Removing first keeps exactly one pending poll when both onGranted and onResume call
        // this.
        handler.removeCallbacks(readCode);
        handler.postDelayed(readCode, 500);
    }

    @Override
    public void onPause() {
        // Stops polling while the page is not in front.
        handler.removeCallbacks(readCode);
        super.onPause();
    }
}
