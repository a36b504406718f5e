/*
 * Shows the current red-envelope rain activity, its time slot and a looping ticker of recent
 * winners, and lets the user try to grab a packet while a slot is open. onCreate wires the views,
 * builds two dialogs, then loadData fetches the activity; if a slot is open now, loadWinners fills
 * two winner lists and starts two looping animations that swap the shown winner at the end of each
 * cycle. A tap on the grab view looks up the open slot in detailList, stores its id, count and the
 * tap time, and grabRedPacket sends them encrypted, opening the rain screen on success. The
 * clicking flag and lastClickTime block repeat taps until a request settles.
 */
package com.braviria.ryc.ui.active.teghin;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ConvertUtil;
import app.util.CryptoUtil;
import app.util.DensityUtils;
import app.ui.CenterDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Acts as the click listener for both the grab and detail views, so onClick tells them apart by
 * view id.
 */
public class RedEnvelopeRainActivity extends BaseActivity implements View.OnClickListener{
    private TextView firstPhoneText;
    private TextView firstMoneyText;
    private TextView secondPhoneText;
    private TextView secondMoneyText;

    private View firstRainView;
    private View secondRainView;

    private TextView activityNameText;
    private TextView timeRangeText;
    private TextView statusText;
    private TextView countdownLabel;

    private CenterDialog noActivityDialog;
    private CenterDialog endDialog;

    //红包雨活动ID
    private String activityUuid;
    //红包雨时间段列表
    private List<Map<String, Object>> detailList = new ArrayList<>();
    //红包雨时间段id
    private String detailUuid;
    //当前点击时间
    private long timeStamp;
    //当前时间段剩余次数
    private int remainCount;

    /**
     * Time of the last accepted grab tap; further taps within 2000 ms of it are ignored.
     */
    private Date lastClickTime;
    /**
     * Kept so cancelRequests can dispose the activity and winner loads; the grab request is held
     * in requestDisposable instead and is not disposed there.
     */
    private Disposable activityDisposable;

    private Disposable winnerDisposable;

    /**
     * Index of the winner each ticker shows; reset to 0 when its animation starts and advanced,
     * wrapping to 0, at the end of every cycle.
     */
    private int firstIndex = 0;
    private int secondIndex = 0;
    //中奖用户列表
    private List<Map<String, Object>> firstWinners = new ArrayList<>();
    /**
     * Filled alternately from the server list: even positions go to firstWinners, odd positions to
     * secondWinners.
     */
    private List<Map<String, Object>> secondWinners = new ArrayList<>();

    /**
     * Set when a grab tap is accepted and cleared when the request succeeds, errors or fails, or
     * when the tap finds no open slot.
     */
    private boolean clicking = false;

    //开始动画
    private AnimatorSet firstAnimatorSet;
    /**
     * Holds the current set of each ticker; a new set replaces it every cycle, so onDestroy
     * cancels whichever is current.
     */
    private AnimatorSet secondAnimatorSet;

