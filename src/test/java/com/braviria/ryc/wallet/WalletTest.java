/*
 * Walks the wallet flows of the me tab end to end under Robolectric: Alipay and WeChat recharges,
 * prepaid cards, gift codes, the record and detail screens, and refunds with the manual form and
 * cancellation. Each flow logs in one account, opens MainActivity and moves between screens with
 * next(). It then checks both the displayed text and the server's stored state through
 * server.balance and server.lastRechargeOrder. The server counts the balance in hundredths, so its
 * starting 10000 matches the "100.00" the screens show. Checks that follow a server call wait with
 * waitUntil, because the answers arrive asynchronously.
 */
package com.braviria.ryc.wallet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.braviria.ryc.AppTestBase;
import com.braviria.ryc.MainActivity;
import com.braviria.ryc.R;
import com.braviria.ryc.fragment.pay.CashPayFragment;
import com.braviria.ryc.fragment.pay_record.CardPayRecordFragment;
import com.braviria.ryc.ui.me.money.*;
import com.wildma.idcardcamera.camera.IDCardCamera;
import com.wildma.idcardcamera.camera.IDCardCameraActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The wallet, recharges, card and gift code, records, refunds. */
public class WalletTest extends AppTestBase {
    /**
     * The account every test logs in with; server.balance and server.lastRechargeOrder are keyed
     * by it.
     */
    static final String MOBILE = "13800000001";


