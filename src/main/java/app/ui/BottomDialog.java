/*
 * Shows a caller-supplied view as a full-width dialog pinned to the bottom of the screen, using
 * the BottomDialog theme. The constructor only stores settings. onCreate applies them to the
 * window when the dialog is first created, and show() sets the slide animation each time the
 * dialog appears.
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

public class BottomDialog extends Dialog {
    public boolean cancelable;
    public boolean canceledOnTouchOutside;
    public View contentView;
    /**
     * Boxed so that null can mean "keep the theme's dim level"; onCreate overrides the dim only
     * when this is non-null.
     */
    public Float dimAmount;

    /**
     * Note the argument order: canceledOnTouchOutside comes before cancelable, the reverse of
     * CenterDialog's constructors.
     */
    public BottomDialog(Context context,
                        View contentView,
                        boolean canceledOnTouchOutside,
                        boolean cancelable,
                        Float dimAmount) {
        super(context, R.style.BottomDialog);
        this.contentView = contentView;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.cancelable = cancelable;
        this.dimAmount = dimAmount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams atts = window.getAttributes();
        atts.width = ViewGroup.LayoutParams.MATCH_PARENT;
        atts.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // When outside taps do not cancel, FLAG_NOT_TOUCH_MODAL passes touches outside the dialog
        // to the window behind it. The flag is added to any flags already set in atts.
        if(!canceledOnTouchOutside){
            atts.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        window.setAttributes(atts);

        if(dimAmount != null){
            getWindow().setDimAmount(dimAmount);
        }
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show() and again on every call, unlike the attributes set once in
        // onCreate.
        getWindow().setWindowAnimations(R.style.BottomDialogAnimation);
    }
}
