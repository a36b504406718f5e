/*
 * Lets the user add a car or, when the launching intent carries an id, edit an existing one: its
 * plate, model and whether it is a common car. The plate is typed only through two custom key
 * dialogs. One builds the two-character province prefix and the other builds the remaining
 * characters, and each key rebuilds carCode. Model choices come from a maker list fetched on every
 * onStart, which fills the parallel makers, typeNames and typeUuids lists behind a two-level
 * picker. Text watchers on the three fields enable submit once all are filled, and submit either
 * checks then adds the car or updates it, then posts a refresh event and closes.
 */
package com.braviria.ryc.ui.car;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.ui.ProvinceKeyboardDialog;
import app.util.ConvertUtil;
import app.util.StringUtils;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/**
 * Acts as the one click listener for the checkbox image, submit button, province text, plate field
 * and model field, and onClick dispatches by view id.
 */
public class AddCarActivity extends BaseActivity implements View.OnClickListener {

    private EditText plateEditText;
    private EditText modelText;
    private TextView submitButton;
    private TextView provinceText;
    private ImageView commonTypeImage;

    private ProvinceKeyboardDialog provinceKeyboard;//省份简称键盘
    private ProvinceKeyboardDialog numberKeyboard;//字母、数字键盘

    /**
     * Null or empty means add mode; otherwise it is the id of the car being edited, and it is sent
     * with the update request.
     */
    private String carUuid;
    /**
     * In edit mode it starts as the full plate from the intent; afterwards every key in either
     * dialog rebuilds it as province plus plateSuffix.
     */
    private String carCode;//车牌号
    /**
     * maker and typeName are used by loadCarMakers to recover typeUuid, and a picker choice
     * overwrites them.
     */
    private String maker;//品牌制造商
    private String typeName;//车型名称
    /**
     * Sent as-is with add and update; the checkbox shows checked for 0 and unchecked for 1, and it
     * defaults to 0 when the intent lacks it.
     */
    private int commonType; //0常用车 1非常用车

    /**
     * Submit stops while this is empty; it is set either by a picker choice or by loadCarMakers
     * matching maker and typeName.
     */
    private String typeUuid;//用户选中要绑定的车型id

    private OptionsPickerView<String> optionsPicker;//车辆类型选择器
    /**
     * The three lists share indexes: makers[i] owns typeNames[i] and typeUuids[i], and within
     * those the j-th name and the j-th id describe the same model.
     */
    private List<String> makers;//二级选择器-车辆品牌，第一级
    private List<List<String>> typeNames;//二级选择器-车辆类型，第二级
    private List<List<String>> typeUuids;//与typeNames对应着，保存对应的车型id，点击确定的时候，根据用户的选择从这里获取车型id，然后用于车型绑定请求

    /**
     * province and plateSuffix are the working copies the key dialogs edit before writing them to
     * the views.
     */
    private String province = "";//车牌省份简称
    private String plateSuffix = ""; //车牌号码（省份简称之后的部分）

    /**
     * Kept apart from the shared submit disposable, so reloading makers never cancels a pending
     * submit and a submit never cancels the load.
     */
    private Disposable makersDisposable;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the layout is built because initViews uses these values to prefill the
        // fields.
        carUuid = getIntent().getStringExtra("uuid");
        carCode = getIntent().getStringExtra("carCode");
        maker = getIntent().getStringExtra("maker");
        typeName = getIntent().getStringExtra("typeName");
        commonType = getIntent().getIntExtra("commonType", 0);

