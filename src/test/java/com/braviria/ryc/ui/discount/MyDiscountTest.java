/*
 * Logs in, opens the coupon screen and checks which coupons each of its four tabs lists, then
 * opens one coupon's details and the explanation page. The tab helper selects a tab through the
 * TabLayout and then reads the view of the fragment at the same position in the activity's
 * fragments map, so tab order and fragment order must match.
 */
package com.braviria.ryc.ui.discount;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.TextView;

import com.braviria.ryc.AppTestBase;
import com.braviria.ryc.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My coupons in four tabs, a coupon's details. */
public class MyDiscountTest extends AppTestBase {

    private View tab(MyDiscountActivity discounts, int index) {
        ((com.google.android.material.tabs.TabLayout) discounts.findViewById(R.id.activity_my_discount_tab)).getTabAt(index).select();
        // valueAt reads by position, not by key, so index 0 here is the first entry of the map,
        // which the tests take to be the first tab's fragment.
        return discounts.fragments.valueAt(index).getView();
    }

    @Test
    public void tabsListCouponsByStateAndOpenDetails() {
        loginAs("13800000001", "123456");
        MyDiscountActivity discounts = Robolectric.buildActivity(MyDiscountActivity.class).setup().get();
        // Tabs 0 and 2 are also checked for absence: the 5-off-50 coupon must appear only under
        // tab 0 and the no-threshold coupon only under tab 2. The 15-off-100 coupon is expected
        // under both tab 1 and tab 3.
        waitUntil(() -> findText(tab(discounts, 0), "满50减5元充电券") != null);
        assertNull(findText(tab(discounts, 0), "5元无门槛券"));
        waitUntil(() -> findText(tab(discounts, 1), "满100减15元充电券") != null);
        waitUntil(() -> findText(tab(discounts, 2), "5元无门槛券") != null);
        assertNull(findText(tab(discounts, 2), "满50减5元充电券"));
        waitUntil(() -> findText(tab(discounts, 3), "满100减15元充电券") != null);

        ((View) findText(tab(discounts, 0), "满50减5元充电券").getParent()).performClick();
        // The click goes to the parent of the title text, the row that handles it. The price shows
        // with the yuan sign and two decimals at once, while the usage rule text arrives later and
        // so is polled.
        DiscountDetailActivity detail = next(discounts, DiscountDetailActivity.class);
        assertEquals("￥5.00", ((TextView) detail.findViewById(R.id.activity_discount_detail_price)).getText().toString());
        waitUntil(() -> findText(detail.findViewById(R.id.activity_discount_detail_blank_up), "单笔充电满50元可用") != null);

        // The explanation button sits on the coupon screen itself, so it is reached from discounts
        // and not from the details page.
        discounts.findViewById(R.id.activity_my_discount_explain).performClick();
        next(discounts, DiscountExplainActivity.class);
    }
}
