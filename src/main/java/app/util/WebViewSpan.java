/*
 * Clickable text span that opens WebViewActivity, translating its own urlType into the extra the
 * activity receives: 0 sends 5 and 1 sends 4. When clickable is false it is drawn bold in the
 * normal text color and clicks do nothing, matching PhoneCallSpan's styling.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.ui.WebViewActivity;

public class WebViewSpan extends ClickableSpan {

    public Context mContext;
    public boolean clickable;
    /**
     * Defaults to 0, so the two-argument constructor opens the same page as passing 0 explicitly.
     */
    public int urlType = 0;

    public WebViewSpan(BaseActivity context, boolean clickable) {
        mContext = context;
        this.clickable = clickable;
    }

    public WebViewSpan(BaseActivity context, boolean clickable, int urlType) {
        mContext = context;
        this.clickable = clickable;
        this.urlType = urlType;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (clickable) {
            ds.setColor(mContext.getResources().getColor(R.color.blue_2));
            ds.setUnderlineText(false); //去掉下划线
        } else {
            ds.setColor(mContext.getResources().getColor(R.color.common_text));
            ds.setUnderlineText(false); //去掉下划线
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    @Override
    public void onClick(View widget) {
        if (clickable) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            // Any urlType other than 0 or 1 starts the activity with no urlType extra at all.
            if (urlType == 0) {
                intent.putExtra("urlType", 5);
            } else if (urlType == 1) {
                intent.putExtra("urlType", 4);
            }
            // The constructors only accept a BaseActivity, so startActivity runs from an activity
            // context and needs no new-task flag.
            mContext.startActivity(intent);
        }
    }
}
