/*
 * Covers the charge flow end to end against the test server: reaching the confirm page by a
 * scanned or typed code, starting a charge, the charging page's polling and stop button, the
 * orders tab, the bill, the top-up prompt, plate checks and a silent re-login. Camera input is
 * simulated by setting QrManager's scanned code, which is cleared before each test. The app's
 * timers run only when the main looper is idled, so helpers idle while they poll. Every charging
 * page a test opens is collected in pages, and their polling is stopped after each test.
 */
package com.braviria.ryc.ui.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.braviria.ryc.AppTestBase;
import com.braviria.ryc.MainActivity;
import com.braviria.ryc.R;
import com.braviria.ryc.fragment.OrderFragment;
import com.braviria.ryc.ui.ScanCodeActivity;
import com.braviria.ryc.ui.charge.ChargeDetailsActivity;
import com.braviria.ryc.ui.charge.OrderDetailsActivity;
import com.braviria.ryc.ui.me.money.MoneyActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.bertsir.zbar.QrManager;
import server.WalletHook;

/** Scan or type a charger's code, start charging, watch and stop it, the orders. */
public class ChargeTest extends AppTestBase {
    static final String USER = "13800000001";

    @org.junit.Before
    public void nothingBeforeTheCamera() { QrManager.setScannedCode(null); }

    /**
     * Moves the main looper's clock forward by ms, running the posted and delayed tasks that fall
     * due in that span.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Waits, letting the app's timers run, until the activity started another one. */
    void waitStarted(Activity from) {
        // Each poll idles 200 ms first, so starts the app schedules on its timers get to run. peek
        // leaves the start queued for next or getNextStartedActivity to take.
        waitUntil(() -> { idle(200); return shadowOf(from).peekNextStartedActivity() != null; });
    }

    /** The list row that holds a view. */
    static android.view.View rowOf(android.view.View v) {
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (android.view.View) v.getParent();
        // Climbs parents until the next one up is the RecyclerView. The view must lie inside a
        // RecyclerView.
        return v;
    }

