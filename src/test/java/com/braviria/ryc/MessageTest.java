/*
 * Tests the message centre under Robolectric against the test server: the unread bell on the main
 * screen, reading one message and all messages, deleting selected messages, and opening an order
 * from a push notification. The list screen's messages hold one date header entry and three
 * messages, so the lists count four entries. Unread counts and what is left after a delete are
 * also read straight from the API to confirm the server changed. row finds a message's laid-out
 * row by title, and the read dots are checked on it.
 */
package com.braviria.ryc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.sdk.android.push.popup.PopupNotifyClick;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.net.ApiClient;
import app.net.ApiService;
import com.braviria.ryc.ui.charge.OrderDetailsActivity;
import com.braviria.ryc.ui.me.money.MoneyActivity;
import com.braviria.ryc.ui.sms.SmsDetailsActivity;
import com.braviria.ryc.ui.sms.SmsListActivity;
import com.braviria.ryc.widget.PointImageView;

/** The message centre, and opening a push notification. */
public class MessageTest extends AppTestBase {
    /**
     * Login name of the user whose messages and orders the tests use.
     */
    static final String USER = "13800000001";

    /**
     * Builds a new authenticated API on each call, using the token from the latest login.
     */
    private ApiService api() { return ApiClient.createAuthApi("https://app.example"); }

    /**
     * The server's unread count is read as a Number, whatever numeric type it was parsed to.
     */
    private int unread() { return ((Number) api().getUnreadMessageCount().blockingFirst().get("result")).intValue(); }

    /** The row view showing this message title, once laid out. */
    private View row(SmsListActivity list, String title) {
        RecyclerView rv = list.recyclerView;
        // Walks the list's entries by position, header included, so the index found matches the
        // adapter position.
        for (int i = 0; i < list.messages.size(); i++)
            if (title.equals(list.messages.get(i).getData().get("title"))) {
                // A copy of the index is needed because a lambda can only capture an effectively
                // final local.
                int at = i;
                rv.scrollToPosition(at);
                waitUntil(() -> rv.findViewHolderForAdapterPosition(at) != null);
                return rv.findViewHolderForAdapterPosition(at).itemView;
            }
        // Returns null when no entry has that title, and a caller that goes on to use the row then
        // fails.
        return null;
    }

    private SmsListActivity openList() {
        SmsListActivity list = Robolectric.buildActivity(SmsListActivity.class).setup().get();
        // Four entries: one date header and three messages.
        waitUntil(() -> list.messages.size() == 4);
        return list;
    }

    @Test
    public void readMessagesFromHome() {
        loginAs(USER, "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        PointImageView bell = main.findViewById(R.id.messageIcon);
        // The bell flags unread mail only after the count arrives from the server.
        waitUntil(() -> bell.haveMessage);
        bell.performClick();
        SmsListActivity list = next(main, SmsListActivity.class);
        waitUntil(() -> list.messages.size() == 4);
        // The first entry is the date header, not a message.
        assertEquals("今天", list.messages.get(0).getData().get("name"));
        View welcome = row(list, "欢迎使用");
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.iv_smsItemReadStatus).getVisibility());
        assertEquals(View.VISIBLE, row(list, "积分到账").findViewById(R.id.iv_smsItemReadStatus).getVisibility());

        welcome.performClick();
        SmsDetailsActivity details = next(list, SmsDetailsActivity.class);
        waitUntil(() -> !((TextView) details.findViewById(R.id.tv_smsDetailTitle)).getText().toString().isEmpty());
        assertEquals("感谢注册，首次充值可享优惠。", ((TextView) details.findViewById(R.id.tv_smsDetailContent)).getText().toString());
        // Opening one of the three unread messages leaves two unread on the server.
        assertEquals(2, unread());
        // The list updates its read dot asynchronously after the message is opened.
        waitUntil(() -> row(list, "欢迎使用").findViewById(R.id.iv_smsItemReadStatus).getVisibility() == View.INVISIBLE);
        details.findViewById(R.id.btn_smsDetailLink).performClick();
        next(details, MoneyActivity.class);

        // Mark-all-read must hide the dot on the other unread message and bring the server count
        // to 0.
        list.findViewById(R.id.btn_smsCenterAllRead).performClick();
        waitUntil(() -> row(list, "积分到账").findViewById(R.id.iv_smsItemReadStatus).getVisibility() == View.INVISIBLE);
        assertEquals(0, unread());
        // Taking the main screen through stop and restart makes it refresh, and the bell must then
        // clear.
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> !bell.haveMessage);
    }

    @Test
    public void deleteRemovesTheChosenMessages() {
        loginAs(USER, "123456");
        SmsListActivity list = openList();
        list.findViewById(R.id.btn_smsCenterDelete).performClick();
        // Deleting with nothing selected only shows a prompt.
        waitUntil(() -> "请选择要删除的消息".equals(lastToast()));

        // Edit mode shows the delete ticks; one message is ticked, then deleted.
        list.findViewById(R.id.btn_smsCenterEdit).performClick();
        row(list, "积分到账").findViewById(R.id.iv_smsItemDelete).performClick();
        list.findViewById(R.id.btn_smsCenterDelete).performClick();
        // Four entries minus the deleted message leaves three, with the header still first.
        waitUntil(() -> list.messages.size() == 3);
        assertEquals("欢迎使用", list.messages.get(1).getData().get("title"));
        List<?> left = (List<?>) ((Map<?, ?>) api().getMessageList().blockingFirst().get("result")).get("list");
        // The server keeps the other two of its three messages.
        assertEquals(2, left.size());
    }

    @Test
    public void orderNotificationOpensTheOrder() throws Exception {
        loginAs(USER, "123456");
        // Runs one short charge so there is a finished order to open from the notification.
        String orderNum = String.valueOf(api().startCharge("88010102", "", "").blockingFirst().get("result"));
        Thread.sleep(4000);
        api().endCharge(orderNum).blockingFirst();
        // Takes the first record on the first page of ten; it is expected to be the order just
        // ended.
        Map<?, ?> order = (Map<?, ?>) ((List<?>) ((Map<?, ?>) api().getChargeRecords(10, 1, null).blockingFirst().get("result")).get("list")).get(0);

        Application app = RuntimeEnvironment.getApplication();
        // Posts notification 1 whose target is the order screen, with the order's uuid in "param".
        PopupNotifyClick.showNotification(app, 1, "充电完成", "订单已结束", OrderDetailsActivity.class.getName(),
                Collections.singletonMap("param", String.valueOf(order.get("uuid"))));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's content intent is captured as the next started activity, and
        // the order screen is built from that intent.
        shadowOf(nm).getNotification(1).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(OrderDetailsActivity.class, opened).setup().get();
        TextView num = details.findViewById(R.id.orderNum);
        // The order screen loads its details asynchronously; the shown number must equal the
        // charge's order number.
        waitUntil(() -> orderNum.equals(num.getText().toString()));
    }
}
