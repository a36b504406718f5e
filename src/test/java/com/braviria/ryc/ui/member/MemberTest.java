/*
 * Drives the points screens against the test server as one user, logged in before each test:
 * totals and the month filter, exchanging a coupon, the per-person limit, ordering goods with an
 * address, paging exchange records and the address list. Screens are either built directly with
 * Robolectric or reached through next after a click, and asynchronous loads are awaited with
 * waitUntil. Points are spent on the server, so tests open a fresh member screen afterwards to
 * read the balance again rather than trusting an earlier screen.
 */
package com.braviria.ryc.ui.member;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.braviria.ryc.AppTestBase;
import com.braviria.ryc.R;
import com.braviria.ryc.fragment.discount.MyDiscount0Fragment;
import com.braviria.ryc.fragment.member.*;
import com.braviria.ryc.ui.discount.MyDiscountActivity;
import com.braviria.ryc.ui.member.shop_address.Shop01Activity;
import com.braviria.ryc.ui.member.shop_address.Shop02AddListActivity;
import com.braviria.ryc.ui.member.shop_address.Shop02AddressActivity;
import com.braviria.ryc.ui.member.shop_address.Shop03SccActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.MemberHook;

/** My points, the points shop, addresses, exchange records. */
public class MemberTest extends AppTestBase {