    /** From Home's scan button to the confirm page of the gun the camera reads. */
    ConfirmChargeActivity scanToConfirm(String code) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        findText(main.findViewById(R.id.bottom_layout), "扫码").performClick();
        // The short idle lets the tap's start be queued. The code is set only once the scan screen
        // exists.
        idle(10);
        ScanCodeActivity scan = next(main, ScanCodeActivity.class);
        QrManager.setScannedCode(code);
        // 600 ms of idling lets the scanner read the code and finish. Home then starts the confirm
        // page.
        idle(600);
        assertTrue(scan.isFinishing());
        waitStarted(main);
        return next(main, ConfirmChargeActivity.class);
    }

    /** Confirms the charge and opens the charging page as the confirm page starts it. */
    ActivityController<ChargingActivity> startCharge(ConfirmChargeActivity confirm) {
        // The confirm button only becomes clickable once the gun's data has loaded.
        waitUntil(() -> confirm.confirmButton.isClickable());
        confirm.confirmButton.performClick();
        waitStarted(confirm);
        Intent intent = shadowOf(confirm).getNextStartedActivity();
        assertEquals(ChargingActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the captured intent so it carries the extras the confirm page set. It is
        // recorded in pages for teardown.
        ActivityController<ChargingActivity> page = Robolectric.buildActivity(ChargingActivity.class, intent).setup();
        pages.add(page.get());
        return page;
    }

    /** Charging pages left open keep polling on their timer: stop them, as leaving them would. */
    final java.util.List<ChargingActivity> pages = new java.util.ArrayList<>();

    @org.junit.After
    public void stopPolling() {
        // Runs after every test, including failed ones, so polling never outlives the test.
        for (ChargingActivity page : pages) page.stopPolling();
    }

    @Test
    public void scannedCodeOpensConfirmAndStartsCharging() {
        loginAs(USER, "123456");
        // The scanned code may be a URL whose no parameter holds the gun number, as here, or the
        // bare number, as in the other tests. Both lead to gun 88010102.
        ConfirmChargeActivity confirm = scanToConfirm("https://charge.example/pile?no=88010102");
        assertEquals("西湖文化广场充电站", text(confirm, R.id.tv_park_name));
        assertEquals("88010102", text(confirm, R.id.tv_gun_num));
        assertEquals("直流", text(confirm, R.id.tv_pile_num));
        ChargingActivity charging = startCharge(confirm).get();
        assertTrue(confirm.isFinishing());
        // The charging page must have received an order number from the confirm page.
        assertFalse(charging.orderNum.isEmpty());
        // the charger starts: the stop button comes on
        waitUntil(() -> charging.stopButton.isClickable());
        assertEquals("直流", text(charging, R.id.tvChargeDetailType));
        // The power is shown with three decimals.
        assertEquals("60.000", text(charging, R.id.tvChargeDetailPower));

        // the unfinished orders list leads back to the running charge
        MainActivity main = ordersTab();
        // Index 1 of the main screen's fragments is the Orders tab.
        OrderFragment orders = (OrderFragment) main.fragments.get(1);
        rowOf(findText(orders.recyclerView, "西湖文化广场充电站")).performClick();
        waitStarted(main);
        pages.add(next(main, ChargingActivity.class));
        // pages.get(0) is the page opened after confirming, and pages.get(1) is the page opened
        // from the list. Both must show the same order.
        assertEquals(charging.orderNum, pages.get(1).orderNum);
    }

    /** The Orders tab, laid out, once it lists its two orders. */
    private MainActivity ordersTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        findText(main.findViewById(R.id.bottom_layout), "订单").performClick();
        OrderFragment orders = (OrderFragment) main.fragments.get(1);
        // Two orders must be listed before any rows are used.
        waitUntil(() -> orders.items.size() == 2);
        // The list is measured and laid out by hand at 1080×1920 so its rows exist as child views
        // that findText can search.
        orders.recyclerView.measure(1080, 1920);
        orders.recyclerView.layout(0, 0, 1080, 1920);
        return main;
    }

    @Test
    public void tappingTheRunningOrderDuringARefreshLetsTheRefreshFinish() {
        loginAs(USER, "123456");
        startCharge(scanToConfirm("88010102"));
        MainActivity main = ordersTab();
        OrderFragment orders = (OrderFragment) main.fragments.get(1);
        orders.recyclerView.autoRefresh(); // pulled, and the running order tapped before the list answers
        rowOf(findText(orders.recyclerView, "西湖文化广场充电站")).performClick();
        waitStarted(main);
        pages.add(next(main, ChargingActivity.class));
        // The refresh must still complete after the tap has started another page in the middle of
        // it.
        waitUntil(() -> !orders.recyclerView.refreshing);
    }

    @Test
    public void pollingShowsChargeRisingAndStopEndsOrderIntoTheBill() {
        loginAs(USER, "123456");
        // The server balance is read before charging, so the amount spent can be measured
        // afterwards.
        long before = server.balance(USER);
        ActivityController<ChargingActivity> page = startCharge(scanToConfirm("88010202"));
        ChargingActivity charging = page.get();
        // The money field shows a placeholder until the first poll answers, so both the stop
        // button and a value other than the placeholder are awaited before parsing.
        waitUntil(() -> charging.stopButton.isClickable() && !text(charging, R.id.tvChargeDetailMoney).equals("获取中"));
        double money = Double.parseDouble(text(charging, R.id.tvChargeDetailMoney));
        idle(2000);
        // Idling advances only the app's timers. The sleep lets real time pass as well, so the
        // next poll can report a larger amount.
        try { Thread.sleep(2000); } catch (InterruptedException e) { throw new RuntimeException(e); }
        page.pause().stop().start().resume();  // back on the page: polled again
        waitUntil(() -> Double.parseDouble(text(charging, R.id.tvChargeDetailMoney)) > money);

        assertEquals("终止充电", charging.stopButton.getText().toString());
        charging.stopButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定要终止充电吗？", ((TextView) dialog.findViewById(R.id.tvCenterDialogTitle)).getText().toString());
        dialog.findViewById(R.id.tvCenterDialogConfirm).performClick();
        // Stopping must finish the charging page without starting another one.
        waitUntil(() -> { idle(200); return charging.isFinishing(); });
        assertNull(shadowOf(charging).getNextStartedActivity());
        long spent = before - server.balance(USER);
        assertTrue(spent > 0);
        // The spend is in hundredths of a yuan. For example, 237 formats as 2.37, the text the
        // orders list and bill show.
        String amount = String.format("%.2f", spent / 100.0);

        // the orders tab, finished orders: the order with its amount, then its bill
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        findText(main.findViewById(R.id.bottom_layout), "订单").performClick();
        OrderFragment orders = (OrderFragment) main.fragments.get(1);
        // Tab 1 of the orders fragment lists finished orders.
        orders.tabLayout.getTabAt(1).select();
        waitUntil(() -> orders.items.size() == 2);
        orders.recyclerView.measure(1080, 1920);
        orders.recyclerView.layout(0, 0, 1080, 1920);
        assertNotNull(findText(orders.recyclerView, amount));
        rowOf(findText(orders.recyclerView, "西湖文化广场充电站")).performClick();
        OrderDetailsActivity details = next(main, OrderDetailsActivity.class);
        waitUntil(() -> text(details, R.id.totalPaid).equals("￥" + amount));
        // The stop reason must read stopped manually by the user, next to the same charged amount.
        waitUntil(() -> "用户手动停止充电".equals(text(details, R.id.stopReason)) && ("￥" + amount).equals(text(details, R.id.chargeMoney)));
        waitUntil(() -> details.detailsLayout.getVisibility() == android.view.View.VISIBLE);
        details.detailsLayout.performClick();
        ChargeDetailsActivity bill = next(details, ChargeDetailsActivity.class);
        waitUntil(() -> bill.records.size() > 0);

        // a push about the order opens the same details
        Intent push = new Intent(main, OrderDetailsActivity.class).putExtra("title", "充电完成")
                .putExtra("extraMap", "{\"param\":\"" + details.uuid + "\"}");
        // extraMap is a JSON string whose param is the order's uuid. The page opened from it must
        // show the same paid amount and order number as the page opened from the list.
        OrderDetailsActivity pushed = Robolectric.buildActivity(OrderDetailsActivity.class, push).setup().get();
        waitUntil(() -> text(pushed, R.id.totalPaid).equals("￥" + amount));
        waitUntil(() -> text(details, R.id.orderNum).equals(text(pushed, R.id.orderNum)));
    }

    @Test
    public void withNoBalanceConfirmShowsTopUpDialog() {
        loginAs(USER, "123456");
        // Empties the user's wallet on the server before the scan, so confirming meets a zero
        // balance.
        WalletHook.empty(server, USER);
        ConfirmChargeActivity confirm = scanToConfirm("88010301");
        // Gun 88010301 is an AC gun.
        assertEquals("交流", text(confirm, R.id.tv_pile_num));
        waitUntil(() -> confirm.confirmButton.isClickable());
        confirm.confirmButton.performClick();
        waitUntil(() -> confirm.balanceDialog != null && confirm.balanceDialog.isShowing());
        assertEquals("余额不足", ((TextView) confirm.balanceDialog.findViewById(R.id.tv_title)).getText().toString());
        confirm.balanceDialog.findViewById(R.id.btn_ok).performClick();
        next(confirm, MoneyActivity.class);
        // Once next has taken the top-up page, no other start may be left queued.
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void malformedPlateIsRefused() {
        loginAs(USER, "123456");
        ConfirmChargeActivity confirm = scanToConfirm("88010401");
        waitUntil(() -> confirm.confirmButton.isClickable());
        // Tapping the first plate box opens the on-page keyboard, whose keys are found by their
        // label.
        confirm.plateText1.performClick();
        String[] keys = {"京", "A", "1", "2"};
        for (String key : keys) {
            for (android.widget.Button b : confirm.keyboard.buttonList)
                if (b.getText().toString().equals(key)) { b.performClick(); break; }
        }
        // 京A12 falls short of a full plate. Confirm must refuse it with a toast, and even after
        // idling no page may start.
        assertEquals("京A12", confirm.carCode);
        confirm.confirmButton.performClick();
        assertEquals("车牌格式不正确", lastToast());
        idle(500);
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void typedCodeReachesTheSameConfirmPage() {
        loginAs(USER, "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
        findText(scan.getWindow().getDecorView(), "手动输入桩号").performClick();
        InputCodeActivity input = next(scan, InputCodeActivity.class);
        // The submit button stays unclickable while the code field is empty.
        assertFalse(input.submit.isClickable());
        input.codeInput.setText("99999999");
        input.submit.performClick();
        // An unknown code is refused with a toast and leaves the input page open.
        waitUntil(() -> "未找到该充电桩，请核对编号".equals(lastToast()));
        input.codeInput.setText("88010102");
        input.submit.performClick();
        waitStarted(input);
        ConfirmChargeActivity confirm = next(input, ConfirmChargeActivity.class);
        assertEquals("西湖文化广场充电站", text(confirm, R.id.tv_park_name));
        assertEquals("88010102", text(confirm, R.id.tv_gun_num));
    }

    @Test
    public void scanWithExpiredSessionLogsInSilentlyAndRetries() {
        loginAs(USER, "123456");
        // The saved token is replaced by a stale value before scanning.
        com.braviria.ryc.App.setToken("expired");
        ConfirmChargeActivity confirm = scanToConfirm("88010102");
        assertEquals("88010102", text(confirm, R.id.tv_gun_num));
        // The scan still reaches the confirm page, and the token must afterwards have been
        // replaced by a new one.
        waitUntil(() -> !"expired".equals(com.braviria.ryc.App.getToken()));
    }
}
