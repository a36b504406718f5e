/*
 * Receives the result of a pay request started through the WX open SDK: onCreate and onNewIntent
 * hand the intent to IWXAPI.handleIntent, which calls onResp back. A successful pay result posts a
 * refresh event and opens PaySuccessActivity with the stored amount and order number. A failed or
 * cancelled one only shows a toast, and every response ends the activity.
 */
package com.braviria.ryc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.ui.me.money.PaySuccessActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import app.util.ConvertUtil;
import app.util.ToastHelper;

/**
 * 微信支付结果页（微信回调 包名.wxapi.WXPayEntryActivity）。下单时把 appId、金额（元）和订单号放在静态字段里；
 * 支付成功发出 "wxPay" 并打开充值结果页（type 2 按订单号查询充值状态），失败或取消只提示。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    // 开放平台给本应用的 AppID（分享用）和邀请小程序（0 正式版，1 测试版，2 体验版）的原始 ID，按发布配置填写
    public static final String WX_APP_ID = "wx0000000000000000";
    public static final int MINI_PROGRAM_TYPE = 0;
    public static final String MINI_PROGRAM_USER_NAME = "gh_000000000000";

    /**
     * Static, so values set before paying are still there when the SDK starts this activity; they
     * stay until they are overwritten.
     */
    public static String appId;
    public static double money;
    public static String orderNo;

    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a stored appId, the fixed WX_APP_ID is used to build the API.
        api = WXAPIFactory.createWXAPI(this, appId == null ? WX_APP_ID : appId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are ignored, apart from the finish below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new RefreshMessageEvent("wxPay"));
                Intent intent = new Intent(this, PaySuccessActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("money", ConvertUtil.formatDecimal(money, 2));
                intent.putExtra("orderNum", orderNo);
                startActivity(intent);
            } else {
                ToastHelper.showToast(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败");
            }
        }
        finish();
    }
}
