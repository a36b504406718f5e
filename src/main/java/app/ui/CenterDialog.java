/*
 * Shows a caller-supplied view as a full-width, content-high dialog centred on the screen, using
 * the CenterDialog theme. Either constructor only stores settings. onCreate applies cancel
 * behaviour, gravity, size and an optional dim level to the window when the dialog is first
 * created.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.braviria.ryc.R;

public class CenterDialog extends Dialog {
    public boolean cancelable;
    public boolean canceledOnTouchOutside;
    public View contentView;
    public Float dimAmount;

    /**
     * Leaves dimAmount null, so onCreate keeps whatever dim level the theme defines.
     */
    public CenterDialog(Context context,
                        View contentView,
                        boolean cancelable,
                        boolean canceledOnTouchOutside) {
        super(context, R.style.CenterDialog);
        this.contentView = contentView;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public CenterDialog(Context context,
                        View contentView,
                        boolean cancelable,
                        boolean canceledOnTouchOutside,
                        Float dimAmount) {
        super(context, R.style.CenterDialog);
        this.contentView = contentView;
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.dimAmount = dimAmount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = this.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams atts = window.getAttributes();
        // The dialog spans the full width, and its height follows the content view.
        atts.width = ViewGroup.LayoutParams.MATCH_PARENT;
        atts.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(atts);
        // Unlike BottomDialog, no touch flag is added here, so touches outside the dialog are not
        // passed to the window behind it.
        if (dimAmount != null){
            window.setDimAmount(dimAmount);
        }
    }

    @Override
    public void show() {
        // No window animation style is set here, so the theme's own animations apply.
        super.show();
    }
}
