/*
 * Shows an invite-friends reward page: it loads the current invitation activity, the user's reward
 * totals and their invitee list, and lets the user share an invite link or mini-program card to
 * WeChat, SMS or the clipboard. Each onStart starts two parallel requests, one for activity info
 * and one for share/description settings. Because either may finish first, both callbacks call
 * updateInviteDesc and refreshShareUrlValue, and those methods return early until both halves of
 * their inputs are present. The activity-info callback then chains the stats and invite-list
 * requests using the activity uuid. The fields shareUrl, inviteUuid, rewardAmount and
 * activityEnded act as shared state that gates the invite and share actions.
 */
package com.braviria.ryc.ui.active.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.AdapterTypeBean;
import com.braviria.ryc.utils.SocializeMedia;
import com.braviria.ryc.widget.XRecyclerView;
import com.braviria.ryc.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.StringUtils;
import app.ui.CenterDialog;
import app.ui.SharePopup;
import app.ui.ShareSheet.ShareItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 邀请有礼
 */
public class InviteGiftActivity extends BaseActivity implements View.OnClickListener {
    /**
     * View references bound once in initViews; every network callback writes into them on the main
     * thread.
     */
    private TextView sloganView;
    private View moreButton;
    private TextView loadMoreText;
    private TextView totalRewardView;
    private TextView pendingRewardView;
    private TextView acquiredRewardView;
    private TextView invitedCountView;
    private XRecyclerView recyclerView;
    private XRecyclerView.XRecyclerViewAdapter adapter;
    private TextView inviteDescView;
    private TextView rulesView;

    /**
     * Recreated on every tap of the share button, so it always refers to the most recently shown
     * popup.
     */
    private SharePopup popupMenu;
    /**
     * Subscriptions for the activity-info, stats and settings requests, kept so disposeRequests
     * can cancel them before reloading or on destroy.
     */
    private Disposable activityDisposable;
    private Disposable statsDisposable;
    private Disposable settingsDisposable;
    /**
     * Built by refreshShareUrlValue only once serverUrl and inviteUuid are both non-empty; while
     * empty, share and the invite screen get no usable link.
     */
    private String shareUrl = "";
    /**
     * Activity uuid from the activity-info response; empty until that request succeeds, which the
     * more button uses to decide whether to reload everything.
     */
    private String inviteUuid = "";
    private String activityRemark = "";
    /**
     * serverUrl, titlePrefix and invitationRemark are filled only by the settings request.
     */
    private String serverUrl = "";
    private String titlePrefix = "";
    private String invitationRemark = "";
    /**
     * Per-invite reward in whole yuan, from invitedCouponSum divided by 100 with integer division,
     * so 1550 becomes 15; share does nothing while this is 0 or less.
     */
    private int rewardAmount = 0;
    /**
     * Shown when no activity is returned; its button closes the whole screen.
     */
    private CenterDialog endedDialog;
    /**
     * Shown when the activity has ended or an ended-activity action is tried; its button only
     * dismisses, so the user stays on the page.
     */
    private CenterDialog endedDialogStay;
    /**
     * Set from the parsed endTime; blocks the invite and share actions while true.
     */
    private boolean activityEnded = false;
    /**
     * Backing list shared with the adapter; loadInviteList clears and refills it, then notifies
     * the adapter.
     */
    private List<AdapterTypeBean> items=new ArrayList<>();

    /**
     * Both dialogs are built here so they exist before onStart's first request can show one of
     * them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_gift);
        initViews();
        initEndedDialog();
        initEndedDialogStay();
    }

    /**
     * Cancels pending requests before teardown so their callbacks don't touch views of a destroyed
     * activity.
     */
    @Override
    public void onDestroy() {
        disposeRequests();
        super.onDestroy();
    }

