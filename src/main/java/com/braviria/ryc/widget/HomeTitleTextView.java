/*
 * Shows a title cut to its first three characters plus an ellipsis by rewriting the text in the
 * setText overload before the TextView stores it.
 */
package com.braviria.ryc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class HomeTitleTextView extends AppCompatTextView {

    public HomeTitleTextView(Context context) {
        super(context);
    }

    public HomeTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 超过3个字符时截断并加省略号
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null becomes an empty string, and toString drops any spans, so styled text arrives
        // plain. For example "ABCDE" becomes "ABC..." and "ABC" is left as it is.
        String title = text == null ? "" : text.toString();
        if (title.length() > 3) {
            title = title.substring(0,3) + "...";
        }
        super.setText(title, type);
    }
}
