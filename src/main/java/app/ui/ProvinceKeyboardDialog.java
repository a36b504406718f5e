/*
 * Implements an on-screen keyboard in a bottom dialog whose 37 keys switch between two label sets
 * read from string arrays. The provinces set also reveals two extra panels. The constructor loads
 * both arrays, then inflates the layout, binds the keys and picks the starting set; that order
 * matters because showLetters and showProvinces read the arrays, the key list and the panels. Key
 * presses, the delete image and the confirm button all report a string through KeyListener, and
 * confirm also dismisses the dialog. isShowProvince is shared by the toggle, the key handlers and
 * both show methods.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braviria.ryc.R;

import java.util.ArrayList;
import java.util.List;

public class ProvinceKeyboardDialog extends Dialog {
    public boolean cancelable;
    public boolean canceledOnTouchOutside;
    /**
     * Called on every key, delete and confirm tap without a null check, so it must be non-null
     * before the user taps anything.
     */
    public KeyListener keyListener;
    public View dialogView;
    public String[] labels;
    public String[] provinces;
    public Button mToggleBtn;

    /**
     * Copied from the hasProvince argument. When true, the keyboard starts on the provinces set
     * with the toggle hidden, so the user cannot switch.
     */
    public boolean initialProvinceMode = false;

    public boolean isShowProvince = true;
    /**
     * Holds the keys in key_0 to key_36 order. A button's index here is also its index into
     * labels, and, for indexes below 29, into provinces.
     */
    public List<Button> buttonList = new ArrayList<>();
    public View first_panel;
    public View second_panel;

    public interface KeyListener {
        void onInput(String key);
    }

    public ProvinceKeyboardDialog(Context context,
                                  boolean cancelable,
                                  boolean canceledOnTouchOutside,
                                  KeyListener keyListener,
                                  boolean hasProvince) {
        super(context, R.style.BottomDialog);
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.keyListener = keyListener;
        this.initialProvinceMode = hasProvince;
        loadLabels(context);
        initViews(context);
    }

    /**
     * Clears the list first, so a second call does not duplicate the keys. Each click handler
     * reads the button's current text at tap time, so the label set on screen decides what gets
     * sent.
     */
    public final void bindButtons(Context context, View dialogView) {
        buttonList.clear();
        buttonList.add((Button) dialogView.findViewById(R.id.key_0));
        buttonList.add((Button) dialogView.findViewById(R.id.key_1));
        buttonList.add((Button) dialogView.findViewById(R.id.key_2));
        buttonList.add((Button) dialogView.findViewById(R.id.key_3));
        buttonList.add((Button) dialogView.findViewById(R.id.key_4));
        buttonList.add((Button) dialogView.findViewById(R.id.key_5));
        buttonList.add((Button) dialogView.findViewById(R.id.key_6));
        buttonList.add((Button) dialogView.findViewById(R.id.key_7));
        buttonList.add((Button) dialogView.findViewById(R.id.key_8));
        buttonList.add((Button) dialogView.findViewById(R.id.key_9));
        buttonList.add((Button) dialogView.findViewById(R.id.key_10));
        buttonList.add((Button) dialogView.findViewById(R.id.key_11));
        buttonList.add((Button) dialogView.findViewById(R.id.key_12));
        buttonList.add((Button) dialogView.findViewById(R.id.key_13));
        buttonList.add((Button) dialogView.findViewById(R.id.key_14));
        buttonList.add((Button) dialogView.findViewById(R.id.key_15));
        buttonList.add((Button) dialogView.findViewById(R.id.key_16));
        buttonList.add((Button) dialogView.findViewById(R.id.key_17));
        buttonList.add((Button) dialogView.findViewById(R.id.key_18));
        buttonList.add((Button) dialogView.findViewById(R.id.key_19));
        buttonList.add((Button) dialogView.findViewById(R.id.key_20));
        buttonList.add((Button) dialogView.findViewById(R.id.key_21));
        buttonList.add((Button) dialogView.findViewById(R.id.key_22));
        buttonList.add((Button) dialogView.findViewById(R.id.key_23));
        buttonList.add((Button) dialogView.findViewById(R.id.key_24));
        buttonList.add((Button) dialogView.findViewById(R.id.key_25));
        buttonList.add((Button) dialogView.findViewById(R.id.key_26));
        buttonList.add((Button) dialogView.findViewById(R.id.key_27));
        buttonList.add((Button) dialogView.findViewById(R.id.key_28));
        buttonList.add((Button) dialogView.findViewById(R.id.key_29));
        buttonList.add((Button) dialogView.findViewById(R.id.key_30));
        buttonList.add((Button) dialogView.findViewById(R.id.key_31));
        buttonList.add((Button) dialogView.findViewById(R.id.key_32));
        buttonList.add((Button) dialogView.findViewById(R.id.key_33));
        buttonList.add((Button) dialogView.findViewById(R.id.key_34));
        buttonList.add((Button) dialogView.findViewById(R.id.key_35));
        buttonList.add((Button) dialogView.findViewById(R.id.key_36));

        for (final Button button : buttonList) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the key at index 18 does nothing while provinces are shown
                    if(isShowProvince && button.getId() == R.id.key_18){
                        return;
                    }else {
                        keyListener.onInput(button.getText().toString().trim());
                    }
                }
            });
        }
    }

    /**
     * Must run before initViews, which shows a label set immediately. showLetters needs at least
     * 37 labels and showProvinces at least 36 provinces; with fewer they throw
     * ArrayIndexOutOfBoundsException.
     */
    public final void loadLabels(Context context) {
        labels = context.getResources().getStringArray(R.array.keyboard_labels);
        provinces = context.getResources().getStringArray(R.array.keyboard_provinces);
    }

    public final void initViews(Context context) {
        // Inflated with no parent, so the root layout parameters in the XML are not applied;
        // onCreate later makes this view the dialog content.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_province_keyboard,null);
        first_panel = dialogView.findViewById(R.id.key_panel_first);
        second_panel = dialogView.findViewById(R.id.key_panel_second);

        ImageView iv_delete = (ImageView) dialogView.findViewById(R.id.key_delete);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a fixed text rather than a key label, so the listener has to recognise
                // this exact string.
                keyListener.onInput("删除");
            }
        });
        mToggleBtn = (Button) dialogView.findViewById(R.id.key_toggle);
        mToggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowProvince) {
                    showLetters();
                }
                else {
                    showProvinces();
                }
            }
        });
        TextView confirmBtn = (TextView) dialogView.findViewById(R.id.key_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss(), while the dialog is still showing.
                keyListener.onInput("确定");
                ProvinceKeyboardDialog.this.dismiss();
            }
        });

        // Keys must be bound before showProvinces or showLetters below, because both iterate
        // buttonList; with an empty list they would label nothing.
        bindButtons(context, dialogView);

        if(initialProvinceMode){
            // INVISIBLE rather than GONE keeps the toggle's space in the layout but stops it from
            // being tapped.
            mToggleBtn.setVisibility(View.INVISIBLE);
            showProvinces();
        }else {
            mToggleBtn.setVisibility(View.VISIBLE);
            showLetters();
        }
    }

    /**
     * Linear scan that returns true on the first exact match. It returns false for an empty labels
     * array, and also for a null argument, since equals(null) is false.
     */
    public boolean containsLabel(String label){
        for(String l : labels){
            if(l.equals(label)){
                return true;
            }
        }
        return false;
    }

    /**
     * Undoes showProvinces: key 18 gets the normal background back and key 29 is made visible
     * again. Each key i then takes labels[i].
     */
    public void showLetters(){
        mToggleBtn.setText("ABC");
        first_panel.setVisibility(View.GONE);
        second_panel.setVisibility(View.GONE);

        isShowProvince = false;
        for(int i = 0;i < buttonList.size();i++){
            Button button = buttonList.get(i);
            if(i == 18){
                button.setBackgroundResource(R.drawable.key_bg);
            }
            if(i == 29){
                button.setVisibility(View.VISIBLE);
            }

            button.setText(labels[i]);
        }
    }

    /**
     * A separate counter j skips the hidden key 29. Keys 0 to 28 show provinces[0] to
     * provinces[28], and keys 30 to 36 show provinces[29] to provinces[35], so 36 entries are read
     * in all. Key 18 gets the disabled background, matching the click handler that ignores it in
     * this mode.
     */
    public void showProvinces(){
        mToggleBtn.setText("省份");
        first_panel.setVisibility(View.VISIBLE);
        second_panel.setVisibility(View.VISIBLE);

        isShowProvince = true;
        for(int i = 0,j = 0;i < buttonList.size();i++){
            Button button = buttonList.get(i);
            if(i == 18){
                button.setBackgroundResource(R.drawable.key_disabled_bg);
            }
            if(i == 29){
                button.setVisibility(View.GONE);
                continue;
            }
            button.setText(provinces[j]);
            j++;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dialogView);
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams atts = window.getAttributes();
        atts.width = ViewGroup.LayoutParams.MATCH_PARENT;
        atts.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(atts);
        // A dim level of 0 leaves the screen behind the keyboard undimmed, whatever the theme
        // sets.
        getWindow().setDimAmount(0);
    }

    @Override
    public void show() {
        super.show();
        // Reapplied on every show, unlike the window attributes that onCreate sets once.
        getWindow().setWindowAnimations(R.style.BottomDialogAnimation);
    }
}
