package app.lib.core.widget.redpacket.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

import app.redpacket.RedPacketRainListener;
import app.request.params.ParamBuilder;

/**
 * 红包雨视图：不在布局文件里，start() 时盖到页面内容上方。红包按出场序号每秒落下 3 个，每个下落 2.5 秒，
 * 点中即领取一个；全部落完后通知监听者。
 */
public class RedPacketEventSource extends FrameLayout {

    public RedPacketEventSource(Context context) {
        super(context);
    }

    public void start() {
        if (getParent() == null && getContext() instanceof Activity) {
            ((Activity) getContext()).addContentView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setVisibility(VISIBLE);
    }

    public void setPackets(int startIndex, List<ParamBuilder> packets, RedPacketRainListener listener) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        int packetWidth = (int) (48 * density), packetHeight = (int) (64 * density);
        int areaWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int areaHeight = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        Random random = new Random();
        final int[] remaining = {packets.size() - startIndex};
        for (int i = startIndex; i < packets.size(); i++) {
            final ParamBuilder packet = packets.get(i);
            final TextView packetView = new TextView(getContext());
            packetView.setText("红包");
            packetView.setTextColor(Color.YELLOW);
            packetView.setGravity(Gravity.CENTER);
            packetView.setContentDescription(packet.text);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.RED);
            background.setCornerRadius(8 * density);
            packetView.setBackground(background);
            LayoutParams params = new LayoutParams(packetWidth, packetHeight);
            params.leftMargin = random.nextInt(Math.max(1, areaWidth - packetWidth));
            addView(packetView, params);
            packetView.setTranslationY(-packetHeight);
            packetView.setOnClickListener(v -> {
                v.setOnClickListener(null);
                v.setVisibility(INVISIBLE);
                listener.onPacketCaught(packet);
            });
            ObjectAnimator fall = ObjectAnimator.ofFloat(packetView, "translationY", -packetHeight, areaHeight);
            fall.setDuration(2500);
            fall.setStartDelay(Math.max(0, packet.limit - startIndex) * 1000L / 3);
            fall.setInterpolator(new LinearInterpolator());
            fall.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    removeView(packetView);
                    if (--remaining[0] == 0) {
                        listener.onRainFinished();
                    }
                }
            });
            fall.start();
        }
    }
}