        setContentView(R.layout.activity_add_car_2);
        initViews();
        initKeyboards();
        initCarTypePicker();
    }

    private void initViews() {
        commonTypeImage = findViewById(R.id.common_type_img);
        commonTypeImage.setOnClickListener(this);

        submitButton = findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        // Starts disabled; in edit mode it is re-enabled below once the fields are prefilled.
        updateSubmitStyle(false);

        provinceText = findViewById(R.id.province_code);
        provinceText.setOnClickListener(this);

        plateEditText = findViewById(R.id.plate_edittext);
        plateEditText.setOnClickListener(this);
        // With no focus and no cursor the field cannot take typed input, so text only arrives
        // through the number dialog that onClick opens.
        plateEditText.setCursorVisible(false);
        plateEditText.setFocusable(false);
        plateEditText.setFocusableInTouchMode(false);

        // Made non-focusable like the plate field; a tap opens the model picker instead of taking
        // typed text.
        modelText = findViewById(R.id.model_text);
        modelText.setOnClickListener(this);
        modelText.setCursorVisible(false);
        modelText.setFocusable(false);
        modelText.setFocusableInTouchMode(false);

        String title;
        if (StringUtils.isEmpty(carUuid)) {
            title = "添加车辆";
        } else {//车辆修改，根据传递过来的数据提前填充所有输入框
            title = "修改车辆";
            // Fields are prefilled before the watchers below are attached, so this setText does
            // not fire them; the province watcher calls provinceKeyboard, which initKeyboards has
            // not created yet. The plate splits at character 2: a two-character prefix plus
            // "A12345" gives that prefix as province and "A12345" as plateSuffix.
            province = carCode.substring(0, 2);
            plateSuffix = carCode.substring(2);
            provinceText.setText(province);
            plateEditText.setText(plateSuffix);
            String type = maker + " " + typeName;
            modelText.setText(type);
            if (commonType == 0) {
                commonTypeImage.setImageResource(R.mipmap.checkbox_check);
            } else {
                commonTypeImage.setImageResource(R.mipmap.checkbox_uncheck);
            }

            // Every field is already filled in edit mode, so submit is enabled at once.
            updateSubmitStyle(true);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        initTitleToolbar(title, toolbar);


        provinceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit is allowed only with exactly two province characters, at least five
                // trimmed plate characters and a non-empty model; e.g. a suffix of "1234" keeps it
                // disabled and "12345" enables it.
                String plateProvince = s.toString();
                updateSubmitStyle(plateProvince.length() == 2//省份简称也在检测
                        && plateEditText.getText().toString().trim().length()>=5//5位车牌号码
                        && !StringUtils.isEmpty(modelText.getText().toString().trim()) //车辆型号检测
                );
                // The province dialog's key set follows how many characters are entered, and a
                // complete two-character prefix closes it and opens the number dialog so entry
                // moves on to the rest of the plate.
                if (plateProvince.length() == 0) {
                    provinceKeyboard.showLetters();
                } else if (plateProvince.length() == 1) {
                    provinceKeyboard.showProvinces();
                } else {//1-2-3混合键盘
                    provinceKeyboard.dismiss();
                    numberKeyboard.show();
                }
            }
        });

        plateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This local shadows the field of the same name; the check repeats the province
                // watcher's three conditions.
                String plateSuffix = s.toString();
                updateSubmitStyle(provinceText.getText().toString().trim().length() == 2
                        && plateSuffix.length() >= 5
                        && !StringUtils.isEmpty(modelText.getText().toString().trim())
                );
            }
        });

        modelText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same three conditions again, so whichever field changes last decides the
                // button state.
                String type = s.toString();
                updateSubmitStyle(!StringUtils.isEmpty(type)
                        && provinceText.getText().toString().trim().length() == 2//省份简称也在检测
                        && plateEditText.getText().toString().trim().length() >= 5

                );
            }
        });

        (findViewById(R.id.driver_license_card)).setVisibility(View.GONE);

    }

    /**
     * Clickability and look change together; since onClick only receives clicks while clickable,
     * the submit branch runs only after the last call here passed true.
     */
    private void updateSubmitStyle(boolean canSubmit) {
        if (canSubmit) {//激活提交按钮
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.shape_btn_yellow);
            submitButton.setTextColor(getResources().getColor(R.color.white));
        } else {//禁用提交按钮
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.shape_btn_gray);
            submitButton.setTextColor(getResources().getColor(R.color.hint_text_color));
        }
    }

    private void initKeyboards() {
        provinceKeyboard = new ProvinceKeyboardDialog(this, true, true, new ProvinceKeyboardDialog.KeyListener() {
            @Override
            public void onInput(String key) {
                switch (key) {
                    // Delete removes the last character; on an empty prefix it returns early and
                    // leaves carCode as it was.
                    case "删除":
                        if (StringUtils.isEmpty(province)) {
                            return;
                        }
                        if ((province.length() - 1) == 0) {
                            province = "";
                        } else {
                            province = province.substring(0, province.length() - 1);
                        }
                        provinceText.setText(province);
                        break;
                    case "确定":
                        provinceKeyboard.dismiss();
                        break;
                    default:
                        // A key pressed on a full prefix starts a new one: with two characters
                        // shown and key X, the prefix becomes just X.
                        if (province.length() == 2) {//已满两位时清空，重新输入
                            province = "";
                            provinceText.setText(province);
                        }
                        // Appends to the text shown in the view, then reads it back trimmed so the
                        // field and the view hold the same string.
                        province = provinceText.getText().toString().trim() + key;
                        provinceText.setText(province);
                        province = provinceText.getText().toString().trim();
                        break;
                }
                // Rebuilt after every key, including confirm, so carCode always matches province
                // plus plateSuffix.
                carCode = province + plateSuffix;
            }
        }, false);

        numberKeyboard = new ProvinceKeyboardDialog(this, true, true, new ProvinceKeyboardDialog.KeyListener() {
            @Override
            public void onInput(String key) {
                switch (key) {
                    case "删除":
                        if (StringUtils.isEmpty(plateSuffix)) {
                            return;
                        }
                        if ((plateSuffix.length() - 1) == 0) {
                            plateSuffix = "";
                        } else {
                            plateSuffix = plateSuffix.substring(0, plateSuffix.length() - 1);
                        }
                        plateEditText.setText(plateSuffix);

                        break;
                    case "确定":
                        numberKeyboard.dismiss();
                        break;
                    default:
                        // The suffix holds at most six characters; a seventh key restarts it, e.g.
                        // "123456" then "7" leaves "7".
                        if (plateSuffix.length() == 6) {//已满六位时清空，重新输入
                            plateSuffix = "";
                            plateEditText.setText(plateSuffix);
                        }
                        plateSuffix = plateEditText.getText().toString().trim() + key;
                        plateEditText.setText(plateSuffix);
                        plateSuffix = plateEditText.getText().toString().trim();
                        break;
                }
                // Same rebuild as in the province dialog, so either dialog keeps carCode current.
                carCode = province + plateSuffix;
            }
        }, true);
    }

    private void initCarTypePicker() {

        makers = new ArrayList<>();
        typeNames = new ArrayList<>();
        typeUuids = new ArrayList<>();

        OptionsPickerBuilder pickerBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // A maker whose type list is empty has no second-level entry, so option2 must not
                // index into it.
                if (typeNames.get(options1).isEmpty()) {
                    return;
                }
                // Setting the text fires the model watcher, which re-evaluates the submit button.
                String carModel = makers.get(options1) + " " + typeNames.get(options1).get(option2);
                modelText.setText(carModel);
                // The same two indexes pick the id from the parallel typeUuids list, so the id
                // always matches the name shown.
                typeUuid = typeUuids.get(options1).get(option2);
                maker = makers.get(options1);
                typeName = typeNames.get(options1).get(option2);
            }
        });
        pickerBuilder.setTitleText("请选择车型");
        pickerBuilder.setTitleColor(getResources().getColor(R.color.base_color_yellow));
        pickerBuilder.setCancelColor(getResources().getColor(R.color.gray_9f904d));
        pickerBuilder.setSubmitColor(getResources().getColor(R.color.black_chat_time));
        pickerBuilder.setOutSideCancelable(true);
        // The picker is built empty; loadCarMakers supplies its data through setPicker.
        optionsPicker = pickerBuilder.build();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                // In add mode carCode stays empty until a key has been pressed in either dialog.
                if (StringUtils.isEmpty(carCode)) {
                    showToast("请输入车牌号", 0);
                    return;
                }
                if (StringUtils.isEmpty(typeUuid)) {
                    showToast("请选择车型", 0);
                    return;
                }
                // An empty carUuid means add mode, which needs a plate check first; otherwise the
                // existing car is updated.
                if (StringUtils.isEmpty(carUuid)) {//添加车辆
                    submitCar();
                } else {//更新车辆
                    updateCar();
                }
                break;
            case R.id.province_code:
                // The letter key set is selected before the dialog is shown, so it opens on
                // letters whatever state it was left in.
                provinceKeyboard.showLetters();
                provinceKeyboard.show();
                break;
            case R.id.plate_edittext:
                numberKeyboard.show();
                break;
            case R.id.model_text:
                // An empty id list means the maker load has not succeeded or returned nothing, so
                // the picker would have no options.
                if (typeUuids.size() == 0) {
                    showToast("网络错误", 0);
                    return;
                }
                optionsPicker.show();
                break;
            case R.id.common_type_img:
                // Toggles between 1 and 0, showing checked for 0 to match the prefill in
                // initViews.
                if (commonType == 1) {
                    commonType = 0;
                    ((ImageView) v).setImageResource(R.mipmap.checkbox_check);
                } else {
                    commonType = 1;
                    ((ImageView) v).setImageResource(R.mipmap.checkbox_uncheck);
                }
                break;
        }
    }


    /**
     * 添加车辆,先检测车辆信息，检测通过后再提交添加车辆
     */
    private void submitCar() {
        // The submit requests share one requestDisposable, so starting this one cancels whatever
        // submit is still pending.
        disposeRequest();
        // The plate is checked first; only a response code of 1 leads to the add request, and any
        // other code shows the server's msg text.
        requestDisposable = ApiClient
                .createAuthApi("https://app.example")
                .checkCar(carCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, Object>>() {
                    @Override
                    public void accept(final Map<String, Object> response) throws Exception {
                        int code = ConvertUtil.toInteger(response.get("code"));
                        if (1 == code) {
                            // The nested add request replaces requestDisposable, so a later
                            // disposeRequest cancels this call rather than the finished check.
                            requestDisposable = ApiClient
                                    .createAuthApi("https://app.example")
                                    .addCar(carCode, typeUuid, commonType)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new ResponseObserver<Map<String, Object>>(AddCarActivity.this) {
                                        @Override
                                        public void onSuccess(Map<String, Object> result) {
                                            AddCarActivity.this.showToast("添加车辆成功", 0);
                                            // Other screens listening for RefreshMessageEvent get
                                            // this class name as the tag before the activity
                                            // closes.
                                            EventBus.getDefault().post(new RefreshMessageEvent("AddCarActivity"));
                                            AddCarActivity.this.finish();
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            showToast("网络错误", 0);
                                        }
                                    });
                        } else {
                            showToast(ConvertUtil.toStringSafe(response.get("msg")), 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });

    }

    /**
     * 修改车辆
     */
    private void updateCar() {
        // Cancels any pending submit before starting the update, as submitCar does.
        disposeRequest();
        requestDisposable = ApiClient
                .createAuthApi("https://app.example")
                .updateCar(carUuid, carCode, typeUuid, commonType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {

                    @Override
                    public void onSuccess(Map<String, Object> result) {
                        AddCarActivity.this.showToast("修改车辆成功", 0);
                        EventBus.getDefault().post(new RefreshMessageEvent("AddCarActivity"));
                        AddCarActivity.this.finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * 获取车辆品牌，车辆类型
     */
    private void loadCarMakers() {
        // onStart runs each time the activity becomes visible, so an earlier load still in flight
        // is dropped before a new one starts.
        if (makersDisposable != null) {
            makersDisposable.dispose();
        }
        makersDisposable = ApiClient
                .createAuthApi("https://app.example")
                .getCarMakerList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, Object>>() {
                    @SuppressWarnings(value = {"unchecked", "rawtypes"})
                    @Override
                    public void accept(final Map<String, Object> response) throws Exception {
                        int code = ConvertUtil.toInteger(response.get("code"));
                        if (1 == code) {
                            // All three lists are cleared together to keep their indexes aligned;
                            // this only happens on code 1, so a failed reload keeps the old
                            // choices.
                            makers.clear();
                            typeNames.clear();
                            typeUuids.clear();

                            // A missing result falls back to an empty list, which leaves the
                            // picker with no options and makes onClick refuse to open it.
                            List<Map<String, Object>> items = ConvertUtil.firstNonEmpty(response.get("result"), new ArrayList<Map<String, Object>>());

                            for (Map<String, Object> item : items) {
                                String maker = ConvertUtil.toStringSafe(item.get("maker"));
                                makers.add(maker);
                                // A maker with no typeList gets empty name and id lists, which
                                // onOptionsSelect guards against.
                                List<Map> typeList = ConvertUtil.firstNonEmpty(item.get("typeList"), new ArrayList<Map>());
                                List<String> typeNameList = new ArrayList<>();
                                List<String> typeUuidList = new ArrayList<>();
                                for (Map m : typeList) {
                                    String typeName = ConvertUtil.toStringSafe(m.get("name"));
                                    typeNameList.add(typeName);
                                    String typeUuid = ConvertUtil.toStringSafe(m.get("uuid"));
                                    typeUuidList.add(typeUuid);

                                    // This recovers the id of the car model passed in for editing,
                                    // or of the model last picked.
                                    // If several entries share this maker and name, the last one
                                    // wins. If none match, typeUuid keeps its previous value.
                                    if (maker.equals(AddCarActivity.this.maker) && typeName.equals(AddCarActivity.this.typeName)) {
                                        AddCarActivity.this.typeUuid = typeUuid;
                                    }

                                }

                                // Appended after the inner loop, so index i here matches
                                // makers[i].
                                typeNames.add(typeNameList);
                                typeUuids.add(typeUuidList);
                            }

                            // Hands the picker the refreshed makers and their type names as its
                            // two levels.
                            optionsPicker.setPicker(makers, typeNames);//添加品牌类型
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Loading here rather than in onCreate refreshes the maker list every time the screen
        // returns to view.
        loadCarMakers();
    }

    @Override
    public void onDestroy() {
        // Stops a pending maker load so its callback cannot touch the picker after the activity is
        // destroyed.
        if (makersDisposable != null) {
            makersDisposable.dispose();
        }
        super.onDestroy();
    }

}
