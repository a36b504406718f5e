// Stand-in for zbar's QrManager (camera QR scanner, not served here). Input hook: the code the "camera" reads is the one the run sets with QrManager.setScannedCode(code).
package cn.bertsir.zbar;

import android.app.Activity;
import android.content.Intent;

/**
 * startScan keeps the callback and starts the given scan activity; that activity reads
 * QrManager.getScannedCode() (what the camera sees, set by the run) and delivers it through
 * QrManager.getInstance().getResultCallback().onScanSuccess(code). Without a scan activity class,
 * startScan delivers the set code at once (nothing when none is set).
 */
public class QrManager {

    private static final QrManager INSTANCE = new QrManager();
    private static volatile String scannedCode;

    private QrConfig config;
    private OnScanResultCallback resultCallback;

    public interface OnScanResultCallback {
        void onScanSuccess(String result);
    }

    public static QrManager getInstance() {
        return INSTANCE;
    }

    /** The code in front of the camera; null: nothing readable. */
    public static void setScannedCode(String code) {
        scannedCode = code;
    }

    public static String getScannedCode() {
        return scannedCode;
    }

    public QrManager init(QrConfig config) {
        this.config = config;
        return this;
    }

    public QrConfig getConfig() {
        return config;
    }

    public OnScanResultCallback getResultCallback() {
        return resultCallback;
    }

    public void startScan(Activity activity, OnScanResultCallback callback, Class<?> scanActivity) {
        resultCallback = callback;
        if (scanActivity != null) {
            activity.startActivity(new Intent(activity, scanActivity));
        } else if (callback != null && scannedCode != null) {
            callback.onScanSuccess(scannedCode);
        }
    }
}
