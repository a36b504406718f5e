package app.redpacket;

import com.braviria.ryc.ui.active.teghin.RedPacketRainActivity;

import app.request.params.ParamBuilder;

/** 红包雨页的回调：点中红包累加个数，雨停后提交领取结果。 */
public class RedPacketRainListener {
    public final RedPacketRainActivity activity;

    public RedPacketRainListener(RedPacketRainActivity activity) {
        this.activity = activity;
    }

    public void onPacketCaught(ParamBuilder packet) {
        activity.userGetCount++;
        activity.packetCountText.setText("红包:X" + activity.userGetCount);
    }

    public void onRainFinished() {
        if (!activity.isFinishing()) {
            activity.submitReward();
        }
    }
}
