/*
 * Logs in, opens the main screen, switches to the Me tab by its bottom-bar label and taps three of
 * its rows in turn, checking which screen each one starts.
 */
package com.braviria.ryc.ui.member;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.braviria.ryc.AppTestBase;
import com.braviria.ryc.MainActivity;
import com.braviria.ryc.R;
import com.braviria.ryc.ui.car.MyCarActivity;
import com.braviria.ryc.ui.discount.MyDiscountActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My cars, coupons and points start from the Me tab's rows. */
public class MeEntriesTest extends AppTestBase {

    @Test
    public void meTabRowsOpenCarsCouponsAndPoints() {
        loginAs("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        findText(main.findViewById(R.id.bottom_layout), "我的").performClick();
        // The Me page's views exist only after its fragment is built, so the car row is awaited
        // before any click.
        waitUntil(() -> main.findViewById(R.id.me_car_lay) != null);
        main.findViewById(R.id.me_car_lay).performClick();
        // getNextStartedActivity takes the start off the queue it returns, so each assertion sees
        // only the start caused by the click just before it. The points row is checked through
        // next, which yields the member screen.
        assertEquals(MyCarActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.me_coupon_lay).performClick();
        assertEquals(MyDiscountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.me_network_lay).performClick();
        next(main, MemberMainActivity.class);
    }
}
