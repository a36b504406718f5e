/*
 * Runs a timed red-packet rain: a short countdown, a round timer while packets fall, then a
 * submission of how many packets the user got, answered by a win or no-reward dialog. A
 * java.util.Timer runs CountdownTask once per second on its own thread; each tick decrements
 * remainingSeconds and posts it to the static TimerHandler, which updates views on the main
 * thread. The paused flag selects the phase: false is the pre-rain countdown, whose end hides the
 * overlay and calls startRain, and true is the round timer shown as mm:ss. startRound cancels the
 * running timer and task before scheduling a new one. userGetCount is set to zero when a rain
 * starts and after each submission.
 */
package com.braviria.ryc.ui.active.teghin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.ui.CenterDialog;
import app.util.ConvertUtil;
import app.util.CryptoUtil;
import app.util.LogUtils;
import app.redpacket.RedPacketRainListener;
import app.lib.core.widget.redpacket.view.RedPacketEventSource;
import app.request.params.ParamBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class RedPacketRainActivity extends BaseActivity
{

    public RedPacketEventSource rainView;

    public View rainContainer;

    public TextView countdownText;

    // 用户领取的红包数

    public int userGetCount = 0;

    // 本次活动一共多少个红包

    public int packetCount = 24;

    /**
     * Created in initViews on the main thread, so the no-argument Handler constructor binds it to
     * the main looper; the timer thread reaches views only through it.
     */
    public static TimerHandler timerHandler;

    /**
     * False during the pre-rain countdown, true during the round timer; startRound sets it to true
     * and the start paths set it to false.
     */
    public boolean paused = false;

    /**
     * Seconds left in the current phase; decremented on the timer thread and carried to the
     * handler as message.what.
     */
    public int remainingSeconds = 5;

    /**
     * A cancelled Timer rejects new tasks, so cancelTimer nulls this field and scheduleTask builds
     * a fresh one.
     */
    public Timer timer = new Timer();

    /**
     * Kept so the active task can be cancelled before another is scheduled.
     */
    public TimerTask countdownTask;

    public TextView packetCountText;

    public TextView timeText;

    public String uuid;

    public String detailUuid;

    public CenterDialog winDialog;

    public TextView rewardText;

    public CenterDialog noRewardDialog;

    public CenterDialog startDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        uuid = getIntent().getStringExtra("uuid");
        detailUuid = getIntent().getStringExtra("detailUuid");


        setContentView(R.layout.activity_tegine_red_packet_rain);

        // initViews already starts the countdown, so the dialogs are built while the first tick is
        // still pending.
        initViews();

        initWinDialog();
        initNoRewardDialog();
        initStartDialog();
    }

    public final void initWinDialog()
    {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_red_packet_rain_reward, null);

        TextView title = (TextView) view.findViewById(R.id.tv_red_packet_rain_reward_dialog_title);

        rewardText = (TextView) view.findViewById(R.id.tv_red_packet_rain_reward_dialog_reward);

        TextView confirm = (TextView) view.findViewById(R.id.btn_dialog_confirm);


        title.setText("恭喜获得红包");

        confirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                winDialog.dismiss();

                // 跳转日志列表界面

                Intent intent = new Intent(RedPacketRainActivity.this, RedEnvelopeRecordListActivity.class);

                // Passes the same activity uuid, so the record list loads this activity's records.
                intent.putExtra("uuid", uuid);

                startActivity(intent);

                // Finishing closes the rain screen, so going back from the record list does not
                // return to it.
                finish();
            }
        });

        winDialog = new CenterDialog(this, view, false, false, 0f);
    }

    public final void initNoRewardDialog()
    {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_red_packet_rain_no_reward, null);

        TextView confirm = (TextView) view.findViewById(R.id.btn_dialog_confirm);

        confirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                noRewardDialog.dismiss();

                finish();
            }
        });

        noRewardDialog = new CenterDialog(RedPacketRainActivity.this, view, false, false, 0f);
    }

    public final void initStartDialog()
    {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_red_packet_rain_start, null);

        TextView confirm = (TextView) view.findViewById(R.id.btn_dialog_confirm);

        TextView cancel = (TextView) view.findViewById(R.id.btn_red_packet_rain_dialog_cancel);

        confirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                startDialog.dismiss();

                rainView.start();

                // nextInt(3) is 0 to 2, so the countdown lasts 3, 4 or 5 seconds.
                int startDelay = new Random().nextInt(3) + 3;

                remainingSeconds = startDelay;

                String initText = ConvertUtil.formatDecimal(remainingSeconds, 0) + "s";

                countdownText.setText(initText);


                rainContainer.setVisibility(View.VISIBLE);

                paused = false;

                // The first tick comes after one second, then one every second.
                scheduleTask(countdownTask = new CountdownTask(RedPacketRainActivity.this), 1000, 1000);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                startDialog.dismiss();

                finish();
            }
        });

        startDialog = new CenterDialog(RedPacketRainActivity.this, view, false, false, 0f);

    }

    public final void initViews()
    {
        initTitleToolbar("红包雨", (Toolbar) findViewById(R.id.toolbar));

        rainView = new RedPacketEventSource(this);

        rainContainer = findViewById(R.id.v_activity_tegine_red_packet_rain_container);

        countdownText = (TextView) findViewById(R.id.tv_activity_tegine_red_packet_rain_countdown);

        timerHandler = new TimerHandler(this);

        // Same 3 to 5 second range as the dialog's start path; the countdown begins as soon as the
        // views exist.
        remainingSeconds = new Random().nextInt(3) + 3;

        rainContainer.setVisibility(View.VISIBLE);

        paused = false;

        scheduleTask(countdownTask = new CountdownTask(RedPacketRainActivity.this), 1000, 1000);

        packetCountText = (TextView) findViewById(R.id.tv_activity_red_packet_rain_packet_count);

        timeText = (TextView) findViewById(R.id.tv_activity_red_packet_rain_time_text);
    }

    public final void submitReward()
    {
        Map<String, Object> dataArgs = new HashMap<>();

        dataArgs.put("uuid", uuid);
        dataArgs.put("detailUuid", detailUuid);
        // The millisecond timestamp and a fresh random UUID make each submitted payload differ.
        dataArgs.put("timeStamp", (new Date()).getTime());
        dataArgs.put("userGetCount", userGetCount);
        dataArgs.put("noticeStr", UUID.randomUUID().toString());

        String dataJson = new Gson().toJson(dataArgs);

        // The whole JSON, user count included, travels only as ciphertext in the single "data"
        // form field.
        dataJson = CryptoUtil.encryptDes(dataJson);

        // Joining the pieces split on "\n" rebuilds the ciphertext with every newline dropped,
        // e.g. "AB\nCD" becomes "ABCD".
        String encryptData = "";

        // 去掉加密结果中的换行
        String[] codes = dataJson.split("\\n");

        for( String code : codes)
        {
            encryptData += code;
        }

        Map<String, String> params = new HashMap<>();

        params.put("data", encryptData);

        // Drops any earlier request so only the latest submission's response drives the dialogs.
        disposeRequest();

        requestDisposable = ApiClient.createAuthApi("https://app.example")
                .receiveRedPacket(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this){
                    @Override
                    public void onSuccess(Map<String, Object> response)
                    {
                        // Code 1 means the request was handled; only then is result.status read to
                        // pick the outcome.
                        int code = ConvertUtil.toInteger(response.get("code"));

                        if( code == 1 )
                        {
                            Map<String, Object> result = ConvertUtil.firstNonEmpty(response.get("result"), new HashMap<>());

                            int status = ConvertUtil.toInteger(result.get("status"));

                            switch( status )
                            {
                                case 1 :// 领取到红包
                                    // money arrives in cents, e.g. 250 becomes 2.5 and is shown as
                                    // "2.50".
                                    double money = ConvertUtil.toDouble(result.get("money"))/100.0;
                                    rewardText.setText(ConvertUtil.formatDecimal(money, 2));
                                    winDialog.show();
                                    break;

                                case 2 :// 未领取到红包
                                    noRewardDialog.show();
                                    break;

                                default:// 失败
                                    showToast(ConvertUtil.toStringSafe(result.get("msg")), 0);
                            }
                        }
                        else
                        {
                            // Any code other than 1 shows the server's top-level message instead
                            // of a dialog.
                            showToast(ConvertUtil.toStringSafe(response.get("msg")), 0);
                        }

                        // 重置领取个数
                        userGetCount = 0;
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable)
                            throws Exception
                    {
                        showToast("网络错误", 0);

                        // 重置领取个数
                        userGetCount = 0;
                    }
                });
    }

    /**
     * Formats seconds as mm:ss, padding each part to two digits, e.g. 7 gives "00:07" and 75 gives
     * 1 minute, 15 seconds, "01:15".
     */
    public final void updateTimeText(int seconds)
    {
        String ts = "";

        if( seconds <= 60 )
        {
            if( seconds < 10 )
            {
                ts = "00:0" + ConvertUtil.formatDecimal(seconds, 0);
            }
            else
            {
                ts = "00:" + ConvertUtil.formatDecimal(seconds, 0);
            }

        }
        else
        {
            // Minutes are not capped, so large inputs give more than two minute digits.
            int mints = seconds/60;

            String ms = "";

            if( mints < 10 )
            {
                ms = "0" + ConvertUtil.formatDecimal(mints, 0) + ":";
            }
            else
            {
                ms = ConvertUtil.formatDecimal(mints, 0) + ":";
            }

            int ss = seconds%60;

            if( ss < 10)
            {
                ts = ms + "0" + ConvertUtil.formatDecimal(ss, 0);
            }
            else
            {
                ts = ms + ConvertUtil.formatDecimal(ss, 0);
            }
        }

        timeText.setText(ts);

    }

    /**
     * Resets the count, starts the round timer at once, then adds the packets 500 ms later on the
     * main thread through the decor view.
     */
    public final void startRain()
    {
        // 重置领取的个数
        userGetCount = 0;

        startRound(packetCount);

        getWindow()
                .getDecorView()
                .postDelayed(new Runnable(){
                    @Override
                    public void run()
                    {
                        List<ParamBuilder> paramBuilderList = new ArrayList();

                        // One builder per packet, each with its index as limit and "ice <index>"
                        // as text.
                        for( int index=0; index < packetCount; index++ )
                        {
                            ParamBuilder packetParamBuilder = new ParamBuilder();

                            packetParamBuilder.setLimit(index);
                            packetParamBuilder.setText("ice " + index);

                            paramBuilderList.add(packetParamBuilder);
                        }

                        rainView.setPackets(0, paramBuilderList, new RedPacketRainListener(RedPacketRainActivity.this));

                    }
                }, 500);
    }

    /**
     * The parameter hides the packetCount field. Round length is one second per three packets,
     * rounded up, plus 2.5 s, e.g. 24 packets gives 8 s plus 2500 ms, 10500 ms, shown as 10 s with
     * the first tick after the leftover 500 ms.
     */
    public final void startRound(int packetCount)
    {
        packetCountText.setText("红包:X0");

        // 3个红包算一秒

        int remaining = packetCount/3;

        if( packetCount%3 > 0 )
        {
            remaining++;
        }

        long stayTime = remaining * 1000;

        stayTime = (stayTime + 2500);

        int stayTimeSeconds = (int)(stayTime/1000);

        int stayTimeMills = (int)(stayTime%1000);

        updateTimeText(stayTimeSeconds);

        remainingSeconds = stayTimeSeconds;

        // With paused true the handler shows ticks as mm:ss and at zero only writes the time
        // instead of starting another rain.
        paused = true;

        // The old timer and task are stopped first so two tasks never decrement remainingSeconds
        // together.
        cancelTimer();

        cancelTask(countdownTask);

        scheduleTask(countdownTask = new CountdownTask(RedPacketRainActivity.this), stayTimeMills, 1000);
    }

    /**
     * Runs on the Timer thread and holds the activity only weakly; it touches views only through
     * timerHandler.
     */
    public class CountdownTask extends TimerTask
    {

        public WeakReference<RedPacketRainActivity> activityRef;

        public CountdownTask(RedPacketRainActivity activity)
        {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void run()
        {
            RedPacketRainActivity activity = activityRef.get();

            // The decrement that reaches zero posts what 0; a later tick that finds zero stops the
            // timer and this task and posts 0.
            if( activity.remainingSeconds > 0 )
            {
                activity.remainingSeconds--;

                timerHandler.sendEmptyMessage(remainingSeconds);
            }
            else
            {
                activity.cancelTimer();

                activity.cancelTask(activity.countdownTask);

                timerHandler.sendEmptyMessage(0);
            }
        }
    }

    public final void scheduleTask(TimerTask task, long delay, long period)
    {
        // Recreates the timer that cancelTimer nulled, since a cancelled Timer cannot take new
        // tasks.
        if( timer == null )
        {
            timer = new Timer();
        }

        timer.schedule(task, delay, period);
    }

    public final void cancelTask(TimerTask task)
    {
        // Null-safe, because countdownTask is unset until something is first scheduled.
        if( task != null )
        {
            task.cancel();
        }
    }

    public final void cancelTimer()
    {
        if( timer != null )
        {
            // Cancelling the Timer discards every task scheduled on it.
            timer.cancel();

            timer = null;
        }
    }

    @Override
    public void onDestroy()
    {
        // The timer stops before the handler's queue is cleared, so no tick can post after the
        // clear.
        cancelTimer();

        cancelTask(countdownTask);

        timerHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * Static and holding the activity weakly, so queued messages do not keep a destroyed activity
     * alive.
     */
    public static class TimerHandler extends Handler
    {
        public WeakReference<RedPacketRainActivity> activityRef;

        public TimerHandler(RedPacketRainActivity activity)
        {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message message)
        {
            try
            {
                RedPacketRainActivity activity = activityRef.get();

                super.handleMessage(message);

                // 到时间开始下雨

                if( message.what != 0)
                {
                    // A nonzero what is the seconds left: shown as "Ns" in the pre-rain countdown,
                    // or as mm:ss during the round.
                    if( !activity.paused )
                    {
                        String text = ConvertUtil.formatDecimal(message.what, 0) + "s";

                        activity.countdownText.setText(text);
                    }
                    else
                    {
                        activity.updateTimeText(message.what);
                    }
                }
                else
                {
                    // Zero ends the phase: the countdown hides the overlay and starts the rain,
                    // while the round timer only shows "00:00".
                    if( !activity.paused )
                    {
                        activity.rainContainer.setVisibility(View.GONE);

                        activity.startRain();
                    }
                    else
                    {
                        activity.updateTimeText(0);
                    }
                }


            }
            catch (Exception e)
            {
                // If the activity has been collected, dereferencing it fails here, and the
                // exception is only logged.
                LogUtils.logVerbose("TimerHandler", e.getMessage());
            }
        }
    }
}
