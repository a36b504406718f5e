// Stand-in for Android-PickerView (not served here): a dialog of one to three linked option columns.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.Collections;
import java.util.List;

/**
 * Each column is a single-choice ListView. Column 2 lists options2.get(column 1's index), column 3
 * options3.get(i1).get(i2); picking in a column resets the ones after it to their first item. The
 * listener gets the three indexes; a column without items reports 0.
 */
public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private final int[] selected = new int[3];
    private final ListView[] lists = new ListView[3];

    public OptionsPickerView(Context context, Style style, OnOptionsSelectListener listener) {
        super(context, style);
        this.listener = listener;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        setPicker(options1Items, options2Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        options1 = options1Items;
        options2 = options2Items;
        options3 = options3Items;
    }

    @Override
    protected void fillColumns() {
        int count = options3 != null ? 3 : options2 != null ? 2 : 1;
        for (int c = 0; c < 3; c++) {
            lists[c] = null;
        }
        for (int c = 0; c < count; c++) {
            final int column = c;
            ListView list = addColumn(new ListView(context), dp(220));
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selected[column] = position;
                    for (int next = column + 1; next < 3; next++) {
                        selected[next] = 0;
                    }
                    refresh(column + 1);
                }
            });
            lists[c] = list;
        }
        refresh(0);
    }

    /** Refills the columns from the given one on, from the selection in the ones before it. */
    private void refresh(int from) {
        for (int c = from; c < 3; c++) {
            if (lists[c] == null) {
                continue;
            }
            List<?> items = items(c);
            String[] texts = new String[items.size()];
            for (int i = 0; i < texts.length; i++) {
                Object o = items.get(i);
                texts[i] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
            }
            lists[c].setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, texts));
            selected[c] = Math.max(0, Math.min(selected[c], texts.length - 1));
            lists[c].clearChoices();
            if (texts.length > 0) {
                lists[c].setItemChecked(selected[c], true);
                lists[c].setSelection(selected[c]);
            }
        }
    }

    private List<?> items(int column) {
        List<?> list = column == 0 ? options1
                : column == 1 ? at(options2, selected[0])
                : at(at(options3, selected[0]), selected[1]);
        return list == null ? Collections.emptyList() : list;
    }

    private static <E> E at(List<E> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null) {
            listener.onOptionsSelect(selected[0], selected[1], selected[2], v);
        }
    }
}
