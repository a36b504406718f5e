/*
 * Walks several home and account features against the stub server: the invite page and its share
 * popup, the news tab and article list, the business form, the red-packet rain game and the
 * parking tab's plate check. Helpers build a fresh MainActivity, switch bottom tabs and find list
 * rows by text. await advances the fake clock where waitUntil's plain idle would not run delayed
 * work. The tests that need a session call loginAs first, while the news, business and parking
 * tests run without one.
 */
package com.braviria.ryc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.braviria.ryc.fragment.EventFragment;
import com.braviria.ryc.fragment.ParkFragment;
import com.braviria.ryc.ui.WebViewActivity;
import com.braviria.ryc.ui.active.share.InviteGiftActivity;
import com.braviria.ryc.ui.active.share.ToInviteActivity;
import com.braviria.ryc.ui.active.teghin.RedEnvelopeRainActivity;
import com.braviria.ryc.ui.active.teghin.RedEnvelopeRecordListActivity;
import com.braviria.ryc.ui.active.teghin.RedPacketRainActivity;
import com.braviria.ryc.ui.home.ArticleMoreActivity;
import com.braviria.ryc.ui.home.BusinessActivity;
import com.braviria.ryc.ui.home.BusinessSuccessActivity;
import com.braviria.ryc.ui.park.OrderListActivity;
import com.braviria.ryc.ui.park.PaymentDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Map;

import app.ui.ProvinceKeyboardDialog;
import server.RainHook;

/** Invite and share, news, business cooperation, red-packet rain, parking. */
public class InviteNewsRainParkTest extends AppTestBase {

