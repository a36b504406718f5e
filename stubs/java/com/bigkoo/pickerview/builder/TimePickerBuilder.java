// Stand-in for Android-PickerView (not served here): builds a TimePickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.BasePickerView;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;

public class TimePickerBuilder {

    private final Context context;
    private final OnTimeSelectListener listener;
    private final BasePickerView.Style style = new BasePickerView.Style();
    private boolean[] type;
    private Calendar start;
    private Calendar end;
    private Calendar date;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setTitleText(String text) {
        style.title = text;
        return this;
    }

    public TimePickerBuilder setTitleColor(int color) {
        style.titleColor = color;
        return this;
    }

    public TimePickerBuilder setCancelColor(int color) {
        style.cancelColor = color;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        style.submitColor = color;
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        style.outSideCancelable = cancelable;
        return this;
    }

    /** Year, month, day, hour, minute, second: which columns show. */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.start = startDate;
        this.end = endDate;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, style, listener, type, start, end, date);
    }
}
