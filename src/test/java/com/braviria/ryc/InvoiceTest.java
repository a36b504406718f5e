/*
 * Drives the invoice screens under Robolectric against the test server. twoCharges logs in and
 * runs two charging orders through the API, and the first and third tests build on it. The first
 * test walks the whole issue flow: the order selection screen, the title form, the optional bank
 * details, the confirmation and the success screen. It then checks that the invoiced orders are no
 * longer offered. The second test starts the form from a hand-built intent and needs no server,
 * and the third applies through the API and reads the result back through the history screens.
 */
package com.braviria.ryc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.net.ApiClient;
import app.net.ApiService;
import com.braviria.ryc.ui.RulesExplainActivity;
import com.braviria.ryc.ui.invoice.*;

/** Issue an invoice over charging orders, read the invoice history. */
public class InvoiceTest extends AppTestBase {
    /**
     * Login name used by twoCharges and typed into the phone fields of the invoice form.
     */
    static final String USER = "13800000001";

    /** Logs in and makes two finished charging orders through the server. */
    private ApiService twoCharges() throws Exception {
        loginAs(USER, "123456");
        ApiService api = ApiClient.createAuthApi("https://app.example");
        // Two gun codes give two orders, which is why the callers wait for exactly two rows.
        for (String gun : new String[]{"88010102", "88010202"}) {
            // The order number is the "result" field of the start reply; String.valueOf turns a
            // numeric or null result into a string.
            String orderNum = String.valueOf(api.startCharge(gun, "", "").blockingFirst().get("result"));
            // Leaves five seconds of charging before the order is ended, so each call to
            // twoCharges takes at least ten seconds.
            Thread.sleep(5000);
            // blockingFirst waits for the end reply, so each order is finished before the next gun
            // starts and before the caller reads the balance.
            api.endCharge(orderNum).blockingFirst();
        }
        // Returns the authenticated API so a test can make further calls as the same user.
        return api;
    }

    /**
     * Reads a view's current text; a ClassCastException follows if the id is not a TextView.
     */
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Replaces the field's content in one setText call, with no key events.
     */
    static void type(Activity a, int id, String s) { ((TextView) a.findViewById(id)).setText(s); }

