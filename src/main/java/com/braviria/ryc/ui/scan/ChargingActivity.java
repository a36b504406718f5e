/*
 * Shows a live charging session for the order number and status passed as intent extras, and polls
 * the server while the screen is visible. onStart schedules a StatusPollTask on a Timer; the task
 * hops to the UI thread and calls fetchChargeStatus, every 5 seconds while chargeStatus is 2 and
 * every 30 seconds while it is 0, and onStop cancels it. Each response goes through
 * showChargeInfo, which fills the text fields, the ring and the wave views. On a change to status
 * 0 or 2 it restarts polling at the new rate, and on status 1 it shows the ended dialog. The stop
 * button opens a confirmation dialog that sends the end-charge request and then closes the page,
 * posting a refresh event.
 */
package com.braviria.ryc.ui.scan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.widget.CircleProgressView;
import com.braviria.ryc.widget.WaveProgressView;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.ui.CenterDialog;
import app.util.ConvertUtil;
import app.util.StatusBarUtils;
import app.util.StringUtils;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import org.greenrobot.eventbus.EventBus;

/**
 * <p>描述：充电详情</p>
 */
public class ChargingActivity extends BaseActivity implements View.OnClickListener {

    public String orderNum;
    /**
     * chargeStatus picks the poll rate and whether the waves show; in showChargeInfo 0 means
     * charging and 1 means ended, and 2 is the fallback when the extra or the response field is
     * absent. soc is the charge level fed to all three progress views.
     */
    public int chargeStatus = 2,soc = 0;
    public CircleProgressView progressView;
    public WaveProgressView waveOne,waveTwo;
    public TextView stopButton;

    public TextView typeText,carCodeText,powerText,remainTimeText,moneyText,moneyLabel,
            chargeTimeText,currentText,socText;

    /**
     * One dialog serves both as the stop confirmation and as the ended notice; setDialogState
     * rewrites its texts, the visible parts and the confirm listener before each show.
     */
    public CenterDialog chargeDialog;
    public TextView dialogTitle,dialogConfirm,dialogCancel;
    public View dialogDivider;

