/*
 * Drives the personal-centre tab: it fills profile and counter views from two authenticated API
 * calls, builds five dialogs for support calls, card-code redemption, rewards, permission hints
 * and "not open" notices, and routes taps to other screens. refreshData is the main entry, run
 * when the page becomes visible or when certain EventBus refresh events arrive. The shouldRefresh
 * flag decides whether the profile request is repeated. The summary counts are fetched on every
 * refresh. Most dialogs are inflated once in onCreateView and later only shown or dismissed, so
 * click handlers expect those fields to be non-null by then.
 */
package com.braviria.ryc.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.ui.active.share.InviteGiftActivity;
import com.braviria.ryc.ui.car.MyCarActivity;
import com.braviria.ryc.ui.discount.MyDiscountActivity;
import com.braviria.ryc.ui.invoice.InvoiceActivity;
import com.braviria.ryc.ui.me.MyCenterActivity;
import com.braviria.ryc.ui.me.MyCollectionActivity;
import com.braviria.ryc.ui.me.SystemSetupActivity;
import com.braviria.ryc.ui.me.feedback.FeedbackListActivity;
import com.braviria.ryc.ui.me.money.MoneyActivity;
import com.braviria.ryc.ui.me.money.MoneyRefundActivity;
import com.braviria.ryc.ui.member.MemberMainActivity;
import com.braviria.ryc.utils.PermissionUtil;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.CallUtils;
import app.util.ConvertUtil;
import app.util.CryptoUtil;
import app.util.StringUtils;
import app.util.ToastHelper;
import app.ui.CenterDialog;
import app.crash.image.CircleCropTransformation;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//个人中心
public class MeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Handle for the profile request; refreshData and onDestroyView cancel it through
     * disposeRequests so a late response cannot write into views that are being replaced.
     */
    public Disposable userInfoSubscription;

    public ImageView headImage;
    public TextView phoneText, cardNumberText;
    public TextView balanceText, couponText, collectText, carText;
    /**
     * Set at the end of onCreateView; setUserVisibleHint checks it so refreshData never touches
     * the view fields before initViews has assigned them.
     */
    public boolean isViewCreated;

    public Date lastClickTime;// 存放输入框确认按钮上一次点击时间
    /**
     * Four of these dialogs are built in onCreateView, while permissionDialog is built only on the
     * call-permission path, just before it may be shown.
     */
    public CenterDialog callDialog, inputDialog, rewardDialog, notOpenDialog, permissionDialog;
    /**
     * These are assigned when the call and reward dialogs are built, so the request callbacks can
     * update the dialog text without inflating the layout again.
     */
    public TextView refundAmountText, servicePhoneText;
    public Disposable summarySubscription, otherSubscription;
    /**
     * Cleared after a successful profile fetch and set again by the login and profile-edit events,
     * so the avatar is reloaded only after something could have changed it.
     */
    public boolean shouldRefresh = true;   // 标识资料有没更新过

    // 硬件权限被不允许弹窗
    public final void showPermissionDialog() {
        // A fresh layout is inflated on each call, and each call replaces the permissionDialog
        // field with a new dialog.
        View permissionDialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_telephone_permission, null);
        TextView title = permissionDialogView.findViewById(R.id.tip_title);
        TextView message = permissionDialogView.findViewById(R.id.tip_content);
        TextView cancel = permissionDialogView.findViewById(R.id.tip_cancel);
        TextView go = permissionDialogView.findViewById(R.id.tip_ok);

        title.setText("提醒");
        message.setText(getString(R.string.telephone_permission_tip));

        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        });

        go.setText("去设置");
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's own system details page, built from the running package name,
                // where the user can grant the phone permission by hand; request code 11101 is
                // passed along.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                startActivityForResult(intent, 11101);
                permissionDialog.dismiss();
            }
        });
        permissionDialog = new CenterDialog(activity, permissionDialogView, true, true);
    }

    public final void showCallDialog() {
        // The service number is read from App.configMap when the dialog is built;
        // requestCallPermission sets the same text again before showing it.
        View callView = LayoutInflater.from(activity).inflate(R.layout.dialog_call, null);
        servicePhoneText = callView.findViewById(R.id.tip_content);
        TextView call = callView.findViewById(R.id.tip_cancel);
        TextView cancel = callView.findViewById(R.id.tip_close);

        servicePhoneText.setText(App.configMap.get("servicePhone"));

        call.setText("拨号");
        cancel.setText("取消");

        // The view with id tip_cancel acts as the dial button here and tip_close as the cancel
        // button.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the number read from configMap at tap time, which may differ from the text
                // shown if the config changed after the dialog was built.
                CallUtils.callPhone(App.configMap.get("servicePhone"), App.getContext());
                callDialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callDialog.dismiss();
            }
        });
        callDialog = new CenterDialog(activity, callView, true, true);
    }

    public final void showRewardDialog() {
        View rewardView = LayoutInflater.from(activity).inflate(R.layout.dialog_ask_ok, null);
        TextView title = rewardView.findViewById(R.id.dialog_title_tv);
        TextView know = rewardView.findViewById(R.id.click_text);
        // Kept in a field because requestCardMoney writes the redeemed amount into it before
        // showing the dialog.
        refundAmountText = rewardView.findViewById(R.id.dialog_content_tv);

        title.setText("恭喜获得代金");

        know.setText("知道了");
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardDialog.dismiss();
            }
        });
        // Built with both flags false, unlike the other dialogs in this file, which all pass true,
        // true.
        rewardDialog = new CenterDialog(activity, rewardView, false, false);
    }

    public final void initViews(View root) {

        // Every clickable area is routed to this fragment's onClick, which switches on the view
        // id.
        headImage = root.findViewById(R.id.me_head_image);

        root.findViewById(R.id.me_set_bt).setOnClickListener(this);
        root.findViewById(R.id.me_center_lay).setOnClickListener(this);
        root.findViewById(R.id.me_wallet_card).setOnClickListener(this);
        root.findViewById(R.id.me_coupon_lay).setOnClickListener(this);
        root.findViewById(R.id.me_collect_lay).setOnClickListener(this);
        root.findViewById(R.id.me_car_lay).setOnClickListener(this);
        root.findViewById(R.id.me_wallet_refund).setOnClickListener(this);
        root.findViewById(R.id.me_feedback_lay).setOnClickListener(this);
        root.findViewById(R.id.me_right_lay).setOnClickListener(this);

        root.findViewById(R.id.wechat_tv).setOnClickListener(this);
        root.findViewById(R.id.me_right_tv_lay).setOnClickListener(this);
        root.findViewById(R.id.me_network_lay).setOnClickListener(this);
        root.findViewById(R.id.me_invoice_lay).setOnClickListener(this);
        root.findViewById(R.id.me_wallet_lay).setOnClickListener(this);
        root.findViewById(R.id.me_left_lay).setOnClickListener(this);

        phoneText = root.findViewById(R.id.me_phone_tv);
        cardNumberText = root.findViewById(R.id.wallet_card_number_tv);

        // Placeholder values keep the page readable until refreshData replaces them with server
        // data.
        phoneText.setText("未登陆");
        cardNumberText.setText("充电卡号：");

        balanceText = root.findViewById(R.id.wallet_money_tv);
        couponText = root.findViewById(R.id.coupon_count_tv);
        collectText = root.findViewById(R.id.collect_count_tv);
        carText = root.findViewById(R.id.car_count_tv);

        balanceText.setText("0");
        carText.setText("0");
        collectText.setText("0");
        couponText.setText("0");
    }

    public final void refreshData() {
        // When no mobile is stored, the placeholder text from initViews stays in place.
        if (!StringUtils.isEmpty(App.getMobile())) {
            String mobileShow = App.getMobile();
            // 手机号第4到8位用*遮挡
            if (mobileShow.length() > 7) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mobileShow.length(); i++) {
                    char c = mobileShow.charAt(i);
                    if (i >= 3 && i <= 7) {
                        sb.append('*');
                    } else {
                        sb.append(c);
                    }
                }
                mobileShow = sb.toString();
            }
            phoneText.setText(mobileShow);
        }
        String cardNumber = "充电卡号：" + App.getCardNumber();
        cardNumberText.setText(cardNumber);

        // Earlier in-flight requests are cancelled first, so a slow older response cannot
        // overwrite the results of this refresh.
        disposeRequests();

        // The profile request is skipped while shouldRefresh is false. It is cleared only inside
        // onSuccess, so a failed request leaves it true and the next refresh tries again.
        if (shouldRefresh) {
            userInfoSubscription = ApiClient.createAuthApi("https://api.charging.example").getCustomerInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                        @Override
                        public void onSuccess(Map<String, Object> map) {
                            shouldRefresh = false;
                            // A missing or empty result falls back to an empty map, so the field
                            // lookups below get nothing instead of failing.
                            Map result = ConvertUtil.firstNonEmpty(map.get("result"), new HashMap<>());
                            String headUrl = ConvertUtil.toStringSafe(result.get("headUrl"));
                            loadHeadImage(headUrl, headImage);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                        }
                    });
        }

        // 钱包 优惠券 收藏 车辆同步
        summarySubscription = ApiClient.createAuthApi("https://api.charging.example").getCustomerCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        Map result = ConvertUtil.firstNonEmpty(map.get("result"), new HashMap<>());

                        // The balance arrives in hundredths and is divided by 100 before
                        // formatting with 2 decimals. For example, 1234 becomes 12.34.
                        double available = ConvertUtil.toDouble(result.get("available")) / 100;
                        // The counts are parsed as doubles and formatted with 0 decimals, so a
                        // value such as 3 is shown as 3.
                        double car = ConvertUtil.toDouble(result.get("car"));
                        double collect = ConvertUtil.toDouble(result.get("collect"));
                        double coupon = ConvertUtil.toDouble(result.get("coupon"));

                        String balance = ConvertUtil.formatDecimal(available, 2);
                        balanceText.setText(balance);

                        carText.setText(ConvertUtil.formatDecimal(Double.valueOf(car), 0));
                        collectText.setText(ConvertUtil.formatDecimal(Double.valueOf(collect), 0));
                        couponText.setText(ConvertUtil.formatDecimal(Double.valueOf(coupon), 0));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    public final void showInputDialog() {
        View inputView = LayoutInflater.from(activity).inflate(R.layout.dialog_input_text, null);
        EditText input = inputView.findViewById(R.id.feed_back_ed);
        // The view with id click_text submits the code, and dialog_no_tv clears the field and
        // closes the dialog.
        TextView not = inputView.findViewById(R.id.click_text);
        TextView yes = inputView.findViewById(R.id.dialog_no_tv);

        not.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date nowTime = new Date();
                // 防止2s内，重复点击
                if (lastClickTime == null || lastClickTime.getTime() < nowTime.getTime() - 2 * 1000) {
                    lastClickTime = nowTime;
                } else {
                    return;
                }
                String cardNumber = input.getText().toString().trim();
                requestCardMoney(cardNumber);
                // The field is cleared right after the request starts, so the dialog is empty
                // whether redemption succeeds or fails.
                input.setText("");
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
                inputDialog.dismiss();
            }
        });
        inputDialog = new CenterDialog(activity, inputView, true, true);
    }

    // 提交输入的卡号，成功后弹出获得的金额
    public final void requestCardMoney(String cardNumber) {
        // The trimmed code is DES-encrypted with CryptoUtil, and every newline in the output is
        // removed by splitting and joining before it is sent as the enCode query value.
        String deCard = CryptoUtil.encryptDes(cardNumber);
        String otherCard = "";
        for (String one : deCard.split("\\n")) {
            otherCard += one;
        }
        Map<String, String> queryMap = new HashMap<>();
        queryMap.put("enCode", otherCard);

        // requestCardMoney and checkInviteGift both store their request in the inherited
        // disposable field and call disposeRequest before reassigning it.
        disposeRequest();
        disposable = ApiClient.createAuthApi("https://api.charging.example").rechargeByGiftBagCode(queryMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        int code = ConvertUtil.toInteger(map.get("code"));
                        // Only code 1 counts as success. It shows the amount, which is divided by
                        // 100 in the same way as the balance, then swaps the input dialog for the
                        // reward dialog. Any other code shows the server's msg as a toast.
                        if (code == 1) {
                            Map result = ConvertUtil.firstNonEmpty(map.get("result"), new HashMap<>());
                            double money = ConvertUtil.toDouble(result.get("money")) / 100;

                            refundAmountText.setText(ConvertUtil.formatDecimal(Double.valueOf(money), 2));
                            inputDialog.dismiss();
                            rewardDialog.show();
                        } else {
                            String msg = ConvertUtil.toStringSafe(map.get("msg"));
                            showToast(msg, 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    // 硬件权限
    public final void requestCallPermission() {

        // Asks for CALL_PHONE through XXPermissions scoped to this fragment. The callback below
        // decides between the settings dialog, a toast and the call dialog.
        XXPermissions request = XXPermissions.with(this);
        request.permission(Manifest.permission.CALL_PHONE);

        request.request(new OnPermissionCallback() {
            @Override
            public void onDenied(List<String> permissions, boolean neverAsked) {
                // When the flag is true, permissionDialog must already exist; the me_right_lay
                // branch in onClick builds it just before calling this method.
                if (neverAsked) {
                    permissionDialog.show();
                } else {
                    String one = "通话权限被拒绝";
                    ToastHelper.showToast(one);
                }
            }

            @Override
            public void onGranted(List<String> permissions, boolean neverAsked) {
                // The call dialog is shown only when the second callback argument is true. The
                // number text is set again first so the dialog shows the current configMap value.
                if (neverAsked) {
                    servicePhoneText.setText(App.configMap.get("servicePhone"));
                    callDialog.show();
                }
            }
        });
    }

    //加载头像
    public final void loadHeadImage(String headUrl, ImageView imageView) {
        // An empty URL leaves the image view unchanged, so it keeps its current image.
        if (!StringUtils.isEmpty(headUrl)) {
            // The avatar is cropped to a circle, the launcher icon stands in while loading and on
            // error, and DiskCacheStrategy.ALL lets repeat visits reuse the cached image.
            RequestOptions requestOptions = new RequestOptions()
                    .transform(new CircleCropTransformation())
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher);

            //加载图片
            Glide.with(activity)
                    .load(headUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(requestOptions)
                    .into(imageView);
        }
    }

    /**
     * Each handle is disposed only if it is set and still active, so calling this repeatedly, or
     * before any request, does nothing harmful.
     */
    public void disposeRequests() {
        if (userInfoSubscription != null && !userInfoSubscription.isDisposed()) {
            userInfoSubscription.dispose();
        }
        if (summarySubscription != null && !summarySubscription.isDisposed()) {
            summarySubscription.dispose();
        }
        if (otherSubscription != null && !otherSubscription.isDisposed()) {
            otherSubscription.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_set_bt:
                startActivity(new Intent(activity, SystemSetupActivity.class));
                break;
            // The left area, the wallet card and the wallet row all open MoneyActivity.
            case R.id.me_left_lay:
            case R.id.me_wallet_card:
                startActivity(new Intent(activity, MoneyActivity.class));
                break;
            case R.id.me_wallet_refund:
                startActivity(new Intent(activity, MoneyRefundActivity.class));
                break;
            case R.id.me_wallet_lay:
                startActivity(new Intent(activity, MoneyActivity.class));
                break;
            case R.id.me_coupon_lay:
                startActivity(new Intent(activity, MyDiscountActivity.class));
                break;
            case R.id.me_car_lay:
                startActivity(new Intent(activity, MyCarActivity.class));
                break;
            case R.id.me_collect_lay:
                startActivity(new Intent(activity, MyCollectionActivity.class));
                break;
            // This tap does not open the invite screen directly; checkInviteGift first asks the
            // server whether an invitation activity exists.
            case R.id.wechat_tv:
                checkInviteGift();
                break;
            case R.id.me_feedback_lay:
                startActivity(new Intent(activity, FeedbackListActivity.class)); // 反馈
                break;
            case R.id.me_right_lay:
                // 申请电话功能
                PermissionUtil.requestPermissions(getContext(), new PermissionUtil.permissionCodes[]{PermissionUtil.permissionCodes.CALL_PHONE}, new PermissionUtil.PermissionCallback() {

                    @Override
                    public void onGranted() {
                        showPermissionDialog();
                        requestCallPermission();
                    }
                });

                break;
            case R.id.me_right_tv_lay:
                // The input dialog was built in onCreateView, so this only shows it.
                inputDialog.show();
                break;
            case R.id.me_network_lay:
                startActivity(new Intent(activity, MemberMainActivity.class));
                break;
            case R.id.me_center_lay:
                startActivity(new Intent(activity, MyCenterActivity.class));
                break;
            case R.id.me_invoice_lay:
                startActivity(new Intent(activity, InvoiceActivity.class));
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration here is paired with unregister in onDestroyView, so the event handler lives
        // as long as the view does.
        EventBus.getDefault().register(this);

        View view = inflater.inflate(R.layout.fragment_me, container, false);

        initViews(view);
        // All four dialogs are built up front so that click handlers and request callbacks can
        // show or dismiss them without null checks.
        showNotOpenDialog();
        showCallDialog();
        showInputDialog();
        showRewardDialog();

        isViewCreated = true;
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pending profile and summary requests are cancelled before the views go away.
        disposeRequests();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    // EventBus收到刷新提示
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent event) {
        // ConsumerNext and MainActivity refresh the page at once. The login and profile-edit
        // events only mark the profile as stale, so the next refresh fetches it again.
        if (event.getRefreshName().equals("ConsumerNext")) {
            refreshData();
        }
        if (event.getRefreshName().equals("LoginActivity_refresh")) {
            shouldRefresh = true;
        }
        if ("MyInfoActivity".equals(event.getRefreshName())) {
            shouldRefresh = true;
        }
        if ("MainActivity".equals(event.getRefreshName())) {
            refreshData();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes each time the tab becomes visible, but only after onCreateView has built the
        // views.
        if (isVisibleToUser && isViewCreated) {
            refreshData();
        }
    }

    public final void checkInviteGift() {
        disposeRequest();
        disposable = ApiClient.createAuthApi("https://api.charging.example").getInvitationActivity()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(activity) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        // Any non-empty result opens the invite screen. An empty or missing result
                        // shows a toast saying there is no invite event.
                        String result = ConvertUtil.toStringSafe(map.get("result"));
                        if (StringUtils.isEmpty(result)) {
                            showToast("当前不存在邀请有礼活动", 0);
                        } else {
                            Intent intent = new Intent(activity, InviteGiftActivity.class);
                            startActivity(intent);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Request failures show the same network-error toast used by
                        // requestCardMoney.
                        showToast("网络错误", 0);
                    }
                });
    }

    // 提醒
    public final void showNotOpenDialog() {
        // Built in onCreateView along with the other dialogs. Its single button only dismisses it,
        // and the message is fixed text.
        View notOpenView = LayoutInflater.from(activity).inflate(R.layout.dialog_tip, null);
        TextView title = notOpenView.findViewById(R.id.tip_title);
        TextView message = notOpenView.findViewById(R.id.tip_content);
        TextView know = notOpenView.findViewById(R.id.tip_cancel);

        title.setText("提醒");
        message.setText("暂未开通");

        know.setText("知道了");
        know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notOpenDialog.dismiss();
            }
        });
        notOpenDialog = new CenterDialog(activity, notOpenView, true, true);
    }
}