    private void clickRow(RecyclerView rv, int position) {
        // Scrolling first makes the adapter bind a holder for rows that are off screen.
        rv.scrollToPosition(position);
        // The holder only exists after the next layout pass, so this waits for it instead of
        // reading it at once.
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void chooseTwoOrdersAndApply() throws Exception {
        twoCharges();
        // Expected total of the two orders, assuming a starting balance of 10000 in hundredths.
        // For example, a balance of 8750 gives (10000 - 8750) / 100.0 = 12.5, which formats as
        // "12.50".
        String spent = String.format("%.2f", (10000 - server.balance(USER)) / 100.0);
        InvoiceActivity home = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        home.findViewById(R.id.how_to_use).performClick();
        RulesExplainActivity notes = next(home, RulesExplainActivity.class);
        // The help page loads its HTML asynchronously, so the shadow WebView's last loaded data is
        // polled before its content is checked.
        waitUntil(() -> shadowOf(notes.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(notes.webView).getLastLoadDataWithBaseURL().data.contains("电子发票"));
        home.findViewById(R.id.new_invoice).performClick();
        Invoice01OrderSelectActivity select = next(home, Invoice01OrderSelectActivity.class);
        // Both orders from twoCharges must be listed before the rows can be tapped.
        waitUntil(() -> select.orders.size() == 2);
        clickRow(select.mRecyclerView, 0);
        clickRow(select.mRecyclerView, 1);
        // Tapping both rows must select both orders, and the shown sum must equal what the charges
        // cost.
        assertEquals("2", text(select, R.id.selectedCountText));
        assertEquals(spent, text(select, R.id.selectedBalanceText));

        select.findViewById(R.id.submitButton).performClick();
        // Submitting opens a confirm dialog, and only its confirm button moves on to the title
        // form.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
        Invoice02WriteActivity write = next(select, Invoice02WriteActivity.class);
        assertEquals(spent, text(write, R.id.tv_total_money));
        type(write, R.id.et_head, "示例科技有限公司");
        type(write, R.id.et_social_code, "91330100MA0000000X");
        type(write, R.id.et_phone, USER);
        type(write, R.id.et_email, "a@example.com");
        write.findViewById(R.id.check).performClick();
        // The bank-details screen is started from the form. Its intent is captured and used to
        // build that screen by hand.
        Intent toMore = shadowOf(write).getNextStartedActivity();
        Invoice02MoreActivity more = Robolectric.buildActivity(Invoice02MoreActivity.class, toMore).setup().get();
        type(more, R.id.bankNameInput, "示例银行");
        more.findViewById(R.id.submitButton).performClick();
        // The two activities are built separately, so the bank screen's result code and data are
        // handed back to the form with receiveResult.
        shadowOf(write).receiveResult(toMore, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());

        write.findViewById(R.id.next).performClick();
        Invoice03AffirmActivity affirm = next(write, Invoice03AffirmActivity.class);
        assertEquals("示例科技有限公司", text(affirm, R.id.tv_name));
        affirm.findViewById(R.id.next).performClick();
        // Confirming sends the application; the screen finishes only after the reply, so the test
        // waits before looking for the success screen.
        waitUntil(affirm::isFinishing);
        next(affirm, Invoice04SuccessActivity.class);
        // Reaching success must also close the form and the selection screen.
        assertTrue(write.isFinishing() && select.isFinishing());

        Invoice01OrderSelectActivity again = Robolectric.buildActivity(Invoice01OrderSelectActivity.class).setup().get();
        // A page number past 1 shows that the first load has finished. The invoiced orders should
        // then be gone, leaving an empty list.
        waitUntil(() -> again.pageNum > 1);
        assertEquals(0, again.orders.size());
    }

    @Test
    public void emptyTitleShowsItsMessageAndSendsNothing() {
        // One order of 12.5 in the "list" extra, and an empty "msgText", stand in for what the
        // selection screen would pass.
        Intent intent = new Intent().putExtra("list", "[{\"chargeRecordUuid\":\"co1\",\"balance\":12.5}]").putExtra("msgText", "");
        Invoice02WriteActivity write = Robolectric.buildActivity(Invoice02WriteActivity.class, intent).setup().get();
        // The 12.5 from the intent is shown with two decimals.
        assertEquals("12.50", text(write, R.id.tv_total_money));
        type(write, R.id.et_phone, USER);
        type(write, R.id.et_email, "a@example.com");
        // Phone and email are filled but the title is left empty. Tapping next must show the title
        // prompt as a toast and start no screen.
        write.findViewById(R.id.next).performClick();
        assertEquals("填写发票抬头（必填）", lastToast());
        assertNull(shadowOf(write).getNextStartedActivity());
    }

    @Test
    public void historyShowsTheInvoiceAndItsOrders() throws Exception {
        ApiService api = twoCharges();
        Map<String, Object> body = new HashMap<>();
        body.put("companyName", "示例科技有限公司");
        // Type 0 and the other fields make up the body that the form would send; here it is built
        // by hand.
        body.put("type", 0);
        body.put("mobile", USER);
        body.put("email", "a@example.com");
        body.put("bankName", "示例银行");
        List<Map<String, Object>> chosen = new ArrayList<>();
        // Takes every order on the first page of ten, which holds both orders from twoCharges, and
        // sends each uuid as a chargeRecordUuid.
        for (Object row : (List<?>) ((Map<?, ?>) api.getInvoiceChargeOrderPage(10, 1).blockingFirst().get("result")).get("list"))
            chosen.add(Collections.singletonMap("chargeRecordUuid", ((Map<?, ?>) row).get("uuid")));
        body.put("list", chosen);
        // The reply's code is compared as the double 1.0, the type the number has after it is
        // parsed into this map.
        assertEquals(1.0, api.applyInvoice(body).blockingFirst().get("code"));

        InvoiceActivity home = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        home.findViewById(R.id.invoice_record).performClick();
        InvoiceRecordActivity records = next(home, InvoiceRecordActivity.class);
        // The history loads asynchronously; one record is expected, for the one invoice just
        // applied for.
        waitUntil(() -> records.items.size() == 1);
        assertNotNull(findText(records.recyclerView, "抬头：示例科技有限公司"));
        clickRow(records.recyclerView, 0);
        InvoiceDetailsActivity details = next(records, InvoiceDetailsActivity.class);
        waitUntil(() -> details.details != null);
        // The detail screen reports one invoice covering both charging orders.
        assertEquals("1张发票，含2条记录", text(details, R.id.tv_order_count));
        details.findViewById(R.id.ll_more).performClick();
        // The bank name sent in the body shows on the extra-details screen.
        assertEquals("示例银行", text(next(details, InvoiceDetailsMoreActivity.class), R.id.tv_bank));
        details.findViewById(R.id.check_order).performClick();
        InvoiceDetailsRecordActivity orders = next(details, InvoiceDetailsRecordActivity.class);
        // The order list of the invoice must load both charging orders.
        waitUntil(() -> orders.items.size() == 2);
    }
}
