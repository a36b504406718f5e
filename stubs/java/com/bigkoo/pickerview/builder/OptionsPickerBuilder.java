// Stand-in for Android-PickerView (not served here): builds an OptionsPickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.BasePickerView;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final BasePickerView.Style style = new BasePickerView.Style();

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String text) {
        style.title = text;
        return this;
    }

    public OptionsPickerBuilder setTitleColor(int color) {
        style.titleColor = color;
        return this;
    }

    public OptionsPickerBuilder setCancelColor(int color) {
        style.cancelColor = color;
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int color) {
        style.submitColor = color;
        return this;
    }

    public OptionsPickerBuilder setOutSideCancelable(boolean cancelable) {
        style.outSideCancelable = cancelable;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(context, style, listener);
    }
}
