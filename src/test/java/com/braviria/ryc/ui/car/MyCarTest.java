/*
 * Covers MyCarActivity's car list: adding a car through AddCarActivity with the plate keyboard and
 * the model picker, changing its model, deleting it, and a plate the server rejects. Each test
 * logs in and opens the list first, waiting until the add button is visible. The helpers then
 * drive whichever dialog ShadowDialog recorded last.
 */
package com.braviria.ryc.ui.car;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braviria.ryc.AppTestBase;
import com.braviria.ryc.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.ui.ProvinceKeyboardDialog;

/** My cars. */
public class MyCarTest extends AppTestBase {
    private MyCarActivity cars;

    @Before
    public void open() {
        loginAs("13800000001", "123456");
        cars = Robolectric.buildActivity(MyCarActivity.class).setup().get();
        waitUntil(() -> cars.addButton.getVisibility() == View.VISIBLE);
    }

    /** Types the keys on the keyboard dialog showing now. */
    private static void type(String... keys) {
        // Only the first button whose text matches a key is tapped. A key with no matching button
        // is skipped without failing.
        ProvinceKeyboardDialog kb = (ProvinceKeyboardDialog) ShadowDialog.getLatestDialog();
        for (String key : keys)
            for (Button b : kb.buttonList) if (b.getText().toString().equals(key)) { b.performClick(); break; }
    }

    private AddCarActivity addCar(String... plate) {
        cars.addButton.performClick();
        AddCarActivity add = next(cars, AddCarActivity.class);
        add.findViewById(R.id.province_code).performClick();
        // The first two keys are typed, then the latest dialog is read again for the rest, so
        // later keys reach whichever keyboard shows at that point. A plate therefore needs at
        // least two keys; seven keys go as two, then five.
        type(plate[0], plate[1]);
        type(java.util.Arrays.copyOfRange(plate, 2, plate.length));
        // Maker 1 with its first model gives 特斯拉 Model 3 in the test below.
        pickModel(add, 1);
        return add;
    }

    /** Picks the maker at the index with its first model, then submits. */
    private void pickModel(AddCarActivity add, int maker) {
        // Each poll taps the model field again and checks the newest dialog, until that dialog is
        // showing and holds a list.
        waitUntil(() -> { // the models arrive after the screen opens
            add.findViewById(R.id.model_text).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d.isShowing() && firstList(d.getWindow().getDecorView()) != null;
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        // Position and id are both the maker index. Index 0 gives 比亚迪 汉EV in the edit test.
        firstList(picker.getWindow().getDecorView()).performItemClick(null, maker, maker);
        findText(picker.getWindow().getDecorView(), "确定").performClick();
        add.findViewById(R.id.submit_btn).performClick();
    }

    /**
     * Searches depth first and returns the first ListView found, or null when the tree has none.
     */
    private static ListView firstList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = firstList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    @Test
    public void addEditThenDeleteCar() {
        AddCarActivity add = addCar("浙", "A", "1", "2", "3", "4", "5");
        assertEquals("特斯拉 Model 3", ((TextView) add.findViewById(R.id.model_text)).getText().toString());
        waitUntil(add::isFinishing);
        waitUntil(() -> findText(cars.recyclerView, "浙A12345") != null);
        assertNotNull(findText(cars.recyclerView, "特斯拉 Model 3"));

        ((View) findText(cars.recyclerView, "浙A12345").getParent()).findViewById(R.id.modify).performClick();
        // The modify button in the car's row reopens AddCarActivity, where maker 0 replaces the
        // model.
        pickModel(next(cars, AddCarActivity.class), 0);
        waitUntil(() -> findText(cars.recyclerView, "比亚迪 汉EV") != null);

        ((View) findText(cars.recyclerView, "浙A12345").getParent()).performClick();
        // Tapping the row asks for confirmation, and confirming deletes the car.
        cars.confirmDialog.findViewById(R.id.confirmButton).performClick();
        waitUntil(() -> cars.addButton.getVisibility() == View.VISIBLE);
        assertNull(findText(cars.recyclerView, "浙A12345"));
    }

    @Test
    public void malformedPlateShowsServerMessage() {
        // The server rejects the plate 浙123456. Its message shows as a toast and the form stays
        // open.
        AddCarActivity add = addCar("浙", "1", "2", "3", "4", "5", "6");
        waitUntil(() -> "车牌号格式不正确".equals(lastToast()));
        assertFalse(add.isFinishing());
    }
}