    /**
     * Reads a TextView's current text by id. The cast fails if the id belongs to another kind of
     * view.
     */
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Logs in, builds the main screen and taps the bottom bar's "我的" tab, so that the wallet,
     * refund and gift-code entries can be clicked.
     */
    private MainActivity meTab() {
        loginAs(MOBILE, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        findText(main.findViewById(R.id.bottom_layout), "我的").performClick();
        return main;
    }

    /**
     * Kept by wallet() so that a later step can reopen the wallet from the same main screen after
     * the first wallet screen has finished.
     */
    private MainActivity main;

    /**
     * The expected starting figure "100.00" matches the account's 10000 on the server.
     */
    private MoneyActivity wallet() {
        MainActivity main = meTab();
        this.main = main;
        return walletOf(main, "100.00");
    }

    private MoneyActivity walletOf(MainActivity main, String available) {
        main.findViewById(R.id.me_wallet_lay).performClick();
        MoneyActivity money = next(main, MoneyActivity.class);
        // amount_text shows the expected figure only after the balance request has answered, so
        // the method waits for it.
        waitUntil(() -> available.equals(text(money, R.id.amount_text)));
        return money;
    }

    /**
     * Picks the first amount in the grid and taps textView35 to start the recharge. The toast from
     * before the click is kept so the wait can tell when a new message appears.
     */
    private String rechargeByAlipay(MoneyActivity money) {
        GridView grid = money.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        String before = lastToast();
        money.findViewById(R.id.textView35).performClick();
        // the SDK answers unpaid and the screen shows its memo
        waitUntil(() -> server.lastRechargeOrder(MOBILE) != null && !before.equals(lastToast()));
        // Returns the order number the server recorded for the account; the caller uses it later
        // to mark the order paid.
        return server.lastRechargeOrder(MOBILE);
    }

    @Test
    public void walletShowsServerBalanceAndRefusesUnderTen() {
        MoneyActivity money = wallet();
        assertEquals("100.00", text(money, R.id.group1));
        TextView input = money.findViewById(R.id.amount_edit);
        input.requestFocus();
        input.setText("5");
        money.findViewById(R.id.textView35).performClick();
        // Ten is the minimum, so five is refused by the screen before anything is sent.
        assertEquals("充值金额最少应为10元", lastToast());
        // WeChat Pay needs WeChat, which isn't installed here
        input.setText("50");
        money.findViewById(R.id.group21).performClick();
        money.findViewById(R.id.textView35).performClick();
        assertEquals("请先安装微信", lastToast());
        // Neither refusal created an order on the server.
        assertNull(server.lastRechargeOrder(MOBILE));
    }

    @Test
    public void alipayRechargeUnpaidCreditsNothingPaidShowsSuccess() {
        MoneyActivity money = wallet();
        String order = rechargeByAlipay(money);
        // The unpaid answer leaves the balance at 10000 and starts no success screen.
        assertEquals(10000, server.balance(MOBILE));
        assertNull(shadowOf(money).getNextStartedActivity());

        // the payment completes: the test marks the order paid and the SDK's answer is "9000"
        server.markPaid(order);
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        paid.put("money", "100.00");
        paid.put("orderNum", order);
        Message msg = new Message();
        msg.what = 200;
        msg.obj = paid;
        // The result map is handed to PayResultHandler directly with what 200, as the SDK's
        // answer, so no real payment is involved.
        new MoneyActivity.PayResultHandler(money).handleMessage(msg);
        PaySuccessActivity success = next(money, PaySuccessActivity.class);
        // result is filled asynchronously, so the amount is read only after it has been set.
        waitUntil(() -> success.result != null);
        assertEquals("100.00元", text(success, R.id.amount));
        success.findViewById(R.id.detail).performClick();
        MoneyRecordDetailActivity record = next(success, MoneyRecordDetailActivity.class);
        waitUntil(() -> order.equals(text(record, R.id.num_view)));
        assertEquals("支付宝支付", text(record, R.id.extra_view));
        // The wallet screen has finished after the paid recharge, which is why walletOf reopens it
        // from main.
        assertTrue(money.isFinishing());
        // The wallet now reads 210.00, which is 110.00 above the start even though the success
        // screen showed 100.00. The server agrees at 21000.
        walletOf(main, "210.00");
        assertEquals(21000, server.balance(MOBILE));
    }

    /**
     * amount_button opens PayActivity. Its fragment at index 0 is the cash page, and the card
     * fields that payCard fills sit on the same activity.
     */
    private PayActivity cardTab(MoneyActivity money) {
        money.findViewById(R.id.amount_button).performClick();
        return next(money, PayActivity.class);
    }

    /**
     * Fills in the card number and password, then taps the pay button. The caller reads the
     * outcome.
     */
    private void payCard(PayActivity pay, String id, String pwd) {
        ((TextView) pay.findViewById(R.id.card_id_edit)).setText(id);
        ((TextView) pay.findViewById(R.id.card_pwd_edit)).setText(pwd);
        pay.findViewById(R.id.pay_running_button).performClick();
    }

    @Test
    public void cardCreditsItsValueOnceAndRecordsListIt() {
        MoneyActivity money = wallet();
        PayActivity pay = cardTab(money);
        // The pay button is not clickable while the fields are empty.
        assertFalse(pay.findViewById(R.id.pay_running_button).isClickable());
        payCard(pay, "C10000001", "834521");
        waitUntil(pay::isFinishing);
        PaySuccessActivity success = next(pay, PaySuccessActivity.class);
        assertEquals("100.00元", text(success, R.id.amount));
        success.findViewById(R.id.detail).performClick();
        MoneyRecordDetailActivity record = next(success, MoneyRecordDetailActivity.class);
        waitUntil(() -> "C10000001".equals(text(record, R.id.num_view)));
        // The card adds 100.00, so the wallet goes from 100.00 to 200.00.
        waitUntil(() -> "200.00".equals(text(money, R.id.amount_text)));

        // the records list the card recharge, the balance details the money in
        money.findViewById(R.id.group132).performClick();
        android.widget.ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_listView);
        // Row 1 of the popup menu opens the records screen. That screen's fragment at index 1
        // lists the card recharges.
        menu.performItemClick(null, 1, 1);
        MoneyRecordActivity records = next(money, MoneyRecordActivity.class);
        CardPayRecordFragment cards = (CardPayRecordFragment) records.fragments.get(1);
        // Two rows are expected: the new card recharge, listed first, and one other entry the
        // server holds.
        waitUntil(() -> cards.dataList.size() == 2);
        assertEquals("C10000001", cards.dataList.get(0).getData().get("num"));
        money.findViewById(R.id.bill_settlement_layout).performClick();
        MoneySelectListActivity select = next(money, MoneySelectListActivity.class);
        select.findViewById(R.id.item1).performClick();
        MoneyDetailActivity details = next(select, MoneyDetailActivity.class);
        waitUntil(() -> findText(details.findViewById(R.id.money_recycler_view), "+100.00元") != null);
        // The detail screen lists the +100.00元 row, and its income figure reads ￥200.00.
        waitUntil(() -> "￥200.00".equals(text(details, R.id.money_income_view)));

        // a used card and a wrong password are refused
        PayActivity again = cardTab(money);
        payCard(again, "C10000001", "834521");
        waitUntil(() -> "该充值卡已被使用".equals(lastToast()));
        payCard(again, "C10000002", "000000");
        waitUntil(() -> "卡号或密码错误".equals(lastToast()));
        // After both refusals the button is clickable again, and the balance stays at 20000, so
        // neither attempt credited anything.
        assertTrue(again.findViewById(R.id.pay_running_button).isClickable());
        assertEquals(20000, server.balance(MOBILE));
    }