    //定时器
    public StatusPollTask pollTask;
    /**
     * Created lazily in startPolling and set to null in stopPolling, because a cancelled
     * java.util.Timer cannot schedule tasks again.
     */
    public Timer pollTimer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(this,false);
        Intent intent = getIntent();
        // An absent extra gives 2, which selects the 5-second poll rate.
        chargeStatus = intent.getIntExtra("status",2);
        orderNum = intent.getStringExtra("orderNum");
        setContentView(R.layout.activity_charging);
        initViews();
        // initDialog must run before anything can show the dialog; loadCarCode fetches the car
        // code once for each creation of the activity.
        initDialog();
        loadCarCode();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only status 0 shows the waves here; later polls update visibility in showChargeInfo.
        if(chargeStatus == 0){
            waveOne.setVisibility(View.VISIBLE);
            waveTwo.setVisibility(View.VISIBLE);
        }else{
            waveOne.setVisibility(View.INVISIBLE);
            waveTwo.setVisibility(View.INVISIBLE);
        }
        //定时获取充电信息
        startPolling();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping here and restarting in onStart means the server is polled only while the screen
        // is visible.
        stopPolling();
    }

    @Override
    public void onDestroy() {
        // Disposing the car-code request stops its callbacks from reaching the views after the
        // activity is destroyed.
        disposeRequest2();
        super.onDestroy();
    }

    public void disposeRequest2() {
        if (null != chargeDisposable && !chargeDisposable.isDisposed()) {
            chargeDisposable.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnPrimary:
                // Without an order number the end-charge request has no order to name, so the
                // dialog is not opened.
                if(StringUtils.isEmpty(orderNum)){
                    showToast("充电订单号获取失败",0);
                    return;
                }
                // The button stays disabled while the dialog is open; cancel enables it again, and
                // confirm leaves it disabled until the stop request finishes.
                setStopButtonState(false);
                setDialogState(true);
                chargeDialog.show();
                break;
        }
    }

    /**
     * Like the pay button elsewhere: the disabled state blocks clicks and uses a deeper red with
     * gray text.
     */
    public final void setStopButtonState(boolean isEnable){
        if(isEnable){
            stopButton.setClickable(true);
            stopButton.setBackgroundResource(R.drawable.btn_red_bg);
            stopButton.setTextColor(getResources().getColor(R.color.white));
        }else{
            stopButton.setClickable(false);
            stopButton.setBackgroundResource(R.drawable.btn_deep_red_bg);
            stopButton.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    public final void initViews(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        initTitleToolbar("充电详情",toolbar);
        // Set after initTitleToolbar so this icon replaces any navigation icon that call sets.
        toolbar.setNavigationIcon(R.mipmap.icon_home);

        progressView = findViewById(R.id.cpvChargeDetail);
        progressView.setMax(100);
        progressView.setProgress(soc);

        waveOne = findViewById(R.id.wpvOne);
        waveOne.setProgress(soc);
        waveOne.startWave(1000);

        waveTwo = findViewById(R.id.wpvTwo);
        waveTwo.setProgress(soc);
        // Both waves use the same 1000 period, so starting the second one 300 ms later keeps the
        // two out of phase.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                waveTwo.startWave(1000);
            }
        },300);

        stopButton = findViewById(R.id.btnPrimary);
        stopButton.setOnClickListener(this);
        // It starts disabled and is enabled when a poll reports status 0, when the dialog is
        // cancelled, or just before the page closes.
        setStopButtonState(false);

        typeText = findViewById(R.id.tvChargeDetailType);
        carCodeText = findViewById(R.id.tvChargeDetailCarCode);
        powerText = findViewById(R.id.tvChargeDetailPower);
        remainTimeText = findViewById(R.id.tvChargeDetailRemainTime);
        moneyText = findViewById(R.id.tvChargeDetailMoney);
        moneyLabel = findViewById(R.id.tvChargeDetailMoneyLabel);
        chargeTimeText = findViewById(R.id.tvChargeDetailChargeTime);
        currentText = findViewById(R.id.tvChargeDetailCurrent);
        socText = findViewById(R.id.tvChargeDetailSoc);
    }

    public final void initDialog(){
        // Inflated with a null parent because the layout becomes the content of the CenterDialog
        // built below.
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_charge_stop,null);
        dialogTitle = dialogLayout.findViewById(R.id.tvCenterDialogTitle);
        dialogConfirm = dialogLayout.findViewById(R.id.tvCenterDialogConfirm);
        dialogCancel = dialogLayout.findViewById(R.id.tvCenterDialogCancel);
        dialogDivider = dialogLayout.findViewById(R.id.centerDialogDivider);

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setStopButtonState(true);
                chargeDialog.dismiss();
            }
        });
        chargeDialog = new CenterDialog(this,dialogLayout,false,false);
    }

    public final void setDialogState(boolean isStopState){
        if(isStopState){
            dialogTitle.setText("确定要终止充电吗？");
            dialogConfirm.setText("确定");
            dialogCancel.setVisibility(View.VISIBLE);
            dialogDivider.setVisibility(View.VISIBLE);
            dialogCancel.setText("取消");
            // Each call installs a new confirm listener that replaces the old one, so confirm
            // always does what the last setDialogState call chose.
            dialogConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes at once; the result of the stop request is handled
                    // asynchronously in requestStopCharge.
                    requestStopCharge();
                    chargeDialog.dismiss();
                }
            });
        }else{
            dialogTitle.setText("充电已结束");
            dialogConfirm.setText("知道了");
            dialogCancel.setVisibility(View.GONE);
            dialogDivider.setVisibility(View.GONE);
            dialogConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStopButtonState(true);
                    closePage();
                    chargeDialog.dismiss();
                }
            });
        }
    }


    /**
     * finish only schedules the close, so the event is still posted; it carries the
     * "ChargingActivity" tag for its subscribers.
     */
    public final void closePage(){
        finish();
        EventBus.getDefault().post(new RefreshMessageEvent("ChargingActivity"));
    }

    public final void startPolling(){
        // A TimerTask can be scheduled only once, so the old one is cancelled and a new one is
        // made on every call.
        if(pollTask != null){
            pollTask.cancel();
        }
        pollTask = new StatusPollTask(this);
        if(pollTimer == null){
            pollTimer = new Timer();
        }
        // Example: status 2 polls at once and then every 5000 ms, and status 0 every 30000 ms; any
        // other status, such as 1, schedules nothing.
        if(chargeStatus == 2){
            pollTimer.schedule(pollTask, 0,5*1000);
        }else if(chargeStatus == 0){
            pollTimer.schedule(pollTask, 0,30*1000);
        }
    }

    public final void stopPolling(){
        if(pollTimer != null){
            // Cancelling the Timer drops all of its scheduled tasks, and nulling it lets the next
            // startPolling create a fresh one.
            pollTimer.cancel();
            pollTimer = null;
        }
        if(pollTask != null){
            pollTask.cancel();
        }
    }

    public class StatusPollTask extends TimerTask{

        /**
         * A weak reference keeps the Timer thread from holding the activity in memory after the
         * activity is gone.
         */
        public WeakReference<ChargingActivity> activityRef;

        public StatusPollTask(ChargingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            ChargingActivity activity = activityRef.get();
            // TimerTask.run executes on the Timer's background thread, so the fetch, which shows
            // loading and later updates views, is moved onto the UI thread.
            activity.runOnUiThread(activity::fetchChargeStatus);
        }
    }

    //获取充电信息
    public final void fetchChargeStatus(){
        showLoading();
        // The request runs on the io scheduler and results arrive on the main thread, so the
        // callbacks can set views directly.
        requestDisposable = ApiClient.createAuthApi("https://app.charging.example")
                .pollChargeStatus(orderNum,chargeStatus)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void showError(Map<String, Object> map) {
                        super.showError(map);
                        // A server error or a network failure disables the stop button until a
                        // later poll reports status 0 again.
                        setStopButtonState(false);

                    }

                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        showChargeInfo(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        showToast("网络错误",0);
                        setStopButtonState(false);
                    }
                });
    }

    //请求充电车号
    public Disposable chargeDisposable;
    public final void loadCarCode(){
        disposeRequest2();
        chargeDisposable = ApiClient.createAuthApi("https://app.charging.example")
                .getCarList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        // Only the first entry's carCode is shown; an empty list or a blank code
                        // shows "--".
                        List<Map<String,String>> resultList = ConvertUtil.firstNonEmpty(response.get("result"),new ArrayList<Map<String,String>>());
                        if(resultList.size() == 0){
                            carCodeText.setText("--");
                        }else{
                            Map<String,String> map = resultList.get(0);
                            String carCode = ConvertUtil.toStringSafe(map.get("carCode"));
                            if(StringUtils.isEmpty(carCode)){
                                carCodeText.setText("--");
                            }else{
                                carCodeText.setText(carCode);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        showToast("网络错误",0);
                    }
                });
    }

    //终止充电
    public final void requestStopCharge(){
        showLoading();
        // The end-charge request names only the order number, not the current status.
        requestDisposable = ApiClient.createAuthApi("https://app.charging.example")
                .endCharge(orderNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void showError(Map<String, Object> map) {
                        super.showError(map);
                        setStopButtonState(false);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        // After a successful request the button is enabled again and the page
                        // closes 2000 ms later, posting the refresh event through closePage.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setStopButtonState(true);
                                closePage();
                            }
                        },2*1000);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        showToast("网络错误",0);
                        setStopButtonState(false);
                    }
                });

    }

    //显示充电数据
    public final void showChargeInfo(Map<String, Object> response){
        // Every numeric field reads as zero when it is absent and is then shown as "--" or a
        // placeholder; the raw values are scaled before display.
        Map<String,Object> resultMap = ConvertUtil.firstNonEmpty(response.get("result"),new HashMap<String, Object>());
        int chargeType = ConvertUtil.toInteger(resultMap.get("type"));
        String typeStr = "--";
        switch (chargeType){
            case 1:
                typeStr = "直流";
                break;
            case 2:
                typeStr = "交流";
                break;
        }
        typeText.setText(typeStr);

        // chargePower is divided by 1000, e.g. 7500 becomes 7.5, which is shown to three decimal
        // places.
        double power = ConvertUtil.toDouble(resultMap.get("chargePower")) / 1000;
        if(power == 0){
            powerText.setText("--");
        }else{
            powerText.setText(ConvertUtil.formatDecimal(power,3));
        }

        // Shown as whole minutes followed by the "分钟" (minutes) suffix, e.g. 45 shows as 45分钟.
        double remainTime = ConvertUtil.toDouble(resultMap.get("remainChargeTime"));
        if(remainTime == 0){
            remainTimeText.setText("--");
        }else{
            remainTimeText.setText(ConvertUtil.formatDecimal(remainTime,0) + "分钟");
        }

        // chargeMoney is divided by 100, e.g. 1234 becomes 12.34; a zero hides the label and shows
        // "获取中" (fetching) instead.
        double money = ConvertUtil.toDouble(resultMap.get("chargeMoney")) / 100;
        if(money == 0){
            moneyLabel.setVisibility(View.GONE);
            moneyText.setText("获取中");
        }else{
            moneyLabel.setVisibility(View.VISIBLE);
            moneyText.setText(ConvertUtil.formatDecimal(money,2));
        }

        double chargeTime = ConvertUtil.toDouble(resultMap.get("chargeTime"));
        if(chargeTime == 0){
            chargeTimeText.setText("--");
        }else{
            chargeTimeText.setText(ConvertUtil.formatDecimal(chargeTime,0));
        }

        // currentOutputCurrent is divided by 10, e.g. 325 becomes 32.5, which is shown to one
        // decimal place.
        double current = ConvertUtil.toDouble(resultMap.get("currentOutputCurrent")) / 10;
        if(current == 0){
            currentText.setText("--");
        }else{
            currentText.setText(ConvertUtil.formatDecimal(current,1));
        }

        // Stored in the field and pushed to all three progress views even when it is zero, in
        // which case the text shows "--".
        soc = ConvertUtil.toInteger(resultMap.get("soc"));
        if (soc == 0) {
            socText.setText("--");
        } else {
            socText.setText(ConvertUtil.formatDecimal(soc, 2) + "%");
        }
        progressView.setProgress(soc);
        waveOne.setProgress(soc);
        waveTwo.setProgress(soc);

        //用来记录当前充电状态
        int currentChargeStatus = ConvertUtil.toIntegerOrDefault(resultMap.get("status"),2);
        switch (currentChargeStatus){
            case 0:     //充电中
                setStopButtonState(true);
                waveOne.setVisibility(View.VISIBLE);
                waveTwo.setVisibility(View.VISIBLE);
                // Polling restarts only on a change, e.g. 2 to 0 switches from 5-second to
                // 30-second polls; repeated 0 responses leave the schedule alone.
                if(currentChargeStatus != chargeStatus){
                    chargeStatus = currentChargeStatus;
                    stopPolling();
                    startPolling();
                }
                break;
            case 1: //充电结束
                // chargeStatus is not updated here, so polling keeps its rate until the dialog's
                // confirm closes the page.
                setDialogState(false);
                chargeDialog.show();
                break;
            case 2:
                // Status 2 hides the waves but leaves the stop button's state as it is.
                waveOne.setVisibility(View.INVISIBLE);
                waveTwo.setVisibility(View.INVISIBLE);
                if(currentChargeStatus != chargeStatus){
                    chargeStatus = currentChargeStatus;
                    stopPolling();
                    startPolling();
                }
                break;
        }
    }


}
