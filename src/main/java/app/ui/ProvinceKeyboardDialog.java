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

/**
 * A keyboard pinned to the bottom that swaps its keys between a province set and a letter set.
 * Each key reports its current text through KeyListener, and delete and confirm send fixed
 * strings.
 */
public class ProvinceKeyboardDialog extends Dialog {
    public boolean cancelable;
    public boolean canceledOnTouchOutside;
    public KeyListener keyListener;
    public View dialogView;
    public String[] labels;
    public String[] provinces;
    public Button mToggleBtn;

    /**
     * This comes from hasProvince. When true, the dialog opens on letters with the toggle
     * invisible, so the user cannot switch to provinces.
     */
    public boolean initialProvinceMode = false;

    /**
     * Tracks which set is on the keys. Only showLetters and showProvinces change it, and the click
     * handlers read it.
     */
    public boolean isShowProvince = true;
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
        super(context, 2131755218);
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        this.keyListener = keyListener;
        this.initialProvinceMode = hasProvince;
        // The labels must be loaded before initViews, because initViews ends in showLetters or
        // showProvinces, which index into them.
        loadLabels(context);
        initViews(context);
    }

    /**
     * The order of adds defines each key's index. Indexes 18 and 29 are special-cased, and button
     * i shows labels[i]. With 37 buttons, labels needs at least 37 entries and provinces at least
     * 36.
     */
    public final void bindButtons(Context context, View dialogView) {
        buttonList.clear();
        buttonList.add((Button) dialogView.findViewById(2131296798));
        buttonList.add((Button) dialogView.findViewById(2131296799));
        buttonList.add((Button) dialogView.findViewById(2131296800));
        buttonList.add((Button) dialogView.findViewById(2131296801));
        buttonList.add((Button) dialogView.findViewById(2131296802));
        buttonList.add((Button) dialogView.findViewById(2131296803));
        buttonList.add((Button) dialogView.findViewById(2131296804));
        buttonList.add((Button) dialogView.findViewById(2131296805));
        buttonList.add((Button) dialogView.findViewById(2131296806));
        buttonList.add((Button) dialogView.findViewById(2131296807));
        buttonList.add((Button) dialogView.findViewById(2131296808));
        buttonList.add((Button) dialogView.findViewById(2131296809));
        buttonList.add((Button) dialogView.findViewById(2131296810));
        buttonList.add((Button) dialogView.findViewById(2131296811));
        buttonList.add((Button) dialogView.findViewById(2131296812));
        buttonList.add((Button) dialogView.findViewById(2131296813));
        buttonList.add((Button) dialogView.findViewById(2131296814));
        buttonList.add((Button) dialogView.findViewById(2131296815));
        buttonList.add((Button) dialogView.findViewById(2131296816));
        buttonList.add((Button) dialogView.findViewById(2131296817));
        buttonList.add((Button) dialogView.findViewById(2131296818));
        buttonList.add((Button) dialogView.findViewById(2131296819));
        buttonList.add((Button) dialogView.findViewById(2131296820));
        buttonList.add((Button) dialogView.findViewById(2131296821));
        buttonList.add((Button) dialogView.findViewById(2131296822));
        buttonList.add((Button) dialogView.findViewById(2131296823));
        buttonList.add((Button) dialogView.findViewById(2131296824));
        buttonList.add((Button) dialogView.findViewById(2131296825));
        buttonList.add((Button) dialogView.findViewById(2131296826));
        buttonList.add((Button) dialogView.findViewById(2131296827));
        buttonList.add((Button) dialogView.findViewById(2131296828));
        buttonList.add((Button) dialogView.findViewById(2131296829));
        buttonList.add((Button) dialogView.findViewById(2131296830));
        buttonList.add((Button) dialogView.findViewById(2131296831));
        buttonList.add((Button) dialogView.findViewById(2131296832));
        buttonList.add((Button) dialogView.findViewById(2131296833));
        buttonList.add((Button) dialogView.findViewById(2131296834));

        for (final Button button : buttonList) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the key at index 18 does nothing while provinces are shown
                    if(isShowProvince && button.getId() == 2131296816){
                        return;
                    }else {
                        // The same button sends a province or a letter depending on the current
                        // mode. The text is trimmed before it is sent.
                        keyListener.onInput(button.getText().toString().trim());
                    }
                }
            });
        }
    }

    public final void loadLabels(Context context) {
        labels = context.getResources().getStringArray(R.array.keyboard_labels);
        provinces = context.getResources().getStringArray(R.array.keyboard_provinces);
    }

    public final void initViews(Context context) {
        dialogView = LayoutInflater.from(context).inflate(2131493138,null);
        first_panel = dialogView.findViewById(2131297456);
        second_panel = dialogView.findViewById(2131297457);

        ImageView iv_delete = (ImageView) dialogView.findViewById(2131296841);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "删除" and "确定" travel through the same callback as ordinary key text, so the
                // listener tells them apart by value.
                keyListener.onInput("删除");
            }
        });
        mToggleBtn = (Button) dialogView.findViewById(2131296840);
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
        TextView confirmBtn = (TextView) dialogView.findViewById(2131296839);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyListener.onInput("确定");
                // The listener receives "确定" before the dialog dismisses.
                ProvinceKeyboardDialog.this.dismiss();
            }
        });

        // Buttons must be bound before the initial show call, since both show methods walk
        // buttonList.
        bindButtons(context, dialogView);

        if(initialProvinceMode){
            mToggleBtn.setVisibility(View.INVISIBLE);
            showLetters();
        }else {
            mToggleBtn.setVisibility(View.VISIBLE);
            showLetters();
        }
    }

    /**
     * This is a linear scan with exact, case-sensitive matching. An empty labels array always
     * yields false.
     */
    public boolean containsLabel(String label){
        for(String l : labels){
            if(l.equals(label)){
                return true;
            }
        }
        return false;
    }

    public void showLetters(){
        mToggleBtn.setText("ABC");
        first_panel.setVisibility(View.GONE);
        second_panel.setVisibility(View.GONE);

        isShowProvince = false;
        for(int i = 0;i < buttonList.size();i++){
            Button button = buttonList.get(i);
            // Key 18 gets its own background in each mode, which matches its click being ignored
            // in province mode.
            if(i == 18){
                button.setBackgroundResource(2131230925);
            }
            // This restores key 29, which showProvinces hides.
            if(i == 29){
                button.setVisibility(View.VISIBLE);
            }

            button.setText(labels[i]);
        }
    }

    public void showProvinces(){
        mToggleBtn.setText("省份");
        first_panel.setVisibility(View.VISIBLE);
        second_panel.setVisibility(View.VISIBLE);

        isShowProvince = true;
        for(int i = 0,j = 0;i < buttonList.size();i++){
            Button button = buttonList.get(i);
            if(i == 18){
                button.setBackgroundResource(2131230924);
            }
            // Key 29 is skipped without consuming a province, so j lags i by one from there on.
            // For example, button 30 shows provinces[29] and button 36 shows provinces[35].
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
        // dialogView is built in the constructor, so onCreate only attaches it.
        setContentView(dialogView);
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams atts = window.getAttributes();
        atts.width = ViewGroup.LayoutParams.MATCH_PARENT;
        atts.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(atts);
        // A dim amount of 0 leaves the screen behind the keyboard undimmed.
        getWindow().setDimAmount(0);
    }

    @Override
    public void show() {
        super.show();
        getWindow().setWindowAnimations(2131755219);
    }
}