    /**
     * Reloads in collapsed mode each time the screen becomes visible, for example after returning
     * from the invite screen, so the list falls back to at most three rows.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadActivityInfo(false);
    }

    /**
     * 初始化控件与点击事件
     */
    private void initViews() {
        initTitleToolbar("邀新有礼", (Toolbar) findViewById(R.id.title_toolbar));
        sloganView = findViewById(R.id.slogan);
        findViewById(R.id.share_popup_btn).setOnClickListener(this);
        findViewById(R.id.share_to_friends_btn).setOnClickListener(this);
        findViewById(R.id.invite_btn).setOnClickListener(this);
        moreButton = findViewById(R.id.more_btn);
        moreButton.setOnClickListener(this);
        loadMoreText = findViewById(R.id.load_more_text);
        totalRewardView = findViewById(R.id.reward_count);
        acquiredRewardView = findViewById(R.id.acquired_count);
        pendingRewardView = findViewById(R.id.pending_count);
        invitedCountView = findViewById(R.id.invited_count);
        rulesView = findViewById(R.id.rules);
        inviteDescView = findViewById(R.id.invite_desc);
        recyclerView = findViewById(R.id.list_view);
        // Item clicks are ignored; the adapter is given item_invite for rows and item_empty,
        // presumably for an empty list.
        adapter = new XRecyclerView.XRecyclerViewAdapter(this, items, new XRecyclerView.XRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AdapterTypeBean bean, int cursor) {

            }
        }, R.layout.item_invite,R.layout.item_empty) {

            @Override
            public void bindItem(XViewHolder holder, AdapterTypeBean bean, int position) {

                Map<String,Object> item=bean.getData();
                int type=bean.getType();
                // Only type 0 rows are bound, and loadInviteList creates only type 0 beans.
                if(type==0) {
                    holder.setItemClick(R.id.item_invite);
                    TextView mobileView = holder.getView(R.id.invitee_mobile);
                    TextView signedView = holder.getView(R.id.signed);
                    TextView stateView = holder.getView(R.id.state);
                    mobileView.setText(ConvertUtil.toStringSafe(item.get("invitedMobile")));
                    String msg = "";
                    // Status 1 shows the registry time, while 0 and 2 show the server's remark.
                    // Any other status leaves the state text as it was and sets an empty message.
                    switch (ConvertUtil.toInteger(item.get("status"))) {
                        case 1:
                            stateView.setText("邀请成功");
                            msg = ConvertUtil.toStringSafe(item.get("registryTime"));
                            break;
                        case 0:
                            stateView.setText("正在路上");
                            msg = ConvertUtil.toStringSafe(item.get("remark"));
                            break;
                        case 2:
                            stateView.setText("尚未注册");
                            msg = ConvertUtil.toStringSafe(item.get("remark"));
                            break;
                    }
                    signedView.setText(msg);
                }

            }
        };
        recyclerView.setAdapter(adapter);
        // Pull-to-refresh and load-more are both off; paging is done by the more button and a full
        // reload.
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setPullLoadEnable(false);
    }

    /**
     * Same layout and text as initEndedDialogStay; the only difference is that dismissing this one
     * finishes the activity.
     */
    private void initEndedDialog() {
        View view = LayoutInflater.from(InviteGiftActivity.this).inflate(R.layout.dialog_progress, null);
        TextView titleView = view.findViewById(R.id.title);
        TextView messageView = view.findViewById(R.id.msg);
        TextView cancelButton = view.findViewById(R.id.dialog_left_button);
        titleView.setText("提示");
        messageView.setText("您来晚了，活动已经结束！");
        cancelButton.setText("知道了");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endedDialog.dismiss();
                finish();
            }
        });
        endedDialog = new CenterDialog(this, view, false, false);
    }

    private void initEndedDialogStay() {
        View view = LayoutInflater.from(InviteGiftActivity.this).inflate(R.layout.dialog_progress, null);
        TextView titleView = view.findViewById(R.id.title);
        TextView messageView = view.findViewById(R.id.msg);
        TextView cancelButton = view.findViewById(R.id.dialog_left_button);
        titleView.setText("提示");
        messageView.setText("您来晚了，活动已经结束！");
        cancelButton.setText("知道了");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endedDialogStay.dismiss();
            }
        });
        endedDialogStay = new CenterDialog(this, view, false, false);
    }

    /**
     * The invite and share buttons check activityEnded and the loaded values at tap time, so they
     * depend on the activity-info request having finished.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.more_btn:
                // Disabled while loading so repeated taps don't stack requests; loadInviteList
                // re-enables it only in collapsed mode or on error, so after expanding it stays
                // disabled until the next collapsed reload.
                moreButton.setClickable(false);
                loadMoreText.setText("");
                // Without a uuid the invite list can't be requested, so the whole activity is
                // reloaded with showAll true, which also skips the stats request.
                if (StringUtils.isEmpty(inviteUuid)) {
                    //没请求出活动信息
                    loadActivityInfo(true);
                } else {
                    //显示更多
                    loadInviteList(true, inviteUuid);
                }
                break;
            case R.id.invite_btn:
                if (activityEnded) {
                    endedDialogStay.show();
                    return;
                }
                Intent intent = new Intent(InviteGiftActivity.this, ToInviteActivity.class);
                // shareUrl may still be empty here if the settings request has not completed.
                intent.putExtra("url", shareUrl);
                startActivity(intent);
                break;
            case R.id.share_to_friends_btn:
                share(SocializeMedia.WEIXIN);
                break;
            case R.id.share_popup_btn:
                showPopupMenu(view);
                break;
        }
    }

    /**
     * 请求活动信息
     *
     * @param showAll 是否显示全部记录
     */
    private void loadActivityInfo(final boolean showAll) {
        // Cancels earlier activity, stats and settings requests first, so a reload from onStart or
        // the more button doesn't leave stale callbacks writing over new data.
        disposeRequests();
        activityDisposable = ApiClient.createAuthApi("https://app.example")
                .getInvitationActivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(InviteGiftActivity.this) {
                    @Override
                    public void onSuccess(Map<String, Object> data) {

                        // An absent or empty result is treated as no current activity and closes
                        // the screen via endedDialog.
                        Map<String, Object> current = ConvertUtil.firstNonEmpty(data.get("result"), new HashMap<>());
                        if (current.isEmpty()) {
                            endedDialog.show();
                            return;
                        }
                        // endTime must match this pattern in the device locale; if it doesn't
                        // parse, activityEnded keeps its previous value and the rest of the fields
                        // are still applied.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        try {
                            Date endDate = formatter.parse(ConvertUtil.toStringSafe(current.get("endTime")));
                            // An end time equal to the current moment already counts as ended.
                            activityEnded = endDate.getTime() <= new Date().getTime();
                            if (activityEnded) {
                                endedDialogStay.show();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        activityRemark = ConvertUtil.toStringSafe(current.get("activityRemark"));
                        inviteUuid = ConvertUtil.toStringSafe(current.get("uuid"));
                        rewardAmount = ConvertUtil.toInteger(current.get("invitedCouponSum")) / 100;
                        sloganView.setText(ConvertUtil.toStringSafe(current.get("activitySlogan")));
                        // Order matters: inviteUuid and activityRemark must be set before
                        // updateInviteDesc and refreshShareUrlValue read them, and before the uuid
                        // is passed to the stats and list requests.
                        refreshSettingsFromMap(current);
                        updateInviteDesc();
                        refreshShareUrlValue();
                        loadStats(showAll, inviteUuid);
                        loadInviteList(showAll, inviteUuid);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });

        // Runs in parallel with the activity-info request; it needs no uuid, so it doesn't wait
        // for it.
        settingsDisposable = ApiClient.createAuthApi("https://app.example")
                .getInvitationActivityRemark()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(InviteGiftActivity.this) {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(data.get("result"), new HashMap<>());
                        invitationRemark = ConvertUtil.toStringSafe(result.get("invitationActivityRemark"));
                        titlePrefix = ConvertUtil.toStringSafe(result.get("invitationTitlePrefix"));
                        serverUrl = ConvertUtil.toStringSafe(result.get("invitationServerUrl"));
                        // These calls finish the description and share link if the activity-info
                        // response came first; otherwise they return early and the later callback
                        // completes them.
                        updateInviteDesc();
                        refreshShareUrlValue();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * 请求邀请记录
     *
     * @param showAll    是否显示全部记录
     * @param inviteUuid 活动ID
     */
    private void loadInviteList(final boolean showAll, String inviteUuid) {

        // disposeRequest is called before requestDisposable is replaced, so only one list request
        // is outstanding at a time.
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://app.example")
                .getInvitationRecord(inviteUuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(InviteGiftActivity.this) {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        // A missing or empty result shows an empty list rather than an error.
                        List<Map<String, Object>> result = ConvertUtil.firstNonEmpty(data.get("result"), new ArrayList<>());

                        items.clear();
                        // Collapsed mode with at least three records shows only the first three;
                        // otherwise every record is shown. For example, 5 records and showAll
                        // false give 3 rows, while 2 records give 2 rows.
                        if (!(!showAll && result.size() >= 3)) {
                            for (Map<String, Object> item : result) {
                                AdapterTypeBean itemTypeBean = new AdapterTypeBean();
                                itemTypeBean.setType(0);
                                itemTypeBean.setData(item);
                                items.add(itemTypeBean);
                            }
                        } else {
                            for (int i = 0; i < 3; i++) {
                                AdapterTypeBean itemTypeBean = new AdapterTypeBean();
                                itemTypeBean.setType(0);
                                itemTypeBean.setData(result.get(i));
                                items.add(itemTypeBean);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Only collapsed mode offers expansion again, even when the list had fewer
                        // than three records.
                        if (!showAll) {
                            moreButton.setClickable(true);
                            loadMoreText.setText("展开更多");
                        }
                        recyclerView.stopRefresh();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the more button is restored in either mode so the user can
                        // retry.
                        showToast("网络错误", 0);
                        moreButton.setClickable(true);
                        loadMoreText.setText("展开更多");
                        recyclerView.stopRefresh();
                    }
                });
    }

    /**
     * 请求被邀请人统计信息
     *
     * @param showAll    是否显示全部记录，为 true 时不请求
     * @param inviteUuid 活动ID
     */
    private void loadStats(final boolean showAll, String inviteUuid) {
        // Expanding the list doesn't change the totals, so stats are requested only in collapsed
        // mode.
        if (showAll)
            return;
        statsDisposable = ApiClient.createAuthApi("https://app.example")
                .getInvitationCount(inviteUuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(InviteGiftActivity.this) {

                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(data.get("result"), new HashMap<>());
                        int acquired = ConvertUtil.toInteger(result.get("acquired"));
                        int pending = ConvertUtil.toInteger(result.get("getting"));
                        int invited = ConvertUtil.toInteger(result.get("invitationNum"));
                        int sum = ConvertUtil.toInteger(result.get("invitationSum"));
                        // Amounts arrive in hundredths and are divided with integer division
                        // before formatting, so a sum of 2599 displays as 25; the invitee count is
                        // shown as is.
                        totalRewardView.setText(ConvertUtil.formatDecimal(sum / 100, 0));
                        pendingRewardView.setText(ConvertUtil.formatDecimal(pending / 100, 0));
                        acquiredRewardView.setText(ConvertUtil.formatDecimal(acquired / 100, 0));
                        invitedCountView.setText(ConvertUtil.formatDecimal(invited, 0));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * 刷新活动规则参数
     */
    private void refreshSettingsFromMap(Map<String, Object> map) {
        // Builds the five-line rules text from the same activity map. The per-invite coupon count
        // is shown as is, and the coupon sum is shown in whole yuan using the same integer
        // division as rewardAmount.
        int invitationCouponAmount = ConvertUtil.toInteger(map.get("invitationCouponCount"));
        int invitationRewardSum = ConvertUtil.toInteger(map.get("invitationCouponSum")) / 100;
        String amount = ConvertUtil.formatDecimal(invitationCouponAmount, 0);
        String reward = ConvertUtil.formatDecimal(invitationRewardSum, 0);
        String rulesString = "1. 活动对象：" + ConvertUtil.toStringSafe(map.get("userTypeName")) + "\n";
        rulesString += "2. 每次奖励：优惠券" + amount + "张，合计价值" + reward + "元\n";
        rulesString += "3. 邀请次数：上不封顶\n";
        // The line break after "至" puts the end time on its own line.
        rulesString += "4. 活动时间：" + ConvertUtil.toStringSafe(map.get("beginTime")) + " 至 \n" + ConvertUtil.toStringSafe(map.get("endTime")) + "\n";
        rulesString += "5. 被邀请者手机号需未注册过“速电”账号";
        rulesView.setText(rulesString);
    }

    private void updateInviteDesc() {
        // Needs both remarks, one from each parallel request; until both are non-empty the
        // description view keeps its previous text.
        if (StringUtils.isEmpty(invitationRemark) || StringUtils.isEmpty(activityRemark))
            return;
        String desc = "1. " + activityRemark + "\n";
        desc += invitationRemark;
        inviteDescView.setText(desc);
    }

    /**
     * 分享到微信
     *
     * @param media 分享类型
     */
    private void share(SocializeMedia media) {
        // An ended activity shows the staying dialog instead of sharing, whichever share channel
        // was picked.
        if (activityEnded) {
            endedDialogStay.show();
            return;
        }
        // Sharing silently does nothing until the activity uuid, the share link and a positive
        // reward are all available.
        if (StringUtils.isEmpty(inviteUuid) || StringUtils.isEmpty(shareUrl) || rewardAmount <= 0)
            return;
        IWXAPI api = WXAPIFactory.createWXAPI(this, WXPayEntryActivity.WX_APP_ID);
        // The share title is the server prefix followed by the whole-yuan reward and "元", such as
        // the prefix plus "15元".
        String title = titlePrefix + ConvertUtil.formatDecimal(rewardAmount, 0) + "元";
        switch (media) {

            // The Moments option shares a plain web link to the timeline scene.
            case WEIXIN_MONMENT:
                WXWebpageObject webpageObject = new WXWebpageObject();
                webpageObject.webpageUrl = shareUrl;
                WXMediaMessage msg = new WXMediaMessage(webpageObject);
                msg.title = title;
                msg.description = "";

                Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                msg.thumbData = compressThumbnail(thumbBmp, 30);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransactionId("webpage");
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
                break;

            // The direct-to-friend option sends a mini-program card to a chat. shareUrl is the
            // fallback link, and the page path carries the same uuid and card number as the web
            // link.
            case WEIXIN:
                WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
                miniProgramObject.webpageUrl = shareUrl; // 兼容低版本的网页链接
                miniProgramObject.miniprogramType = WXPayEntryActivity.MINI_PROGRAM_TYPE;// 正式版:0，测试版:1，体验版:2
                miniProgramObject.userName = WXPayEntryActivity.MINI_PROGRAM_USER_NAME;     // 小程序原始id
                miniProgramObject.path = "/pages/user/getGift?id=" + inviteUuid + "&card=" + App.getCardNumber();            //小程序页面路径
                WXMediaMessage msg2 = new WXMediaMessage(miniProgramObject);
                msg2.title = title;                    // 小程序消息title
                msg2.description = "";               // 小程序消息desc
                Bitmap thumbBmp2 = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
                msg2.thumbData = compressThumbnail(thumbBmp2, 30);   // 小程序消息封面图片
                SendMessageToWX.Req req2 = new SendMessageToWX.Req();
                req2.transaction = buildTransactionId("miniProgram");
                req2.message = msg2;
                req2.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req2);

                break;
            // Opens an SMS composer with the link as the body and no recipient.
            case GENERIC:
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                sendIntent.putExtra("sms_body", shareUrl);
                startActivity(sendIntent);
                break;
            // Any other media, such as a copy-link choice, copies the link as plain text.
            default:
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, shareUrl));
                showToast("复制成功", 0);
                break;
        }
    }

    /**
     * Gives each WeChat request a prefix plus the current milliseconds, so the two share kinds use
     * different transaction names.
     */
    private String buildTransactionId(String prefix) {
        return TextUtils.isEmpty(prefix) ? String.valueOf(System.currentTimeMillis()) : prefix + System.currentTimeMillis();
    }

    /**
     * Returns thumbnail bytes for WeChat messages, trying to keep them at or below size KB; 30
     * gives a 30720-byte target.
     */
    private byte[] compressThumbnail(Bitmap bkThum, int size) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // A lossless PNG is tried first, and the loop switches to JPEG only if this output is too
        // large.
        bkThum.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        int options = 100;
        //压缩后图片仍大于 size KB 时，逐步降低 JPEG 质量重新压缩，最低到 20
        while (outputStream.toByteArray().length > size * 1024 && options != 10) {
            outputStream.reset();//重置baos即让下一次的写入覆盖之前的内容
            bkThum.compress(Bitmap.CompressFormat.JPEG, options, outputStream);
            options -= 10;//图片质量每次减少10
        }
        // If even the lowest quality step exceeds the limit, those last bytes are still returned.
        return outputStream.toByteArray();
    }

    /**
     * 展示分享选择菜单
     *
     * @param v 锚点视图
     */
    private void showPopupMenu(View v) {
        // The popup's item click shares with the chosen item's media, then dismisses the popup
        // through the popupMenu field.
        popupMenu = new SharePopup(this, v, null, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareItem item = (ShareItem) parent.getItemAtPosition(position);
                share(item.media);
                if (popupMenu != null) {
                    popupMenu.dismissPopup();
                }
            }
        });
        popupMenu.show();
    }

    /**
     * 刷新邀请链接参数
     */
    private void refreshShareUrlValue() {
        // Waits for both the settings request, which supplies serverUrl, and the activity request,
        // which supplies inviteUuid.
        if (StringUtils.isEmpty(serverUrl) || StringUtils.isEmpty(inviteUuid)) {
            return;
        }
        // Appends the activity uuid and the card number as query parameters to the server URL.
        shareUrl = this.serverUrl + "?id=" + this.inviteUuid + "&card=" + App.getCardNumber();
    }

    /**
     * Only disposes subscriptions that exist and are still active, so it can be called before any
     * request has started.
     */
    public void disposeRequests() {
        if (activityDisposable != null && !activityDisposable.isDisposed()) {
            activityDisposable.dispose();
        }
        if (statsDisposable != null && !statsDisposable.isDisposed()) {
            statsDisposable.dispose();
        }
        if (settingsDisposable != null && !settingsDisposable.isDisposed()) {
            settingsDisposable.dispose();
        }
    }
}
