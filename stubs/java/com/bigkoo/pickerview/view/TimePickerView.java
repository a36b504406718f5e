// Stand-in for Android-PickerView (not served here): a dialog of the date fields that setType enables.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

/**
 * type[0..5] = year, month, day, hour, minute, second: one NumberPicker column (holding the plain
 * field value; month 1-12) for each true entry. Hidden fields keep the initial date's value. Every
 * field is kept inside [start, end] (default 1900-01-01 .. 2100-12-31 23:59:59).
 */
public class TimePickerView extends BasePickerView {

    private static final String[] SUFFIX = {"年", "月", "日", "时", "分", "秒"};

    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final int[] start;
    private final int[] end;
    private final int[] values;
    private final NumberPicker[] pickers = new NumberPicker[6];

    public TimePickerView(Context context, Style style, OnTimeSelectListener listener,
                          boolean[] type, Calendar start, Calendar end, Calendar date) {
        super(context, style);
        this.listener = listener;
        this.type = type != null && type.length == 6 ? type.clone() : new boolean[]{true, true, true, false, false, false};
        Calendar s = start;
        if (s == null) {
            s = Calendar.getInstance();
            s.clear();
            s.set(1900, Calendar.JANUARY, 1);
        }
        Calendar e = end;
        if (e == null) {
            e = Calendar.getInstance();
            e.clear();
            e.set(2100, Calendar.DECEMBER, 31, 23, 59, 59);
        }
        this.start = fields(s);
        this.end = fields(e);
        this.values = fields(date != null ? date : Calendar.getInstance());
    }

    private static int[] fields(Calendar c) {
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
    }

    @Override
    protected void fillColumns() {
        for (int i = 0; i < 6; i++) {
            pickers[i] = null;
            if (!type[i]) {
                continue;
            }
            final int field = i;
            // Each column here is a platform NumberPicker, whereas Android-PickerView draws its
            // time columns with its own WheelView widget.
            final NumberPicker p = addColumn(new NumberPicker(context), ViewGroup.LayoutParams.WRAP_CONTENT);
            p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            p.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return (field == 0 ? String.valueOf(value) : String.format("%02d", value)) + SUFFIX[field];
                }
            });
            p.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    values[field] = newVal;
                    refresh();
                }
            });
            pickers[i] = p;
        }
        refresh();
    }

    /** Clamps each field to what the range and the fields before it allow, and updates the columns. */
    private void refresh() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < 6; i++) {
            int lo = i == 0 ? 0 : i == 1 || i == 2 ? 1 : 0;
            int hi = i == 0 ? 9999 : i == 1 ? 12 : i == 2 ? daysIn(values[0], values[1]) : i == 3 ? 23 : 59;
            if (atStart) {
                lo = Math.max(lo, start[i]);
            }
            if (atEnd) {
                hi = Math.min(hi, end[i]);
            }
            if (hi < lo) {
                hi = lo;
            }
            values[i] = Math.max(lo, Math.min(hi, values[i]));
            atStart &= values[i] == start[i];
            atEnd &= values[i] == end[i];
            NumberPicker p = pickers[i];
            if (p != null) {
                p.setMinValue(lo);
                p.setMaxValue(hi);
                p.setValue(values[i]);
                p.setWrapSelectorWheel(false);
            }
        }
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onSubmit(View v) {
        // Values set on the pickers without a scroll event still count; refresh clamps them.
        for (int i = 0; i < 6; i++) {
            if (pickers[i] != null) {
                values[i] = pickers[i].getValue();
            }
        }
        refresh();
        if (listener != null) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(values[0], values[1] - 1, values[2], values[3], values[4], values[5]);
            Date date = c.getTime();
            listener.onTimeSelect(date, v);
        }
    }
}