    //用户领取红包
    private void grabRedPacket(final String noticeStr) {
        // The payload carries the ids, tap time and remaining count chosen in onClick, plus the
        // random string passed in for this tap.
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", activityUuid);
        params.put("detailUuid", detailUuid);
        params.put("timeStamp", timeStamp);
        params.put("remainCount", remainCount);
        params.put("noticeStr", noticeStr);
        String dataStr = new Gson().toJson(params);

        // The JSON is DES-encrypted and any line breaks in the output are removed by splitting on
        // "\n" and joining, so "data" is sent as one line; for example "AB\nCD" becomes "ABCD".
        String desEncryptStr = CryptoUtil.encryptDes(dataStr);
        String[] split = desEncryptStr.split("\\n");
        String temp = "";
        for (int i = 0, len = split.length; i < len; i++) {
            temp += split[i];
        }
        Map<String, String> param = new HashMap<>();
        param.put("data", temp);
        // Releases the previous grab request before the new one is stored in the same field.
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://app.example").checkHasRedPacket(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void showError(Map<String, Object> map) {
                        super.showError(map);
                        // Each outcome clears clicking so the grab view accepts taps again.
                        clicking = false;
                    }

                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        // A code of 1 lets the user into the rain screen for this activity and
                        // slot; any other code shows the server's msg as a toast.
                        if (ConvertUtil.toInteger(data.get("code")) == 1) {
                            Intent intent = new Intent(RedEnvelopeRainActivity.this, RedPacketRainActivity.class);
                            intent.putExtra("uuid", activityUuid);
                            intent.putExtra("detailUuid", detailUuid);
                            startActivity(intent);

                        } else {
                            showToast(ConvertUtil.toStringSafe(data.get("msg")), 0);
                        }
                        clicking = false;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                        clicking = false;
                    }
                });
    }

    //加载中奖用户
    private void loadWinners() {
        winnerDisposable = ApiClient.createAuthApi("https://app.example").getFloatRedPackets()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        // Each result string is split at the first "抢到了": the text before it
                        // becomes phone and the text from it onward, marker included, becomes
                        // money, so "A抢到了B" gives phone "A" and money "抢到了B".
                        List<String> userWinners = ConvertUtil.firstNonEmpty(data.get("result"), new ArrayList<String>());
                        firstWinners.clear();
                        secondWinners.clear();
                        for (int i=0; i < userWinners.size(); i++) {
                            Map<String, Object> temp = new HashMap<>();
                            String userString = userWinners.get(i);
                            int begin = userString.indexOf("抢到了");
                            String phone = userString.substring(0, begin);
                            String money = userString.substring(begin);
                            temp.put("phone", phone);
                            temp.put("money", money);
                            // With three entries, positions 0 and 2 go to the first ticker and
                            // position 1 to the second.
                            if (i % 2 == 0) {
                                firstWinners.add(temp);
                            } else {
                                secondWinners.add(temp);
                            }

                        }
                        // With no winners at all, no text is set and neither ticker starts.
                        if (firstWinners.isEmpty()) {
                            return;
                        }
                        // With a single entry the second list copies the first, so both tickers
                        // have something to show.
                        if (secondWinners.isEmpty()) {
                            secondWinners.addAll(firstWinners);
                        }
                        firstPhoneText.setText(ConvertUtil.toStringSafe(firstWinners.get(0).get("phone")));
                        firstMoneyText.setText(ConvertUtil.toStringSafe(firstWinners.get(0).get("money")));
                        secondPhoneText.setText(ConvertUtil.toStringSafe(secondWinners.get(0).get("phone")));
                        secondMoneyText.setText(ConvertUtil.toStringSafe(secondWinners.get(0).get("money")));
                        // The second ticker starts 4000 ms later, half of the 8000 ms cycle, so
                        // the two move out of step.
                        startRainAnimation(firstRainView, 0, true);
                        startRainAnimation(secondRainView, 4000, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    //加载红包雨活动信息
    private void loadActivityInfo() {
        activityDisposable = ApiClient.createAuthApi("https://app.example").getRedPacket()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        // A missing or empty result means there is no activity; endDialog is shown
                        // and its button closes this screen.
                        Map<String, Object> result = ConvertUtil.firstNonEmpty(data.get("result"), new HashMap<String, Object>());
                        if (result.isEmpty()) {
                            //没有红包雨活动
                            endDialog.show();
                        } else {
                            activityUuid = ConvertUtil.toStringSafe(result.get("uuid"));
                            String activityName = ConvertUtil.toStringSafe(result.get("name"));
                            activityNameText.setText(activityName);
                            try {
                                // Server times are parsed with the full date-time pattern; the
                                // overall range is shown as dates only and a slot as day plus
                                // hour:minute.
                                SimpleDateFormat dataTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                                SimpleDateFormat timeFormat = new SimpleDateFormat("dd日 HH:mm", Locale.getDefault());
                                Date begin = dataTimeFormat.parse(ConvertUtil.toStringSafe(result.get("beginTime")));
                                Date end = dataTimeFormat.parse(ConvertUtil.toStringSafe(result.get("endTime")));
                                String timeRange = format.format(begin) + " ~ " + format.format(end);
                                timeRangeText.setText(timeRange);
                                // This placeholder also marks that no open slot has been found
                                // yet; it is checked after the loop.
                                statusText.setText("暂无活动");
                                detailList = ConvertUtil.firstNonEmpty(result.get("detailList"), new ArrayList<Map<String, Object>>());
                                Date current = new Date();
                                Date nextBegin = null;
                                Date nextEnd = null;
                                // The first slot containing now (begin inclusive, end exclusive)
                                // is shown, loads the winners and ends the scan; otherwise the
                                // earliest future slot is tracked. Example: at 10:30 with slots
                                // 9–10, 12–13 and 11–12, none is open and 11–12 becomes the next
                                // one.
                                for (Map<String, Object> detail : detailList) {
                                    Date beginTime = dataTimeFormat.parse(ConvertUtil.toStringSafe(detail.get("beginTime")));
                                    Date endTime = dataTimeFormat.parse(ConvertUtil.toStringSafe(detail.get("endTime")));
                                    if (beginTime.getTime() <= current.getTime() && endTime.getTime() > current.getTime()) {
                                        String status = timeFormat.format(beginTime) + " ~ " + timeFormat.format(endTime);
                                        statusText.setText(status);
                                        //显示状态是进行中
                                        countdownLabel.setText("本次开抢时间：");
                                        loadWinners();
                                        break;
                                    } else if (beginTime.getTime() > current.getTime()) {
                                        if (nextBegin == null || nextBegin.getTime() > beginTime.getTime()) {
                                            nextBegin = beginTime;
                                            nextEnd = endTime;
                                        }
                                    }
                                }

                                // The next slot is shown only when no open slot has replaced the
                                // placeholder.
                                if (nextBegin != null && nextEnd != null &&
                                        "暂无活动".equals(statusText.getText().toString().trim())) {
                                    String status = timeFormat.format(nextBegin) + " ~ " + timeFormat.format(nextEnd);
                                    statusText.setText(status);
                                    countdownLabel.setText("下次开抢时间：");
                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * Only builds the dialog; onClick shows it when a grab tap finds no open slot, and its button
     * just dismisses it.
     */
    private void showNoActivityDialog() {

        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_alert_dialog, null);
        TextView title = contentView.findViewById(R.id.alert_title);
        TextView text = contentView.findViewById(R.id.alert_detail);
        Button ok = contentView.findViewById(R.id.alert_ok);

        title.setText("提示");
        text.setText("当前没有红包雨活动，请活动开始后再来");
        ok.setText("知道了");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noActivityDialog.dismiss();
            }
        });
        noActivityDialog = new CenterDialog(this, contentView, true, true);
    }

    /**
     * Built once in onCreate; unlike the other dialog, its button also finishes the activity.
     */
    private void showEndedDialog() {

        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_alert_dialog, null);
        TextView title = contentView.findViewById(R.id.alert_title);
        TextView text = contentView.findViewById(R.id.alert_detail);
        Button ok = contentView.findViewById(R.id.alert_ok);

        title.setText("提示");
        text.setText("红包雨活动已经结束！");
        ok.setText("知道了");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDialog.dismiss();
                finish();
            }
        });
        // Created with both boolean flags false, where noActivityDialog passes true for both.
        endDialog = new CenterDialog(this, contentView, false, false);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        initTitleToolbar("红包雨", toolbar);

        activityNameText = (TextView) findViewById(R.id.activity_name);
        firstRainView = findViewById(R.id.rain_first);
        firstPhoneText = (TextView) findViewById(R.id.first_phone);
        firstMoneyText = (TextView) findViewById(R.id.first_money);
        secondRainView = findViewById(R.id.rain_second);
        secondPhoneText = (TextView) findViewById(R.id.second_phone);
        secondMoneyText = (TextView) findViewById(R.id.second_money);
        timeRangeText = (TextView) findViewById(R.id.time_range);
        statusText = (TextView) findViewById(R.id.status);
        countdownLabel = (TextView) findViewById(R.id.countdown_label);
        // Both texts keep this placeholder until loadActivityInfo succeeds.
        timeRangeText.setText("暂无活动");
        statusText.setText("暂无活动");

        View grab = findViewById(R.id.grab);
        grab.setOnClickListener(this);

        View detail = findViewById(R.id.detail);
        detail.setOnClickListener(this);

        TextView remark = findViewById(R.id.remark);
        // The remark text comes from App.configMap under this key.
        remark.setText(App.configMap.get("redPacketRainActivityRemark"));
    }

    /**
     * Disposes any running loads before the activity info is requested again.
     */
    private void loadData() {
        cancelRequests();
        loadActivityInfo();
    }

    /**
     * Resets this ticker's index, builds four translation animators and passes them to
     * runRainAnimation with the given start delay.
     */
    private void startRainAnimation(View rainView, final long startDelay, final boolean isFirst) {
        if (isFirst) {
            firstIndex = 0;
        } else {
            secondIndex = 0;
        }
        // The view moves right 130 dp, then up 60 dp, then back left and back down to where it
        // started; DensityUtils converts dp to pixels.
        ObjectAnimator transX1 = ObjectAnimator.ofFloat(rainView, "translationX", 0.0F, DensityUtils.dp2px(RedEnvelopeRainActivity.this, 130.0F));
        ObjectAnimator transY1 = ObjectAnimator.ofFloat(rainView, "translationY", 0.0F, -DensityUtils.dp2px(RedEnvelopeRainActivity.this, 60.0F));
        ObjectAnimator transX2 = ObjectAnimator.ofFloat(rainView, "translationX", DensityUtils.dp2px(RedEnvelopeRainActivity.this, 130.0F), 0.0F);
        ObjectAnimator transY2 = ObjectAnimator.ofFloat(rainView, "translationY", -DensityUtils.dp2px(RedEnvelopeRainActivity.this, 60.0F), 0.0F);
        if (isFirst) {
            firstAnimatorSet = new AnimatorSet();
            runRainAnimation(firstAnimatorSet, transX1, transY1, transX2, transY2, startDelay, isFirst);
        } else {
            secondAnimatorSet = new AnimatorSet();
            runRainAnimation(secondAnimatorSet, transX1, transY1, transX2, transY2, startDelay, isFirst);
        }
    }

    private void runRainAnimation(final AnimatorSet animatorSet, final ObjectAnimator transX1, final ObjectAnimator transY1, final ObjectAnimator transX2, final ObjectAnimator transY2, long startDelay, final boolean isFirst) {
        // The four moves run one after another, and setDuration gives each child 2000 ms, so one
        // cycle lasts 8000 ms after the start delay.
        animatorSet.playSequentially(transX1, transY1, transX2, transY2);
        animatorSet.setDuration(2000);
        animatorSet.setStartDelay(startDelay);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the listener first keeps cancel() from calling this callback again on
                // the finished set.
                animatorSet.removeAllListeners();
                animatorSet.cancel();
                Map<String, Object> winner;
                if (isFirst) {
                    // Advances and wraps the index: with three winners the shown index goes 1, 2,
                    // 0, 1, and so on.
                    firstIndex++;
                    if (firstWinners.size() <= firstIndex) {
                        firstIndex = 0;
                    }
                    winner = firstWinners.get(firstIndex);
                    if (firstWinners.size() == 0) {
                        winner = new HashMap<>();
                    }
                    firstPhoneText.setText(ConvertUtil.toStringSafe(winner.get("phone")));
                    firstMoneyText.setText(ConvertUtil.toStringSafe(winner.get("money")));
                } else {
                    secondIndex++;
                    if (secondWinners.size() <= secondIndex) {
                        secondIndex = 0;
                    }
                    winner = secondWinners.get(secondIndex);
                    // If the second list is empty, falls back to the first list's first winner, or
                    // to an empty map that leaves both texts empty.
                    if (secondWinners.size() == 0) {
                        if (firstWinners.size() == 0) {
                            winner = new HashMap<>();
                        } else {
                            winner = firstWinners.get(0);
                        }
                    }
                    secondPhoneText.setText(ConvertUtil.toStringSafe(winner.get("phone")));
                    secondMoneyText.setText(ConvertUtil.toStringSafe(winner.get("money")));
                }

                // A fresh set reuses the same four animators with no delay, so cycles run back to
                // back until onDestroy removes the listener and cancels.
                if (isFirst) {
                    firstAnimatorSet = new AnimatorSet();
                    runRainAnimation(firstAnimatorSet, transX1, transY1, transX2, transY2, 0, isFirst);
                } else {
                    secondAnimatorSet = new AnimatorSet();
                    runRainAnimation(secondAnimatorSet, transX1, transY1, transX2, transY2, 0, isFirst);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The dialogs must exist before loadData, because loadActivityInfo may show endDialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_rain);
        initViews();
        showNoActivityDialog();
        showEndedDialog();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Removing listeners before cancel() matters because cancel ends the set, and the end
        // listener would otherwise start another cycle.
        cancelRequests();
        super.onDestroy();
        if (firstAnimatorSet != null) {
            firstAnimatorSet.removeAllListeners();
            firstAnimatorSet.cancel();
        }
        if (secondAnimatorSet != null) {
            secondAnimatorSet.removeAllListeners();
            secondAnimatorSet.cancel();
        }
    }

    /**
     * Disposes the activity and winner loads only if they are still running; null fields are
     * skipped.
     */
    public void cancelRequests() {
        if(activityDisposable != null && !activityDisposable.isDisposed()) {
            activityDisposable.dispose();
        }
        if(winnerDisposable != null && !winnerDisposable.isDisposed()) {
            winnerDisposable.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.grab: {
                Date current = new Date();
                // Drops taps made within 2000 ms of the last accepted one or while a request is
                // pending: after an accepted tap at 0 ms, one at 1500 ms is ignored and one at
                // 2100 ms goes through once clicking is false.
                if ((lastClickTime != null && current.getTime() - lastClickTime.getTime() <= 2000) || clicking) {
                    return;
                }
                clicking = true;
                lastClickTime = current;
                // Zero stands for no open slot; it is set to the tap time only when a slot
                // containing the tap time is found.
                timeStamp = 0;
                try {
                    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    for (Map<String, Object> detail : detailList) {
                        Date beginTime = timeFormat.parse(ConvertUtil.toStringSafe(detail.get("beginTime")));
                        Date endTime = timeFormat.parse(ConvertUtil.toStringSafe(detail.get("endTime")));
                        if (beginTime.getTime() <= current.getTime() && endTime.getTime() > current.getTime()) {
                            timeStamp = current.getTime();
                            detailUuid = ConvertUtil.toStringSafe(detail.get("uuid"));
                            // The slot's count is sent to the server as remainCount.
                            remainCount = ConvertUtil.toInteger(detail.get("count"));
                            break;
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    clicking = false;
                }

                // No open slot: the no-activity dialog is shown and clicking is released so the
                // user can tap again.
                if (timeStamp == 0) {
                    noActivityDialog.show();
                    clicking = false;
                } else {
                    // Each request gets a new random UUID string as noticeStr.
                    grabRedPacket(UUID.randomUUID().toString());
                }
                break;
            }
            case R.id.detail: {
                // activityUuid is only set once the activity info has loaded; before that, it is
                // passed as null.
                Intent intent = new Intent(RedEnvelopeRainActivity.this, RedEnvelopeRecordListActivity.class);
                intent.putExtra("uuid", activityUuid);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }
}