    @Test
    public void bannerTapKeepsAPendingAlipayOrder() {
        PayActivity pay = cardTab(wallet());
        CashPayFragment cash = (CashPayFragment) pay.fragments.get(0);
        GridView grid = cash.getView().findViewById(R.id.cash_grid);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        cash.pay.performClick();
        // the promotion banner reloads while the order request is pending
        cash.activityLayout.performClick();
        // The pay button becoming clickable again marks the end of the pending request. The order
        // must still have reached the server despite the banner reload.
        waitUntil(() -> cash.pay.isClickable());
        assertNotNull(server.lastRechargeOrder(MOBILE));
    }

    /**
     * Opens the gift-code dialog from the me tab, types the code into its field and submits it.
     */
    private void redeem(MainActivity main, String code) {
        main.findViewById(R.id.me_right_tv_lay).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.feed_back_ed)).setText(code);
        input.findViewById(R.id.click_text).performClick();
    }

    @Test
    public void giftCodeCreditsOnce() {
        MainActivity main = meTab();
        redeem(main, "GIFT2024A");
        // The reward dialog is recognised by its title view, which the input dialog does not have.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title_tv) != null);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward.isShowing());
        assertEquals("10.00", ((TextView) reward.findViewById(R.id.dialog_content_tv)).getText().toString());
        // The code adds 10.00, so 10000 becomes 11000.
        assertEquals(11000, server.balance(MOBILE));

        // A fresh main screen under the same login. The second use of the code is refused, and the
        // balance stays at 11000.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        findText(later.findViewById(R.id.bottom_layout), "我的").performClick();
        redeem(later, "GIFT2024A");
        waitUntil(() -> "该兑换码已被使用".equals(lastToast()));
        assertEquals(11000, server.balance(MOBILE));
    }

    /**
     * Opens the refund screen, waits for the 100.00 refundable amount, then requests a refund and
     * confirms the dialog. The caller decides what happens with the answer.
     */
    private MoneyRefundActivity refundScreen(MainActivity main) {
        main.findViewById(R.id.me_wallet_refund).performClick();
        MoneyRefundActivity refund = next(main, MoneyRefundActivity.class);
        waitUntil(() -> "100.00".equals(text(refund, R.id.income_money_text)));
        refund.findViewById(R.id.money_refund_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_Button).performClick();
        return refund;
    }

    /** The manual review form with the ID photo taken and uploaded. */
    private RefundManualReviewActivity reviewWithPhoto(MoneyRefundActivity refund) throws Exception {
        // The form is started only after the server answers, so the test polls for it before
        // next() takes it.
        waitUntil(() -> shadowOf(refund).peekNextStartedActivity() != null);
        RefundManualReviewActivity review = next(refund, RefundManualReviewActivity.class);
        // The camera and storage permissions are granted before the tap that opens the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        // An 8 by 5 PNG is written to a temp file, and its path goes to
        // IDCardCamera.setCapturedImagePath before the camera screen is built.
        File photo = File.createTempFile("idcard", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 5, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        IDCardCamera.setCapturedImagePath(photo.getPath());
        review.findViewById(R.id.layout_upload_id).performClick();
        // The camera is started for a result. The test builds that activity from the same intent,
        // then passes its result code and intent back to the form with receiveResult.
        Intent open = shadowOf(review).getNextStartedActivityForResult().intent;
        IDCardCameraActivity camera = Robolectric.buildActivity(IDCardCameraActivity.class, open).setup().get();
        shadowOf(review).receiveResult(open, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // The upload completes only when the server answers, so the test waits for the success
        // toast.
        waitUntil(() -> "图片上传成功".equals(lastToast()));
        return review;
    }

    @Test
    public void refundTakesBalanceListsItAndCancelRestoresIt() throws Exception {
        MainActivity main = meTab();
        MoneyRefundActivity refund = refundScreen(main);
        RefundManualReviewActivity review = reviewWithPhoto(refund);
        ((TextView) review.findViewById(R.id.et_card_name)).setText("张三");
        ((TextView) review.findViewById(R.id.et_alipay_account)).setText("zhangsan@example.com");
        review.findViewById(R.id.tv_submit).performClick();
        waitUntil(review::isFinishing);
        MoneyRefundSuccessActivity done = next(review, MoneyRefundSuccessActivity.class);
        assertEquals("¥100.00", text(done, R.id.money));
        // The whole 100.00 is taken from the balance, so 10000 becomes 0.
        assertEquals(0, server.balance(MOBILE));
        // a second request while one is pending is refused with the server's message
        refund.findViewById(R.id.money_refund_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_Button).performClick();
        // The refusal arrives as a two-button dialog, recognised by its title view. Its subtitle
        // carries the server's message.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_function_layout_title) != null);
        assertEquals("您有退款申请正在处理中", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_two_function_layout_sub_title)).getText().toString());

        // the refund list shows it pending; its detail cancels it
        refund.findViewById(R.id.refund_query_lay).performClick();
        MoneyRefundListActivity list = next(refund, MoneyRefundListActivity.class);
        waitUntil(() -> findText(list.findViewById(R.id.refund_list), "退款待处理") != null);
        View row = findText(list.findViewById(R.id.refund_list), "100.00元");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
        MoneyRefundDetailActivity detail = next(list, MoneyRefundDetailActivity.class);
        waitUntil(() -> detail.findViewById(R.id.cancel_text).getVisibility() == View.VISIBLE);
        assertEquals("退款待处理", text(detail, R.id.status_text));
        detail.findViewById(R.id.cancel_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submitTV).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("取消退款成功", lastToast());
        // Cancelling returns the money, so the balance is back at 10000.
        assertEquals(10000, server.balance(MOBILE));
    }

    @Test
    public void refundAnswerSurvivesARestartOfTheScreen() {
        MainActivity main = meTab();
        main.findViewById(R.id.me_wallet_refund).performClick();
        // The screen is built through a controller from main's started intent, so the test can
        // drive its lifecycle by hand.
        ActivityController<MoneyRefundActivity> screen = Robolectric.buildActivity(MoneyRefundActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MoneyRefundActivity refund = screen.get();
        waitUntil(() -> "100.00".equals(text(refund, R.id.income_money_text)));
        refund.findViewById(R.id.money_refund_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_Button).performClick();
        // the user leaves and comes back before the answer: onStart reloads the balance
        screen.pause().stop().restart().start().resume();
        waitUntil(() -> shadowOf(refund).peekNextStartedActivity() != null);
        next(refund, RefundManualReviewActivity.class);
    }

    @Test
    public void refusedConfirmedRefundClosesItsLoadingDialog() {
        loginAs(MOBILE, "123456");
        // One refund item, of type 0 and amount 10000, is passed in the intent as a Serializable
        // list, the shape the confirm screen reads.
        Map<String, Object> item = new HashMap<>();
        item.put("type", 0);
        item.put("refundMoney", 10000);
        List<Map<String, Object>> refunds = new ArrayList<>();
        refunds.add(item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoneyRefundConfirmActivity.class).putExtra("money", "100.00").putExtra("refunds", (java.io.Serializable) refunds);
        MoneyRefundConfirmActivity confirm = Robolectric.buildActivity(MoneyRefundConfirmActivity.class, intent).setup().get();
        confirm.findViewById(R.id.money_refund_btn).performClick();
        // the loading dialog stops a second tap while the request is pending
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading != null && loading.isShowing());
        // no paid recharge to go back to: the server refuses and the dialog closes
        waitUntil(() -> "退款金额有误，请重新申请".equals(lastToast()));
        // The refusal closes the loading dialog and leaves the balance at 10000.
        assertFalse(loading.isShowing());
        assertEquals(10000, server.balance(MOBILE));
    }

    @Test
    public void manualReviewNeedsPhotoNameAndAccount() throws Exception {
        MainActivity main = meTab();
        MoneyRefundActivity refund = refundScreen(main);
        // This first form has no photo, so submitting it stops at the photo check.
        waitUntil(() -> shadowOf(refund).peekNextStartedActivity() != null);
        RefundManualReviewActivity bare = next(refund, RefundManualReviewActivity.class);
        bare.findViewById(R.id.tv_submit).performClick();
        assertEquals("请上传您的身份证正面照片", lastToast());

        // A second refund request opens a new form, and this one gets the photo uploaded.
        refund.findViewById(R.id.money_refund_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_Button).performClick();
        RefundManualReviewActivity review = reviewWithPhoto(refund);
        review.findViewById(R.id.tv_submit).performClick();
        // The checks run in order: photo, name, Alipay account, and then, with the bank-card
        // option, card number and bank. Each toast names the first missing field.
        assertEquals("请填写您的真实姓名", lastToast());
        ((TextView) review.findViewById(R.id.et_card_name)).setText("张三");
        review.findViewById(R.id.tv_submit).performClick();
        assertEquals("支付宝账户不能为空", lastToast());
        ((android.widget.RadioButton) review.findViewById(R.id.radio_card)).setChecked(true);
        ((TextView) review.findViewById(R.id.et_bank_card_number)).setText("6222000011112222");
        review.findViewById(R.id.tv_submit).performClick();
        assertEquals("银行卡号或者开户行不能为空", lastToast());
        // None of the refused submissions took any money.
        assertEquals(10000, server.balance(MOBILE));
    }
}
