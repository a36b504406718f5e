/*
 * Confirms a charging session for one charging gun: it shows the station details passed in the
 * Intent, lets the user enter a plate number one character per box through a custom keyboard
 * dialog, and pre-fills that plate from the first car in the user's car list. Pressing confirm
 * checks the plate and the gun and operator IDs, then fetches the balance. A positive balance
 * starts the charge; otherwise a top-up dialog appears. A started charge opens the charging screen
 * after a two-second pause and closes this one. focusIndex, carCode, balance and balanceDialog are
 * shared by the keyboard, click and network callbacks. onCreate must run initViews before
 * createKeyboard and loadCarCode, because both use the views initViews looks up.
 */
package com.braviria.ryc.ui.scan;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.ui.me.money.MoneyActivity;

import lib.dialog.LoadingDialog;
import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.DensityUtils;
import app.util.StringUtils;
import app.ui.CenterDialog;
import app.ui.ProvinceKeyboardDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Handles taps on the eight plate boxes, the eighth-box placeholder and the confirm button itself
 * through onClick.
 */
public class ConfirmChargeActivity extends BaseActivity implements View.OnClickListener{
    public ScrollView scrollView;
    public ProvinceKeyboardDialog keyboard;
    /**
     * Eight single-character boxes that together hold the plate; boxes 1 to 7 must be filled
     * before confirm is enabled, and box 8 is optional.
     */
    public TextView plateText1,plateText2,plateText3,plateText4,plateText5,plateText6,plateText7,plateText8;
    /**
     * 1-based index of the box that is highlighted and receives the next key. 0 means no box is
     * focused, and renderPlateDisplay then highlights none.
     */
    public int focusIndex = 0;
    /**
     * Kept in step with the boxes: loadCarCode sets it from the server, and each keyboard key
     * rebuilds it from all eight boxes. An empty value makes the confirm handler skip plate
     * checks.
     */
    public String carCode;//车牌号
    public String parkName;
    public String pileNum;
    public int pileType;
    public String operatorId;
    public String gunId;
    public String otherStr;
    /**
     * While visible, the eighth box counts as not enabled: typing stops at box 7. Tapping it or
     * box 8 hides it for good, and so does a pre-filled eight-character plate.
     */
    public View clearView;
    public TextView confirmButton;
    /**
     * Set by fetchBalance from the server's available amount, which is divided by 100.
     */
    public double balance;//余额 元
    /**
     * Rebuilt on every balance fetch; it is shown only when the balance is not positive.
     */
    public CenterDialog balanceDialog;

    /**
     * 设置确认按钮的状态
     */
    public final void setConfirmButtonState(boolean enable) {
        // Clickability is turned off as well as restyled, so a disabled button ignores taps and
        // cannot start a second request while one is running.
        if (enable) {
            confirmButton.setClickable(true);
            confirmButton.setBackgroundResource(R.drawable.bg_corner_red);
            confirmButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            confirmButton.setClickable(false);
            confirmButton.setBackgroundResource(R.drawable.bg_corner_disabled);
            confirmButton.setTextColor(getResources().getColor(R.color.percent_70_white));
        }
    }