    @Before
    public void login() {
        // Each test in this class runs as this account with its starting 500 points.
        loginAs("13800000001", "123456");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view of the page of a paged screen, once it has one. */
    private static View page(FragmentActivity a, Class<? extends Fragment> type) {
        // Searches the fragment manager by class rather than by index, and only accepts a fragment
        // whose view exists.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f.getClass() == type && f.getView() != null) return f.getView();
        // When no page is ready, an empty detached view is returned instead of null, so findText
        // finds nothing and the surrounding waitUntil keeps polling.
        return new View(a);
    }

    private ShopDetailsActivity details(int type, String uuid) {
        // The details page reads type and uuid from its extras. The tests pass type 0 with the
        // coupon sc02 and type 1 with the goods sg01.
        Intent intent = new Intent().putExtra("type", type).putExtra("uuid", uuid);
        // The component is named explicitly so the intent targets the details page even though it
        // is built here by hand.
        intent.setClassName("com.braviria.ryc", ShopDetailsActivity.class.getName());
        ShopDetailsActivity d = Robolectric.buildActivity(ShopDetailsActivity.class, intent).setup().get();
        // An empty price text means the details have not loaded yet.
        waitUntil(() -> text(d, R.id.priceText).length() > 0);
        return d;
    }

    private void submitDialog() {
        // Acts on the most recently shown dialog, so it must come after a wait for the dialog it
        // targets. It is used for both the confirm dialog and the success dialog that follows it.
        ShadowDialog.getLatestDialog().findViewById(R.id.submitBtn).performClick();
    }

    private static android.widget.NumberPicker yearPicker(View v) {
        // A depth-first search that returns the first NumberPicker in the tree. The date dialog's
        // first picker is taken to be the year, which setValue(2020) relies on.
        if (v instanceof android.widget.NumberPicker) return (android.widget.NumberPicker) v;
        // The instanceof test is part of the loop condition, so a leaf that is not a group ends
        // the loop at once. Null comes back when no picker is found.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.NumberPicker p = yearPicker(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    @Test
    public void pointsPageShowsTotalAndMonth() {
        MemberMainActivity member = Robolectric.buildActivity(MemberMainActivity.class).setup().get();
        // The starting-points record shows that the records list has loaded. The 500 balance, 500
        // in and 0 out are the fresh account's figures.
        waitUntil(() -> findText(member.recordsView, "账户初始积分") != null);
        assertEquals("500", text(member, R.id.pointsText));
        assertEquals("500", text(member, R.id.inTotalText));
        assertEquals("0", text(member, R.id.outTotalText));

        member.findViewById(R.id.pickDateView).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Moving to 2020 selects a month with no records, so the starting record must disappear.
        // The date text begins with the year and a dash.
        yearPicker(picker).setValue(2020);
        findText(picker, "确定").performClick();
        assertTrue(text(member, R.id.pickDateView).startsWith("2020-"));
        waitUntil(() -> findText(member.recordsView, "账户初始积分") == null);
    }

    @Test
    public void exchangeCouponTakesPointsAndShowsAmongUnused() {
        MemberMainActivity member = Robolectric.buildActivity(MemberMainActivity.class).setup().get();
        member.findViewById(R.id.shopBtn).performClick();
        MemberShopActivity shop = next(member, MemberShopActivity.class);
        waitUntil(() -> findText(page(shop, MemberShop0Fragment.class), "满100减15元充电券") != null);
        ((View) findText(page(shop, MemberShop0Fragment.class), "满100减15元充电券").getParent()).performClick();
        ShopDetailsActivity d = next(shop, ShopDetailsActivity.class);
        // 250 is the coupon's price in points. After the exchange the balance falls from 500 to
        // 250, which the fresh member screen built below checks.
        waitUntil(() -> "250".equals(text(d, R.id.priceText)));

        d.findViewById(R.id.exchangeBtn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The first submit confirms the exchange, and the success dialog then replaces the confirm
        // dialog.
        submitDialog();
        waitUntil(() -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "领取成功") != null);
        // The second submit closes the success dialog and leads on to the exchange records.
        submitDialog();
        MemberRecordActivity records = next(d, MemberRecordActivity.class);
        waitUntil(() -> findText(page(records, MemberRecord0Fragment.class), "满100减15元充电券") != null);

        // A new member screen is built so the balance is fetched again from the server.
        MemberMainActivity after = Robolectric.buildActivity(MemberMainActivity.class).setup().get();
        waitUntil(() -> "250".equals(text(after, R.id.pointsText)));
        MyDiscountActivity coupons = Robolectric.buildActivity(MyDiscountActivity.class).setup().get();
        waitUntil(() -> findText(page(coupons, MyDiscount0Fragment.class), "满100减15元充电券") != null);
    }

    @Test
    public void secondExchangePastLimitIsRefused() {
        // sc02 allows one exchange per person. The first attempt succeeds, and a second attempt on
        // a fresh details page must be refused with the limit toast.
        ShopDetailsActivity d = details(0, "sc02");
        d.findViewById(R.id.exchangeBtn).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        submitDialog();
        waitUntil(() -> findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "领取成功") != null);

        ShopDetailsActivity again = details(0, "sc02");
        again.findViewById(R.id.exchangeBtn).performClick();
        waitUntil(() -> "每人限兑1次，您已达到兑换上限".equals(lastToast()));
    }

    @Test
    public void goodsNeedAnAddressThenOrderIsRecorded() {
        ShopDetailsActivity d = details(1, "sg01");
        d.findViewById(R.id.exchangeBtn).performClick();
        // For goods, the details page starts the order page and finishes. The intent is taken from
        // its starts and built by hand so a controller is kept for the lifecycle steps later on.
        waitUntil(d::isFinishing);
        Intent intent = shadowOf(d).getNextStartedActivity();
        ActivityController<Shop01Activity> c = Robolectric.buildActivity(Shop01Activity.class, intent).setup();
        Shop01Activity order = c.get();
        assertEquals("300积分", text(order, R.id.shop01act_product_point_text));
        order.findViewById(R.id.bottom_btn_text).performClick();
        // Confirming before any address is chosen must be refused with the address toast.
        order.confirmDialog.findViewById(R.id.basetipsdialog_confirm_text).performClick();
        waitUntil(() -> "请选择收货地址".equals(lastToast()));

        order.findViewById(R.id.shop01act_add_lay).performClick();
        Shop02AddressActivity form = next(order, Shop02AddressActivity.class);
        form.findViewById(R.id.btnSave).performClick();
        // Saving an empty form reports the missing recipient name first.
        assertEquals("请填写收件人姓名", lastToast());
        fillAddress(form, "张三");

        // Stopping and restarting the order page makes it load the address just saved, as
        // returning from the form would.
        c.pause().stop().restart().start().resume();
        waitUntil(() -> text(order, R.id.addressitem_name_text).equals("张三"));
        order.findViewById(R.id.bottom_btn_text).performClick();
        waitUntil(() -> order.confirmDialog.isShowing());
        // Cancelling at the confirm dialog must leave the balance at 500, checked on a fresh
        // member screen.
        order.confirmDialog.findViewById(R.id.basetipsdialog_cancle_text).performClick();
        MemberMainActivity member = Robolectric.buildActivity(MemberMainActivity.class).setup().get();
        waitUntil(() -> findText(member.recordsView, "账户初始积分") != null);
        assertEquals("500", text(member, R.id.pointsText));  // cancelled before any points were spent
        order.findViewById(R.id.bottom_btn_text).performClick();
        waitUntil(() -> order.confirmDialog.isShowing());
        order.confirmDialog.findViewById(R.id.basetipsdialog_confirm_text).performClick();
        waitUntil(order::isFinishing);
        // Confirming for real finishes the order page and opens the success page.
        next(order, Shop03SccActivity.class);

        MemberRecordActivity records = Robolectric.buildActivity(MemberRecordActivity.class).setup().get();
        waitUntil(() -> findText(page(records, MemberRecord1Fragment.class), "车载手机支架") != null);
        ((View) findText(page(records, MemberRecord1Fragment.class), "车载手机支架").getParent()).performClick();
        MemberRecordDetailsActivity details = next(records, MemberRecordDetailsActivity.class);
        // The receiver line joins the name and phone with a full-width comma. The status must read
        // awaiting shipment.
        waitUntil(() -> text(details, R.id.receiverText).equals("张三，13900000002"));
        assertEquals("待发货", text(details, R.id.statusText));
    }

    @Test
    public void exchangeRecordsLoadTheNextPage() {
        // Seeds 12 coupon exchanges. The first page loads 10, and one onLoadMore must bring the
        // remaining 2, for 12 in total.
        MemberHook.couponExchanges(server, "13800000001", 12);
        MemberRecordActivity records = Robolectric.buildActivity(MemberRecordActivity.class).setup().get();
        // Index 0 of the record screen's fragments is taken to be the coupon records page.
        MemberRecord0Fragment coupons = (MemberRecord0Fragment) records.fragments.get(0);
        waitUntil(() -> coupons.dataList.size() == 10);
        coupons.onLoadMore();
        waitUntil(() -> coupons.dataList.size() > 10);
        assertEquals(12, coupons.dataList.size());
    }

    /** Fills the address form, picks the first region and saves. */
    private void fillAddress(Shop02AddressActivity form, String name) {
        ((TextView) form.findViewById(R.id.tvReceiverName)).setText(name);
        ((TextView) form.findViewById(R.id.tvMobile)).setText("13900000002");
        ((TextView) form.findViewById(R.id.tvDetailAddress)).setText("文一路1号");
        // The form loads its region data on a background thread. The field is awaited until the
        // thread exists, then the thread is joined, then the static dataLoaded flag is awaited.
        // Only after that can the region picker open with data.
        waitUntil(() -> form.thread != null);
        try { form.thread.join(); } catch (InterruptedException e) { throw new RuntimeException(e); }
        waitUntil(() -> Shop02AddressActivity.dataLoaded);
        form.findViewById(R.id.tvChoseAddress).performClick();
        // Confirming the picker without scrolling takes its first region.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        form.findViewById(R.id.btnSave).performClick();
        // A successful save finishes the form. This also shows that every required field was
        // filled.
        waitUntil(form::isFinishing);
    }

    @Test
    public void addressListSetsDefaultAndDeletes() {
        ActivityController<Shop02AddListActivity> c = Robolectric.buildActivity(Shop02AddListActivity.class).setup();
        Shop02AddListActivity list = c.get();
        for (String name : new String[]{"张三", "李四"}) {
            list.findViewById(R.id.bottom_btn_text).performClick();
            fillAddress(next(list, Shop02AddressActivity.class), name);
        }
        // The list reloads only when it comes back to the front, so it is stopped and restarted
        // after both addresses are saved.
        c.pause().stop().restart().start().resume();
        waitUntil(() -> findText(list.recyclerView, "李四") != null);
        View second = (View) findText(list.recyclerView, "李四").getParent();
        // The default button is found inside 李四's own row, reached through the name text's parent.
        second.findViewById(R.id.addressitem_default_text).performClick();
        // findViewById returns the first name view in the list, so this waits until the new
        // default is listed first.
        waitUntil(() -> "李四".equals(((TextView) list.recyclerView.findViewById(R.id.addressitem_name_text)).getText().toString()));
        ((View) findText(list.recyclerView, "张三").getParent()).findViewById(R.id.addressitem_delete_lay).performClick();
        // Deleting 张三's row must remove only that row; 李四 must stay.
        waitUntil(() -> findText(list.recyclerView, "张三") == null);
        assertNotNull(findText(list.recyclerView, "李四"));
    }
}
