/*
 * Clickable text span that, when enabled, opens a centered dialog offering to dial the service
 * phone number held in App.configMap. The dialog is built once by initDialog in the constructor
 * and reused on every click; its dial button reads the number again at click time, calls
 * CallUtils.callPhone and dismisses, while the cancel button only dismisses. The clickable flag
 * also picks the span's colors in updateDrawState.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;

import app.ui.CenterDialog;

public class PhoneCallSpan extends ClickableSpan {

    public Context mContext;
    public boolean clickable;
    public CenterDialog dialog;

    /**
     * Builds the dialog eagerly, so the number shown is the configMap entry present at
     * construction; a later change to that entry reaches only the dial action.
     */
    public PhoneCallSpan(BaseActivity context, boolean clickable) {
        mContext = context;
        this.clickable = clickable;
        initDialog();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Both branches drop the underline; only the non-clickable style switches to the ordinary
        // text color and a bold typeface.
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
            dialog.show();
        }
    }

    public static CenterDialog getDialog(PhoneCallSpan span) {
        return span.dialog;
    }

    public final void initDialog() {

        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_custom_layout, null);
        TextView numberView = (TextView) dialogView.findViewById(R.id.text_number);
        TextView okView = (TextView) dialogView.findViewById(R.id.text_ok);
        TextView cancelView = (TextView) dialogView.findViewById(R.id.text_cancel);
        numberView.setText(App.configMap.get("servicePhone"));
        okView.setText("拨号");
        cancelView.setText("取消");
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = App.configMap.get("servicePhone");
                // Dials with the application context rather than mContext, then dismisses the same
                // dialog instance that onClick showed.
                CallUtils.callPhone(phone, App.getContext());
                getDialog(PhoneCallSpan.this).dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog(PhoneCallSpan.this).dismiss();
            }
        });
        // Assigned last, after both listeners are attached; the listeners reach it through
        // getDialog only when clicked, by which time it is set.
        dialog = new CenterDialog(mContext, dialogView, true, true);
    }

}