    /**
     * 获取车牌 result.carCode
     */
    public final void loadCarCode() {
        // Shares requestDisposable with submitCharge, so starting a charge cancels a car-list
        // request that is still pending, and the reverse.
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://api.charging.example")
                .getCarList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void showError(Map<String, Object> response) {
                        // If the car list fails, the button is still enabled so the user can type
                        // a plate by hand or charge without one.
                        setConfirmButtonState(true);
                        super.showError(response);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        // Only the first car in the list is used; a missing or empty result falls
                        // to the else branch at the end.
                        List result = ConvertUtil.firstNonEmpty(response.get("result"), new ArrayList<>());
                        if (result.size() != 0) {
                            Map map = (Map) result.get(0);
                            String carCode = ConvertUtil.toStringSafe(map.get("carCode"));
                            if (!StringUtils.isEmpty(carCode)) {
                                ConfirmChargeActivity.this.carCode = carCode;
                                char[] chars = carCode.toCharArray();
                                // Writes character i into box i+1. A code longer than eight
                                // characters leaves its extra characters out of the boxes, though
                                // carCode keeps the full string.
                                for (int i = 0; i < chars.length; i++) {
                                    String txt = String.valueOf(chars[i]);
                                    switch (i) {
                                        case 0:
                                            ConfirmChargeActivity.this.plateText1.setText(txt);
                                            break;
                                        case 1:
                                            ConfirmChargeActivity.this.plateText2.setText(txt);
                                            break;
                                        case 2:
                                            ConfirmChargeActivity.this.plateText3.setText(txt);
                                            break;
                                        case 3:
                                            ConfirmChargeActivity.this.plateText4.setText(txt);
                                            break;
                                        case 4:
                                            ConfirmChargeActivity.this.plateText5.setText(txt);
                                            break;
                                        case 5:
                                            ConfirmChargeActivity.this.plateText6.setText(txt);
                                            break;
                                        case 6:
                                            ConfirmChargeActivity.this.plateText7.setText(txt);
                                            break;
                                        case 7:
                                            ConfirmChargeActivity.this.plateText8.setText(txt);
                                            break;
                                    }
                                }
                                // An eight-character code fills box 8, so the placeholder that
                                // marks that box as disabled is removed.
                                if (!StringUtils.isEmpty(ConfirmChargeActivity.this.plateText8.getText().toString().trim())) {
                                    ConfirmChargeActivity.this.clearView.setVisibility(View.GONE);
                                }
                                String s1 = ConfirmChargeActivity.this.plateText1.getText().toString().trim();
                                String s2 = ConfirmChargeActivity.this.plateText2.getText().toString().trim();
                                String s3 = ConfirmChargeActivity.this.plateText3.getText().toString().trim();
                                String s4 = ConfirmChargeActivity.this.plateText4.getText().toString().trim();
                                String s5 = ConfirmChargeActivity.this.plateText5.getText().toString().trim();
                                String s6 = ConfirmChargeActivity.this.plateText6.getText().toString().trim();
                                String s7 = ConfirmChargeActivity.this.plateText7.getText().toString().trim();
                                // Same rule as after each keyboard key: all of boxes 1 to 7 must
                                // hold text. For example, a five-character code leaves boxes 6 and
                                // 7 empty, so the button stays disabled.
                                if (StringUtils.isEmpty(s1) || StringUtils.isEmpty(s2) || StringUtils.isEmpty(s3) || StringUtils.isEmpty(s4) || StringUtils.isEmpty(s5) || StringUtils.isEmpty(s6) || StringUtils.isEmpty(s7)) {
                                    setConfirmButtonState(false);
                                } else {
                                    setConfirmButtonState(true);
                                }
                            } else {
                                // A car without a plate still enables confirm; carCode keeps its
                                // prior value and the plate checks on confirm only run when it is
                                // non-empty.
                                setConfirmButtonState(true);
                            }
                        } else {
                            setConfirmButtonState(true);
                        }
                    }},
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The Throwable consumer covers transport failures, while
                                // showError covers error responses the server returned; both
                                // re-enable the button.
                                setConfirmButtonState(true);
                                showToast("网络错误", 0);
                            }
                        });
    }

    /**
     * 发送充电请求
     */
    public final void submitCharge() {
        // The dialog cannot be dismissed by back or by an outside tap, so the user waits for the
        // start-charge request to finish.
        final LoadingDialog loadingDlg = new LoadingDialog(this);
        loadingDlg.setMessage("请求中...");
        loadingDlg.setCancelable(false);
        loadingDlg.setCanceledOnTouchOutside(false);
        // Held in loadingDialog too, so ResponseObserver.onFinish also closes it on a silent login.
        loadingDialog = loadingDlg;
        loadingDlg.show();
        // Cancels any request still held in requestDisposable, such as a slow car-list load,
        // before the new one replaces it.
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://api.charging.example")
                .startCharge(gunId, operatorId, carCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void showError(Map<String, Object> response) {
                        loadingDlg.dismiss();
                        setConfirmButtonState(true);
                        super.showError(response);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        loadingDlg.dismiss();
                        // The result field holds the new order number as a string, which is passed
                        // on to the charging screen.
                        final String orderNum = ConvertUtil.toStringSafe(response.get("result"));
                        // The handler is created on the main thread, because observeOn delivers
                        // here. After 2000 ms it re-enables the button and leaves this screen; the
                        // button stays disabled during the wait, so a second tap cannot start
                        // another charge.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setConfirmButtonState(true);
                                openChargingActivity(orderNum);
                            }
                        }, 2000);
                    }},
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // A failed request removes the loader and re-enables the button so
                                // the user can retry.
                                loadingDlg.dismiss();
                                setConfirmButtonState(true);
                                showToast("网络错误", 0);
                            }
                        });
    }

    /**
     * 获取用户的余额情况
     */
    public final void fetchBalance() {
        // Uses subscribeDisposable, not requestDisposable, so a balance check does not cancel the
        // car-list or charge request and is cancelled only by another balance check.
        disposeSubscription();
        subscribeDisposable = ApiClient.createAuthApi("https://api.charging.example")
                .getChargeBalance()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        Map result = ConvertUtil.firstNonEmpty(response.get("result"), new HashMap());
                        balance = ConvertUtil.toDouble(result.get("available")) / 100.0;
                        // The dialog is rebuilt on each fetch so its text shows the balance just
                        // read, even though only the non-positive branch shows it.
                        showInsufficientBalanceDialog();
                        if (balance > 0) {//有余额
                            // Disabled before submitting; submitCharge's callbacks re-enable it on
                            // error, or after the two-second delay on success.
                            setConfirmButtonState(false);
                            submitCharge();
                        } else {
                            // A zero or negative balance never reaches submitCharge; the user can
                            // only top up or close the dialog.
                            balanceDialog.show();
                        }
                    }},
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                showToast("网络错误", 0);
                            }
                        });
    }

    public final void openChargingActivity(String orderNum) {
        Intent intent = new Intent(this, ChargingActivity.class);
        // The charging screen reads status 2 and the order number from these extras.
        intent.putExtra("status", 2);
        intent.putExtra("orderNum", orderNum);
        startActivity(intent);
        // Tells EventBus subscribers, tagged with this class's name, that a charge has started so
        // they can refresh.
        EventBus.getDefault().post(new RefreshMessageEvent("ConfirmChargeActivity"));
        // Finishing removes this screen from the back stack, so back from the charging screen does
        // not return to a confirmed order.
        finish();//释放当前页面
    }

    /**
     * 创建车牌键盘，用于输入车牌信息
     */
    public final void createKeyboard() {
        // Every key goes through onInput. "确定" closes the keyboard, "删除" clears the focused box
        // and steps back, and any other key fills the focused box and steps forward. Whatever the
        // key, confirm is then re-enabled or disabled from the box contents.
        keyboard = new ProvinceKeyboardDialog(this, true, true, new ProvinceKeyboardDialog.KeyListener() {
            @Override
            public void onInput(String key) {
                switch (key) {
                    case "确定":
                        // Setting focus to 0 before redrawing removes the highlight from every
                        // box.
                        ConfirmChargeActivity.this.focusIndex = 0;
                        renderPlateDisplay(false, "");
                        keyboard.dismiss();
                        break;
                    case "删除":
                        // Clears the focused box first, then moves focus back one box. Deleting in
                        // box 1 drops to 0 and is clamped back to 1, so focus never leaves the
                        // boxes.
                        renderPlateDisplay(true, "");
                        ConfirmChargeActivity.this.focusIndex--;
                        // Reaching box 1 switches the keyboard to showLetters, matching the layout
                        // the box-1 tap opens.
                        if (ConfirmChargeActivity.this.focusIndex == 1) {
                            keyboard.showLetters();
                        } else if (ConfirmChargeActivity.this.focusIndex == 0) {
                            ConfirmChargeActivity.this.focusIndex = 1;
                        }
                        renderPlateDisplay(false, "");
                        break;
                    default:
                        // Writes the key into the focused box before advancing. For example,
                        // typing in box 1 fills it, moves focus to 2 and switches to
                        // showProvinces.
                        renderPlateDisplay(true, key);
                        ConfirmChargeActivity.this.focusIndex++;
                        // With box 8 disabled, typing at box 7 sets it to 8 and back to 7, so
                        // later keys overwrite box 7. The earlier call has already highlighted box
                        // 7, so no redraw is needed here.
                        if(ConfirmChargeActivity.this.focusIndex == 8 && clearView.getVisibility() == View.VISIBLE){
                            //第8位未启用时停留在第7位
                            ConfirmChargeActivity.this.focusIndex = 7;
                        }else{
                            // Past box 8 focus returns to 8, so further keys keep overwriting the
                            // last box.
                            if(ConfirmChargeActivity.this.focusIndex == 9){
                                //如果是第9位，则跳回继续输入上一位
                                ConfirmChargeActivity.this.focusIndex = 8;
                            }else if (ConfirmChargeActivity.this.focusIndex > 1) {
                                keyboard.showProvinces();
                            }
                            renderPlateDisplay(false, "");
                        }
                        break;
                }
                String s1 = ConfirmChargeActivity.this.plateText1.getText().toString().trim();
                String s2 = ConfirmChargeActivity.this.plateText2.getText().toString().trim();
                String s3 = ConfirmChargeActivity.this.plateText3.getText().toString().trim();
                String s4 = ConfirmChargeActivity.this.plateText4.getText().toString().trim();
                String s5 = ConfirmChargeActivity.this.plateText5.getText().toString().trim();
                String s6 = ConfirmChargeActivity.this.plateText6.getText().toString().trim();
                String s7 = ConfirmChargeActivity.this.plateText7.getText().toString().trim();
                String s8 = ConfirmChargeActivity.this.plateText8.getText().toString().trim();
                // Box 8 is not checked, so a seven-character plate is enough to enable confirm.
                if (StringUtils.isEmpty(s1) || StringUtils.isEmpty(s2) || StringUtils.isEmpty(s3) || StringUtils.isEmpty(s4) || StringUtils.isEmpty(s5) || StringUtils.isEmpty(s6) || StringUtils.isEmpty(s7)) {
                    setConfirmButtonState(false);
                } else {
                    setConfirmButtonState(true);
                }
                // Rebuilt from all eight boxes after every key, so deletions and overwrites in any
                // position are reflected at once.
                ConfirmChargeActivity.this.carCode = s1 + s2 + s3 + s4 + s5 + s6 + s7 + s8;
                // With every box empty, confirm is re-enabled, which allows charging without a
                // plate; the confirm handler skips plate checks for an empty code.
                if(StringUtils.isEmpty(ConfirmChargeActivity.this.carCode)){
                    setConfirmButtonState(true);
                }
            }
        }, false);
        // Runs however the keyboard closes, whether by "确定", back or an outside tap: it clears the
        // highlight and takes back the extra scroll space added when the keyboard opened.
        keyboard.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ConfirmChargeActivity.this.focusIndex = 0;
                renderPlateDisplay(false, "");
                adjustScrollForKeyboard(true);
            }
        });
    }

    /**
     * 当前账户余额不足的弹窗
     */
    public final void showInsufficientBalanceDialog() {
        // Built fresh from the shared dialog_common layout and only constructed here; fetchBalance
        // decides whether to show it.
        View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_common, null);
        TextView message = view1.findViewById(R.id.tv_message);
        Button okButton = view1.findViewById(R.id.btn_ok);
        Button cancelButton = view1.findViewById(R.id.btn_cancel);
        TextView titleText = view1.findViewById(R.id.tv_title);
        titleText.setText("余额不足");
        // The balance prints as a Java double, so 0 appears as "0.0".
        String format = "当前账户可用余额为 " + balance + " 元，请及时充值！";
        SpannableString style = new SpannableString(format);
        // Colours the span from just after "为" up to "元", which is the balance and its surrounding
        // spaces. For a balance of 0.0 the coloured part is " 0.0 ".
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9900")), format.indexOf("为") + 1, format.lastIndexOf("元"), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        message.setText(style);
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        okButton.setText("充值");
        // Opens the top-up screen and closes this dialog; this screen stays open, so the user can
        // confirm again after topping up.
        okButton.setOnClickListener(v -> {
            startActivity(new Intent(this, MoneyActivity.class));
            balanceDialog.dismiss();
        });
        cancelButton.setText("关闭");
        cancelButton.setTypeface(Typeface.DEFAULT);
        cancelButton.setTextColor(Color.parseColor("#666666"));
        cancelButton.setOnClickListener(v -> {
            balanceDialog.dismiss();
        });
        // Closes any dialog from an earlier fetch before the field is replaced, so an old window
        // is not left showing after its reference is lost.
        if (balanceDialog != null) {
            balanceDialog.dismiss();
        }
        balanceDialog = new CenterDialog(this, view1, true, true);
    }

    /**
     * 初始化页面
     */
    public final void initViews() {
        // Called from onCreate after the Intent extras are read, since the labels below show
        // parkName, gunId and pileType.
        initTitleToolbar("充电确认", findViewById(R.id.toolbar));
        scrollView = findViewById(R.id.scrollview);
        confirmButton = findViewById(R.id.tv_confirm);
        confirmButton.setOnClickListener(this);
        // Starts disabled until loadCarCode or keyboard input decides whether the plate is
        // complete.
        setConfirmButtonState(false);
        TextView parkNameText = findViewById(R.id.tv_park_name);
        TextView gunNumText = findViewById(R.id.tv_gun_num);
        TextView pileNumText = findViewById(R.id.tv_pile_num);
        parkNameText.setText(parkName);
        // The gun label shows gunId, and the pile label below shows the pile type, not pileNum.
        gunNumText.setText(gunId);
        String pileTypeString = "";
        // Only types 1 and 2 have labels; any other value, including the default 0 when the extra
        // is missing, leaves the label empty.
        switch (pileType){
            case 1:
                pileTypeString = "直流";
                break;
            case 2:
                pileTypeString = "交流";
                break;
        }
        pileNumText.setText(pileTypeString);
        TextView chargeCarRemark = findViewById(R.id.tv_remarks);
        chargeCarRemark.setText(App.configMap.get("chargeCarRemark"));
        plateText1 = findViewById(R.id.tv_plate_num1);//车牌第一位
        plateText1.setOnClickListener(this);
        plateText2 = findViewById(R.id.tv_plate_num2);
        plateText2.setOnClickListener(this);
        plateText3 = findViewById(R.id.tv_plate_num3);
        plateText3.setOnClickListener(this);
        plateText4 = findViewById(R.id.tv_plate_num4);
        plateText4.setOnClickListener(this);
        plateText5 = findViewById(R.id.tv_plate_num5);
        plateText5.setOnClickListener(this);
        plateText6 = findViewById(R.id.tv_plate_num6);
        plateText6.setOnClickListener(this);
        plateText7 = findViewById(R.id.tv_plate_num7);
        plateText7.setOnClickListener(this);
        plateText8 = findViewById(R.id.tv_plate_num8);
        plateText8.setOnClickListener(this);
        // The placeholder stays visible until the eighth box is enabled by a tap or a pre-filled
        // eight-character plate.
        clearView = findViewById(R.id.clear_view);
        clearView.setOnClickListener(this);
    }

    /**
     * 弹出键盘或隐藏键盘时滚动页面
     */
    public final void adjustScrollForKeyboard(boolean isHidden){
        // The cast requires the scroll view's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        if(isHidden){
            layoutParams.setMargins(0, 0, 0, 0);
            scrollView.setLayoutParams(layoutParams);
            // The scroll is posted so it runs after the margin change has been laid out; scrolling
            // right away would use the old size.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }else{
            //弹出键盘时增加滚动范围
            layoutParams.setMargins(0, 0, 0, DensityUtils.dp2px(this, 200.0F));
            scrollView.setLayoutParams(layoutParams);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * 更换车牌输入框的背景和文字
     */
    public final void renderPlateDisplay(boolean inputEdit, String key){
        // Every background is reset first, so at most one box is highlighted. For a focusIndex
        // outside 1 to 8, such as 0, none is.
        plateText1.setBackgroundResource(R.drawable.bg_plate_num);
        plateText2.setBackgroundResource(R.drawable.bg_plate_num);
        plateText3.setBackgroundResource(R.drawable.bg_plate_num);
        plateText4.setBackgroundResource(R.drawable.bg_plate_num);
        plateText5.setBackgroundResource(R.drawable.bg_plate_num);
        plateText6.setBackgroundResource(R.drawable.bg_plate_num);
        plateText7.setBackgroundResource(R.drawable.bg_plate_num);
        plateText8.setBackgroundResource(R.drawable.bg_plate_num);
        switch (focusIndex){
            case 1:
                // With inputEdit true the key text replaces the box content; an empty key clears
                // the box, which is how delete works.
                if(inputEdit) plateText1.setText(key);
                plateText1.setBackgroundResource(R.drawable.bg_focus_plate_num);
                break;
            case 2:
                if(inputEdit) plateText2.setText(key);
                plateText2.setBackgroundResource(R.drawable.bg_focus_plate_num);
                break;
            case 3:
                if(inputEdit) plateText3.setText(key);
                plateText3.setBackgroundResource(R.drawable.bg_focus_plate_num);
                break;
            case 4:
                if(inputEdit) plateText4.setText(key);
                plateText4.setBackgroundResource(R.drawable.bg_focus_plate_num);
                break;
            case 5:
                if(inputEdit) plateText5.setText(key);
                plateText5.setBackgroundResource(R.drawable.bg_focus_plate_num);
                break;
            case 6:
                if(inputEdit) plateText6.setText(key);
                plateText6.setBackgroundResource(R.drawable.bg_focus_plate_num);
                break;
            case 7:
                if(inputEdit) plateText7.setText(key);
                plateText7.setBackgroundResource(R.drawable.bg_focus_plate_num);
                break;
            case 8:
                if(inputEdit) plateText8.setText(key);
                plateText8.setBackgroundResource(R.drawable.bg_focus_plate_num);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_plate_num1:
                focusIndex = 1;
                renderPlateDisplay(false, "");
                // Box 1 opens the keyboard on showLetters, and boxes 2 to 8 open it on
                // showProvinces.
                keyboard.showLetters();
                keyboard.show();
                adjustScrollForKeyboard(false);
                break;
            case R.id.tv_plate_num2:
                focusIndex = 2;
                renderPlateDisplay(false, "");
                keyboard.showProvinces();
                keyboard.show();
                adjustScrollForKeyboard(false);
                break;
            case R.id.tv_plate_num3:
                focusIndex = 3;
                renderPlateDisplay(false, "");
                keyboard.showProvinces();
                keyboard.show();
                adjustScrollForKeyboard(false);
                break;
            case R.id.tv_plate_num4:
                focusIndex = 4;
                renderPlateDisplay(false, "");
                keyboard.showProvinces();
                keyboard.show();
                adjustScrollForKeyboard(false);
                break;
            case R.id.tv_plate_num5:
                focusIndex = 5;
                renderPlateDisplay(false, "");
                keyboard.showProvinces();
                keyboard.show();
                adjustScrollForKeyboard(false);
                break;
            case R.id.tv_plate_num6:
                focusIndex = 6;
                renderPlateDisplay(false, "");
                keyboard.showProvinces();
                keyboard.show();
                adjustScrollForKeyboard(false);
                break;
            case R.id.tv_plate_num7:
                focusIndex = 7;
                renderPlateDisplay(false, "");
                keyboard.showProvinces();
                keyboard.show();
                adjustScrollForKeyboard(false);
                break;
            case R.id.tv_plate_num8:
            case R.id.clear_view:
                // Box 8 and its placeholder share one branch: either tap enables the eighth box
                // and focuses it.
                clearView.setVisibility(View.GONE);
                focusIndex = 8;
                renderPlateDisplay(false, "");
                keyboard.showProvinces();
                keyboard.show();
                adjustScrollForKeyboard(false);
                break;
            case R.id.tv_confirm:
                // Plate checks run only when a plate was entered; an empty code goes straight to
                // the ID checks.
                if(!StringUtils.isEmpty(carCode)){
                    if(carCode.length() < 7){
                        //长度小于7
                        showToast("车牌格式不正确", 0);
                        return;
                    }
                    // The code is split as first character, second character and the rest. For
                    // example, a seven-character code gives parts of length 1, 1 and 5.
                    String provinces = carCode.substring(0, 1);
                    String cities = carCode.substring(1, 2);
                    String others = carCode.substring(2);
                    // The first character must be one of the keyboard's own labels, so it can only
                    // be a character the keyboard offers.
                    if(!keyboard.containsLabel(provinces)){
                        showToast("车牌格式不正确", 0);
                        return;
                    }
                    // The second character must be one uppercase ASCII letter; lowercase or digits
                    // fail.
                    if(!Pattern.matches("[A-Z]", cities)){
                        showToast("车牌格式不正确", 0);
                        return;
                    }
                    char[] chars = others.toCharArray();
                    for (char c_other : chars){
                        // Each remaining character must be an uppercase ASCII letter or a digit;
                        // one bad character rejects the whole plate.
                        if(!Pattern.matches("[A-Z0-9]", String.valueOf(c_other))){
                            showToast("车牌格式不正确", 0);
                            return;
                        }
                    }
                }
                // Both IDs come from the Intent and are sent with the start-charge request, so
                // either one missing stops here before any network call.
                if(StringUtils.isEmpty(gunId)){
                    showToast("枪号获取失败", 0);
                    return;
                }
                if(StringUtils.isEmpty(operatorId)){
                    showToast("运营商ID获取失败", 0);
                    return;
                }
                //确认发起充电
                fetchBalance();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before setContentView and initViews, because initViews writes them into
        // the labels.
        Intent intent = getIntent();
        parkName = intent.getStringExtra("parkName");
        pileNum = intent.getStringExtra("pileNum");
        pileType = intent.getIntExtra("pileType", 0);
        operatorId = intent.getStringExtra("operatorId");
        gunId = intent.getStringExtra("gunId");
        otherStr = intent.getStringExtra("otherStr");
        setContentView(R.layout.activity_car_confirm);
        initViews();
        // The keyboard must exist before any box tap, since onClick calls it without a null check.
        createKeyboard();
        // Runs last, once the plate boxes and clearView have been looked up, because its callback
        // writes to them.
        loadCarCode();
    }
}
