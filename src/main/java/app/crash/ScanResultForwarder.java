/*
 * Receives successful results from the QR scanner and passes the scanned text, with the owning
 * ScanHandler's activity, first to MainActivity.setPendingCode and then to
 * MainActivity.startChargeFromCode.
 */
package app.crash;

import cn.bertsir.zbar.QrManager;

import com.braviria.ryc.MainActivity;
import com.braviria.ryc.MainActivity.ScanHandler;

/** 扫码结果转发到 MainActivity 的实现。 */
public class ScanResultForwarder implements QrManager.OnScanResultCallback {
    public final ScanHandler owner;

    public ScanResultForwarder(ScanHandler owner) { this.owner = owner; }

    @Override
    public void onScanSuccess(String result) {
        MainActivity.setPendingCode(owner.activity, result);
        MainActivity.startChargeFromCode(owner.activity, result);
    }
}
