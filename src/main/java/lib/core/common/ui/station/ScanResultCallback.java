/*
 * Forwards the scanned string unchanged to StationMapActivity.openConfirmCharge. Nothing is
 * checked or trimmed here, so an empty or odd scan reaches the activity as it is.
 */
package lib.core.common.ui.station;

import cn.bertsir.zbar.QrManager;

import com.braviria.ryc.ui.station.StationMapActivity;

/** 地图页电站弹窗扫码的结果：用扫到的枪号查询充电信息并打开确认充电页。 */
public class ScanResultCallback implements QrManager.OnScanResultCallback {
    public final StationMapActivity owner;

    public ScanResultCallback(StationMapActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onScanSuccess(String result) {
        owner.openConfirmCharge(result);
    }
}
