/*
 * Collects a licence plate one character at a time from a custom province keyboard dialog and
 * passes it to the parking payment screen. Each key goes through setCarNumber, which redraws the
 * eight character boxes and enables the pay button only when isCarNumberValid passes. The
 * new-energy row switches the plate length from 7 to 8 characters and clears what was typed. A
 * layout listener scrolls the form when the view shrinks sharply.
 */
package com.braviria.ryc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braviria.ryc.base.BaseFragment;
import com.braviria.ryc.ui.park.OrderListActivity;
import com.braviria.ryc.ui.park.PaymentDetailsActivity;
import com.braviria.ryc.R;

import app.util.StringUtils;
import app.ui.ProvinceKeyboardDialog;

/**
 * 停车缴费Fragment
 */
public class ParkFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until the first key press or new-energy toggle; code that reads it handles null as
     * empty.
     */
    public String carNumber;//车牌号
    public ProvinceKeyboardDialog confirmDialog;
    /**
     * Decides the required plate length: 8 characters when true, 7 otherwise.
     */
    public boolean newEnergyPlate = false;//是否为新能源
    /**
     * One box per plate character in order; the eighth box is only shown for new-energy plates.
     */
    public TextView detailText1, detailText2, detailText3, detailText4, detailText5, detailText6,
            detailText7, detailText8;
    public TextView payButton;
    public View optionRow;
    public CheckBox optionCheckBox;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_park, container, false);
        initViews(view);
        showConfirmDialog();
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right_text:// 缴费订单
                startActivity(new Intent(activity, OrderListActivity.class));
                break;
            case R.id.park_input_car_number_btn://输入车牌号码
                confirmDialog.show();
                break;
            case R.id.park_pay_btn://支付按钮
                // The plate is checked again here even though the button's clickable state already
                // follows validity, and a toast asks for a correct plate.
                if (!isCarNumberValid()) {
                    showToast("请输入正确的车牌号", 0);
                    return;
                }
                Intent intent = new Intent(activity, PaymentDetailsActivity.class);
                intent.putExtra("carNumber", carNumber);
                startActivity(intent);
                break;
            case R.id.park_check_box_row://新能源复选框
                // Any typed plate is cleared first, because its length may not fit the newly
                // chosen mode.
                setCarNumber("");
                // The checkbox is not clickable itself, so this row is the only place that flips
                // it, and it keeps the checkbox and newEnergyPlate in step.
                if (optionCheckBox.isChecked()) {
                    newEnergyPlate = false;
                    optionCheckBox.setChecked(false);
                    detailText8.setVisibility(View.INVISIBLE);
                } else {
                    newEnergyPlate = true;
                    optionCheckBox.setChecked(true);
                    detailText8.setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    /**
     * 输入车牌号键盘
     */
    public final void showConfirmDialog() {
        // Each key press arrives as text: the delete key, the confirm key, or one character to
        // append.
        confirmDialog = new ProvinceKeyboardDialog(activity, true, true,
                new ProvinceKeyboardDialog.KeyListener() {
                    @Override
                    public void onInput(String text) {
                        String plate = carNumber == null ? "" : carNumber;
                        switch (text) {
                            case "删除":
                                if (!plate.isEmpty()) {
                                    // Removes the last character; on an empty plate the delete key
                                    // does nothing.
                                    setCarNumber(plate.substring(0, plate.length() - 1));
                                }
                                break;
                            case "确定":
                                // the keyboard closes itself after this key
                                break;
                            default:
                                // Appends only while below the limit. Example: with a normal plate
                                // of 7 characters another key is ignored, while in new-energy mode
                                // one more is accepted.
                                if (plate.length() < (newEnergyPlate ? 8 : 7)) {
                                    setCarNumber(plate + text);
                                }
                                break;
                        }
                    }
                }, false);
    }

    /**
     * 设置车牌号码
     *
     * @param carNumber 车牌号码
     */
    public final void setCarNumber(String carNumber) {
        // All eight boxes are blanked first so that characters left from a longer, earlier plate
        // disappear.
        detailText1.setText("");
        detailText2.setText("");
        detailText3.setText("");
        detailText4.setText("");
        detailText5.setText("");
        detailText6.setText("");
        detailText7.setText("");
        detailText8.setText("");

        this.carNumber = carNumber;
        TextView[] boxes = {detailText1, detailText2, detailText3, detailText4, detailText5,
                detailText6, detailText7, detailText8};
        // Fills one box per character. The keyboard's limit of at most 8 characters keeps the
        // index inside the array.
        for (int i = 0; i < carNumber.length(); i++) {
            boxes[i].setText(carNumber.substring(i, i + 1));
        }

        // The pay button's look and clickability follow validity after every change.
        if (isCarNumberValid()) {
            payButton.setClickable(true);
            payButton.setBackgroundResource(R.drawable.shape_note_base_radius_color_primary);
            payButton.setTextColor(getResources().getColor(R.color.color_white));
        } else {
            payButton.setClickable(false);
            payButton.setBackgroundResource(R.drawable.shape_note_base_radius_color_grey);
            payButton.setTextColor(getResources().getColor(R.color.color_def));
        }
    }

    /**
     * 初始化
     *
     * @param view 控件父类
     */
    public final void initViews(View view) {
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText("停车缴费");

        View rightButton = view.findViewById(R.id.title_right_text);
        rightButton.setOnClickListener(this);

        ScrollView scrollView = view.findViewById(R.id.scroll_view);
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, int left, int top, int right, final int
                    bottom, int oldLeft, int oldTop, int oldRight, final int oldBottom) {
                // Acts only when both heights are known and the bottom moved up by more than 100
                // px. Example: a bottom going from 1800 to 1000 triggers it, while a change from
                // 1800 to 1750 does not.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > 100)) {
                    final View decorView = activity.getWindow()
                            .getDecorView();
                    // Posted so the scroll runs after the current layout pass, once the new
                    // heights are measured.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (v != null && decorView != null) {
                                // Scrolls by how much the window's decor is taller than the scroll
                                // view, never by a negative amount.
                                int differ = decorView.getMeasuredHeight() - v.getHeight();
                                if (differ < 0) {
                                    differ = 0;
                                }
                                v.scrollTo(0, differ);
                            }
                        }
                    });
                }
            }
        });

        View carNumberButton = view.findViewById(R.id.park_input_car_number_btn);
        carNumberButton.setOnClickListener(this);

        payButton = view.findViewById(R.id.park_pay_btn);
        payButton.setOnClickListener(this);
        // Must come after setOnClickListener, which makes a view clickable again, so the button
        // starts disabled until a valid plate is entered.
        payButton.setClickable(false);

        detailText1 = view.findViewById(R.id.park_car_number_1);
        detailText2 = view.findViewById(R.id.park_car_number_2);
        detailText3 = view.findViewById(R.id.park_car_number_3);
        detailText4 = view.findViewById(R.id.park_car_number_4);
        detailText5 = view.findViewById(R.id.park_car_number_5);
        detailText6 = view.findViewById(R.id.park_car_number_6);
        detailText7 = view.findViewById(R.id.park_car_number_7);
        detailText8 = view.findViewById(R.id.park_car_number_8);

        optionCheckBox = view.findViewById(R.id.park_check_box);
        // Taps are taken by the surrounding row instead, so the checkbox only changes through
        // onClick.
        optionCheckBox.setClickable(false);

        optionRow = view.findViewById(R.id.park_check_box_row);
        optionRow.setOnClickListener(this);

        newEnergyPlate = false;
        optionCheckBox.setChecked(false);
    }

    //判断输入的车牌号是否 有效
    public final boolean isCarNumberValid() {
        if (newEnergyPlate) {
            // A plate is valid only if it is not empty and has at least the mode's length, 8 for
            // new-energy and 7 otherwise.
            if (StringUtils.isEmpty(carNumber) || carNumber.length() < 8) {
                return false;
            }
        } else {
            if (StringUtils.isEmpty(carNumber) || carNumber.length() < 7) {
                return false;
            }
        }
        return true;
    }

}