    private MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idling runs the tab switch before the caller reads the fragment or the pager.
     */
    private void tab(MainActivity main, String title) {
        findText(main.findViewById(R.id.bottom_layout), title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row (RecyclerView child) that shows the text. */
    private static View row(View root, String text) {
        View v = findText(root, text);
        // assertNotNull names the missing text. The climb then stops at the direct child of the
        // RecyclerView, and with no RecyclerView above it ends in an exception.
        assertNotNull(text, v);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Like waitUntil, but lets the clock run so views get laid out and animations move. */
    private void await(java.util.function.BooleanSupplier condition) {
        // Each poll advances the clock 50 ms and runs what falls due, whereas waitUntil alone only
        // runs tasks that are already due.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private void waitStarted(Activity from) {
        // Peeks so the intent stays for next to take.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
    }

    @Test
    public void invitePageShowsRulesAndFriendsAndCopiesLink() {
        loginAs("13800000001", "123456");
        MainActivity main = main();
        tab(main, "我的");
        // This Me-tab entry starts InviteGiftActivity only after its click has been handled
        // asynchronously, hence waitStarted.
        main.findViewById(R.id.wechat_tv).performClick();
        waitStarted(main);
        InviteGiftActivity invite = next(main, InviteGiftActivity.class);
        View root = invite.getWindow().getDecorView();
        // Invited friends show with masked numbers; the first is awaited with the clock running,
        // and the second is then checked directly.
        await(() -> findText(root, "139****0002") != null);
        assertNotNull(findText(root, "137****0003"));
        assertTrue(((TextView) invite.findViewById(R.id.rules)).getText().toString().contains("活动对象：全部用户"));
        assertEquals("邀好友，得充电券", ((TextView) invite.findViewById(R.id.slogan)).getText().toString());
        waitUntil(() -> "2".equals(((TextView) invite.findViewById(R.id.invited_count)).getText().toString()));
        assertEquals("10", ((TextView) invite.findViewById(R.id.reward_count)).getText().toString());
        waitUntil(() -> ((TextView) invite.findViewById(R.id.invite_desc)).getText().length() > 0);

        invite.findViewById(R.id.share_popup_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        grid.performItemClick(null, 3, 3); // copy link
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // A stored card number is required; with an empty one the expected link would end at
        // card=.
        assertFalse(App.getCardNumber().isEmpty());
        assertEquals(server.url() + "/invite?id=inv01&card=" + App.getCardNumber(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", lastToast());
        // Copying also closes the share popup.
        assertFalse(popup.isShowing());
        invite.findViewById(R.id.invite_btn).performClick();
        ToInviteActivity page = next(invite, ToInviteActivity.class);
        // The invite button hands the same link to ToInviteActivity as its url extra.
        assertEquals(server.url() + "/invite?id=inv01&card=" + App.getCardNumber(), page.getIntent().getStringExtra("url"));
    }

    @Test
    public void newsTabListsArticlesAndOpensOne() {
        MainActivity main = main();
        tab(main, "活动");
        // The 活动 tab shows pager page 2, whose fragment is the EventFragment at index 2 of
        // main.fragments.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        EventFragment news = (EventFragment) main.fragments.get(2);
        await(() -> findText(news.getView(), "新能源汽车充电安全须知") != null);
        assertNotNull(findText(news.getView(), "充值满100送10元"));
        // The row, not the title text, is clicked, which is why row climbs to the list item.
        row(news.getView(), "新能源汽车充电安全须知").performClick();
        WebViewActivity web = next(main, WebViewActivity.class);
        assertEquals(2, web.getIntent().getIntExtra("urlType", 0));
        assertEquals("ar01", web.getIntent().getStringExtra("uuid"));
        // The article arrives as data loaded with a base URL, so the test waits for that call and
        // then checks the body text.
        waitUntil(() -> shadowOf(web.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web.webView).getLastLoadDataWithBaseURL().data.contains("充电前检查充电枪是否完好"));
    }

    @Test
    public void articleListNamedByAMessageLinkOpensAnArticle() {
        // a message's link names the class; SmsDetailsActivity starts it with its linkHelp as "param"
        ArticleMoreActivity more = Robolectric.buildActivity(ArticleMoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleMoreActivity.class).putExtra("param", "")).setup().get();
        await(() -> findText(more.getWindow().getDecorView(), "冬季充电小技巧") != null);
        assertNull(findText(more.getWindow().getDecorView(), "充值满100送10元")); // news only
        row(more.getWindow().getDecorView(), "冬季充电小技巧").performClick();
        WebViewActivity web = next(more, WebViewActivity.class);
        assertEquals("ar02", web.getIntent().getStringExtra("uuid"));
    }

    /**
     * Fills all three fields; the address field's text is what the server stores as intention.
     */
    private BusinessActivity businessForm(String phone, String name, String address) {
        MainActivity main = main();
        main.findViewById(R.id.businessButton).performClick();
        BusinessActivity form = next(main, BusinessActivity.class);
        ((TextView) form.findViewById(R.id.activity_business_phone)).setText(phone);
        ((TextView) form.findViewById(R.id.activity_business_name)).setText(name);
        ((TextView) form.findViewById(R.id.activity_business_address)).setText(address);
        return form;
    }

    @Test
    public void businessFormIsStoredAndShowsSuccess() {
        BusinessActivity form = businessForm("13900000009", "王经理", "杭州市西湖区文三路1号");
        View submit = form.findViewById(R.id.activity_business_apply_submit);
        // With phone, name and address all filled, the submit view is clickable.
        assertTrue(submit.isClickable());
        submit.performClick();
        // Submitting closes the form and starts BusinessSuccessActivity; the server's first stored
        // application is then compared field by field.
        waitUntil(form::isFinishing);
        next(form, BusinessSuccessActivity.class);
        Map<String, Object> stored = server.business().get(0);
        assertEquals("13900000009", stored.get("contactMobile"));
        assertEquals("王经理", stored.get("contactName"));
        assertEquals("杭州市西湖区文三路1号", stored.get("intention"));
    }

    @Test
    public void businessFormWithoutNameStaysDisabled() {
        BusinessActivity form = businessForm("13900000009", "", "杭州市西湖区文三路1号");
        // An empty name keeps the submit view unclickable, so nothing can be sent.
        assertFalse(form.findViewById(R.id.activity_business_apply_submit).isClickable());
    }

    @Test
    public void rainFromHomeAdReceivesPacketAndListsIt() {
        loginAs("13800000001", "123456");
        // the winners ticker loops forever: frames (and the layout passes that hold back plain
        // messages) only run as the clock moves (await, idleFor)
        ShadowChoreographer.setPaused(true);
        MainActivity main = main();
        // The home ad is awaited with the clock running, since frames are paused.
        await(() -> main.findViewById(R.id.adImage).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.adImage).performClick();
        RedEnvelopeRainActivity rain = next(main, RedEnvelopeRainActivity.class);
        await(() -> ((TextView) rain.findViewById(R.id.activity_name)).getText().toString().equals("周末红包雨"));
        rain.findViewById(R.id.grab).performClick();
        // The grab answer comes from the server before the game activity starts.
        await(() -> shadowOf(rain).peekNextStartedActivity() != null);
        RedPacketRainActivity game = next(rain, RedPacketRainActivity.class);
        // the countdown (3-5 s) runs on a timer thread, then the packets fall
        await(() -> game.rainContainer.getVisibility() == View.GONE);
        // 600 ms of fake time lets the first packet fall into rainView before it is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        game.rainView.getChildAt(0).performClick();
        // One click counts one packet: 红包:X1.
        assertEquals("红包:X1", game.packetCountText.getText().toString());
        // 12 s of fake time runs the game out, after which the win dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        await(() -> game.winDialog.isShowing());
        double won = Double.parseDouble(game.rewardText.getText().toString());
        // The reward is not fixed, so only its range of 0.1 to 5 is checked.
        assertTrue(won >= 0.1 && won <= 5);
        game.winDialog.findViewById(R.id.btn_dialog_confirm).performClick();
        RedEnvelopeRecordListActivity records = next(game, RedEnvelopeRecordListActivity.class);
        View root = records.getWindow().getDecorView();
        // The records list shows the same amount followed by 元.
        await(() -> findText(root, game.rewardText.getText() + "元") != null);

        // one packet per window: a second grab is refused with the server's message
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        rain.findViewById(R.id.grab).performClick();
        // The refusal shows as the server's toast on the first rain screen, which is still alive.
        await(() -> "本场红包雨次数已用完".equals(lastToast()));
    }

    @Test
    public void rainWithASingleWinnerShowsItOnBothTickerLines() {
        loginAs("13800000001", "123456");
        // RainHook gives the server a single winner, and the ticker then fills both of its lines
        // with that one entry.
        RainHook.winners(server, "137****0003抢到了2.00元");
        ShadowChoreographer.setPaused(true);
        RedEnvelopeRainActivity rain = Robolectric.buildActivity(RedEnvelopeRainActivity.class).setup().get();
        // The second line is awaited because the ticker fills its lines as the clock moves; the
        // first line and the amount are then read directly.
        await(() -> ((TextView) rain.findViewById(R.id.second_phone)).getText().toString().equals("137****0003"));
        assertEquals("137****0003", ((TextView) rain.findViewById(R.id.first_phone)).getText().toString());
        assertEquals("抢到了2.00元", ((TextView) rain.findViewById(R.id.second_money)).getText().toString());
    }

    /** Taps keys on the plate keyboard, switching between provinces and letters as a user does. */
    static void press(ProvinceKeyboardDialog keyboard, String... keys) {
        for (String key : keys) {
            // Toggles the pane whenever containsLabel(key) equals isShowProvince, then clicks the
            // first button whose text is key; a key that no button shows is passed over without
            // failing.
            if (keyboard.containsLabel(key) == keyboard.isShowProvince) keyboard.mToggleBtn.performClick();
            for (android.widget.Button b : keyboard.buttonList)
                if (b.getText().toString().equals(key)) { b.performClick(); break; }
        }
    }

    @Test
    public void parkTabChecksPlateLengthThenOpensPayment() {
        MainActivity main = main();
        tab(main, "停车");
        // Index 4 of main.fragments is the parking fragment shown by the 停车 tab.
        ParkFragment park = (ParkFragment) main.fragments.get(4);
        park.getView().findViewById(R.id.park_check_box_row).performClick(); // new energy: 8 characters
        park.getView().findViewById(R.id.park_input_car_number_btn).performClick();
        ProvinceKeyboardDialog keyboard = park.confirmDialog;
        assertTrue(keyboard.isShowing());
        // Seven keys give 浙A12345, one short of eight, so the pay button stays unclickable; the
        // seventh key, 5, shows in detailText7.
        press(keyboard, "浙", "A", "1", "2", "3", "4", "5");
        assertEquals("5", park.detailText7.getText().toString());
        assertFalse(park.payButton.isClickable());
        // Tapping anyway gives the plate toast and starts no activity.
        park.payButton.performClick();
        assertEquals("请输入正确的车牌号", lastToast());
        assertNull(shadowOf(main).peekNextStartedActivity());

        // Five deletes remove 12345 and leave 浙A; D and 123456 then fill the eight places as
        // 浙AD12345, and the final 6 has no place.
        for (int i = 0; i < 5; i++) keyboard.findViewById(R.id.key_delete).performClick();
        press(keyboard, "D", "1", "2", "3", "4", "5", "6");  // the ninth key is past the plate
        assertEquals("浙AD12345", park.carNumber);
        // detailText3 shows the third character, D.
        assertEquals("D", park.detailText3.getText().toString());
        // Confirming a full plate closes the keyboard and makes pay clickable.
        keyboard.findViewById(R.id.key_confirm).performClick();
        assertFalse(keyboard.isShowing());
        assertTrue(park.payButton.isClickable());
        park.payButton.performClick();
        // Pay opens PaymentDetailsActivity with the plate as carNumber; the title's right text
        // then opens OrderListActivity.
        PaymentDetailsActivity pay = next(main, PaymentDetailsActivity.class);
        assertEquals("浙AD12345", pay.getIntent().getStringExtra("carNumber"));
        park.getView().findViewById(R.id.title_right_text).performClick();
        next(main, OrderListActivity.class);
    }
}
