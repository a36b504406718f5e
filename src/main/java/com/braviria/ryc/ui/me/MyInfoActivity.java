/*
 * Shows and edits the signed-in user's profile: avatar, name, gender, birthday and district.
 * onStart fetches the profile into the views, and each dialog or picker saves its own field at
 * once through saveInfo with a numeric type, while a name edit waits for the save button. Province
 * and city data are parsed from an asset on a worker thread started by handler message 1, and
 * message 2 then hands the lists to the city picker on the main thread. The avatar path runs
 * permission check, bottom menu, camera (201) or gallery (202), a bitmap written to
 * avatarDir/avatarFileName, a delayed upload, and finally saveInfo(0, url). Profile loading and
 * uploading share requestDisposable, which disposeRequest cancels before each new request, while
 * saves collect in saveDisposables until onDestroy.
 */
package com.braviria.ryc.ui.me;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.JsonBean;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.utils.PermissionUtil;

import app.crash.image.CircleCropTransformation;
import app.net.ApiClient;
import app.net.ResponseObserver;
import app.ui.BottomDialog;
import app.ui.CenterDialog;
import app.util.AssetReader;
import app.util.CameraUtil;
import app.util.ConvertUtil;
import app.util.ImageUtils;
import app.util.KeyboardUtils;
import app.util.StringUtils;
import app.util.ToastHelper;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;
import org.greenrobot.eventbus.EventBus;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.hjq.permissions.OnPermissionCallback;
import com.bumptech.glide.Glide;

/**
 * One onClick(View) serves every clickable row and switches on the view id, so a new row needs
 * both setOnClickListener(this) in initViews and a case there.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {
    public CenterDialog permissionDialog = null;
    public BottomDialog avatarDialog;
    public ImageView avatarView;
    public TextView genderView;
    public BottomDialog genderDialog;
    public TimePickerView birthdayPicker;
    public EditText birthdayEdit;
    public EditText nameEdit;
    public EditText districtEdit;
    public OptionsPickerView cityPicker;
    /**
     * Set in onCreate to the package name plus ".fileProvider", and passed to
     * CameraUtil.openCamera, so it must be set before the avatar menu can be used.
     */
    public String fileProviderAuthority;
    /**
     * The one avatar file: the camera writes it, a gallery pick is decoded and written over it,
     * and uploadAvatar reads it back from the same path.
     */
    public File avatarDir = new File(Environment.getExternalStorageDirectory().getPath(), "00RYC/");
    public String avatarFileName = "avatar.png";
    /**
     * The name from the last successful profile load; the name watcher compares the trimmed input
     * against it.
     */
    public String savedName;
    /**
     * Set to true only at the end of a successful loadUserInfo and never reset in this class, so
     * edits can't enable saving until the profile has loaded.
     */
    public boolean nameChanged = false;
    /**
     * True only while the trimmed name is loaded, non-empty and different from savedName; the save
     * click sends the name only when it is set.
     */
    public boolean infoChanged = false;
    public TextView userNameView;
    public TextView userInfoView;
    public TextView saveButton;
    /**
     * Holds every saveInfo subscription, so overlapping saves are not cancelled by disposeRequest;
     * all are disposed in onDestroy.
     */
    private final CompositeDisposable saveDisposables = new CompositeDisposable();

    /**
     * Turning off clickable stops taps from reaching onClick at all; the background and text
     * colour only show that state.
     */
    public final void setSaveButtonEnabled(boolean enabled) {
        if (enabled) {
            this.saveButton.setClickable(true);
            this.saveButton.setBackgroundResource(R.drawable.btn_enabled_bg);
            this.saveButton.setTextColor(getResources().getColor(R.color.button_text));
        } else {
            this.saveButton.setClickable(false);
            this.saveButton.setBackgroundResource(R.drawable.btn_disabled_bg);
            this.saveButton.setTextColor(getResources().getColor(R.color.button_text_disabled));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Computed before initViews and the dialogs, because the camera button reads it.
        fileProviderAuthority = getPackageName() + ".fileProvider";
        setContentView(R.layout.activity_my_info);
        initViews();
        initPermissionDialog();
        initAvatarDialog();
        initGenderDialog();
        initBirthdayPicker();
        // The handler belongs to the main looper, so message 1 is handled only after onCreate
        // returns; by then initCityPicker has run and cityPicker exists for message 2.
        handler.sendEmptyMessage(1);
        initCityPicker();
    }

    public final void initBirthdayPicker() {
        TimePickerBuilder birthdayDialogBuilder = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The chosen date becomes text such as "1990-05-03", which is shown and sent as
                // type 2.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String now = format.format(date);
                birthdayEdit.setText(now);
                saveInfo(2, now);
            }
        });
        birthdayDialogBuilder.setTitleText("请选择生日");
        birthdayDialogBuilder.setTitleColor(getResources().getColor(R.color.picker_title));
        birthdayDialogBuilder.setSubmitColor(getResources().getColor(R.color.picker_submit));
        birthdayDialogBuilder.setCancelColor(getResources().getColor(R.color.picker_cancel));
        // Shows year, month and day columns and hides hour, minute and second.
        birthdayDialogBuilder.setType(new boolean[]{true, true, true, false, false, false});
        // The picker opens on today's date.
        birthdayDialogBuilder.setDate(Calendar.getInstance());
        birthdayDialogBuilder.setOutSideCancelable(true);
        birthdayPicker = birthdayDialogBuilder.build();
    }

    public final void initGenderDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_menu, null);
        TextView button = view.findViewById(R.id.center_button2);
        button.setText("男");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderView.setText("男");
                // Gender is sent as "1" for 男 and "0" for 女, the same codes loadUserInfo maps back
                // to text.
                saveInfo(3, "1");
                genderDialog.dismiss();
            }
        });
        button = view.findViewById(R.id.center_button3);
        button.setText("女");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderView.setText("女");
                // Each choice updates the label before the save finishes, so a failed save leaves
                // the label showing the unsaved value.
                saveInfo(3, "0");
                genderDialog.dismiss();
            }
        });
        button = view.findViewById(R.id.bottom_button);
        button.setText("取消");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderDialog.dismiss();
            }
        });
        genderDialog = new BottomDialog(this, view, true, true, null);
    }

    public final void initAvatarDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_bottom_menu, null);
        TextView button = view.findViewById(R.id.center_button2);
        button.setText("拍照");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 201 is matched in onActivityResult, which reads the photo from
                // avatarDir/avatarFileName.
                CameraUtil.openCamera(201, MyInfoActivity.this, avatarDir, avatarFileName, fileProviderAuthority);
                avatarDialog.dismiss();
            }
        });
        button = view.findViewById(R.id.center_button3);
        button.setText("我的相册");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 202 is matched in onActivityResult, which takes the picked image
                // from the result intent's data URI.
                CameraUtil.openGallery(202, MyInfoActivity.this);
                avatarDialog.dismiss();
            }
        });
        button = view.findViewById(R.id.bottom_button);
        button.setText("取消");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                avatarDialog.dismiss();
            }
        });
        avatarDialog = new BottomDialog(this, view, true, true, null);
    }

    public final void initPermissionDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_permission, null);
        TextView textView = view.findViewById(R.id.center_title);
        TextView messageView = view.findViewById(R.id.center_message);
        TextView cancelButton = view.findViewById(R.id.center_button1);
        TextView agreeButton = view.findViewById(R.id.center_confirm);
        textView.setText("提醒");
        messageView.setText(getString(R.string.permission_settings_message));
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        });
        agreeButton.setText("去设置");
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's own details page in system settings, where permissions denied
                // with "never ask" can be granted by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                // onActivityResult acts only on 201 and 202, so returning from settings does
                // nothing there, though onStart runs loadUserInfo again.
                startActivityForResult(intent, 11101);
                permissionDialog.dismiss();
            }
        });
        permissionDialog = new CenterDialog(this, view, true, true);
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // The null check means a repeated message 1 never starts a second parse
                    // thread.
                    if (loadThread == null) {
                        //子线程中解析省市区数据
                        loadThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initCityData();
                            }
                        });
                        loadThread.start();
                    }
                    break;
                }

                case 2: {
                    // Only provinces and cities are passed, so the picker has two columns and
                    // options3 in the select callback goes unused.
                    cityPicker.setPicker(provinceList, cityList);
                    cityLoaded = true;
                    break;
                }
            }
        }
    };

    /**
     * Kept only so handler case 1 can tell that parsing has already started.
     */
    public Thread loadThread;
    /**
     * Per instance, so it becomes true only once this instance's own data has been handed to
     * the picker.
     */
    public boolean cityLoaded;

    public final void initCityPicker() {
        OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The result is "province,city", for example "A,B" for options1 pointing at
                // province A and options2 at city B; with no province data it becomes ",", and a
                // province without cities gives "A,".
                String tx = (provinceList.size() > 0 ? provinceList.get(options1).getPickerViewText() : "")
                        + ","
                        + (cityList.size() > 0 && cityList.get(options1).size() > 0 ? cityList.get(options1).get(options2) : "");
                districtEdit.setText(tx);
                // The same comma-joined text is shown and sent as type 4.
                saveInfo(4, tx);
            }

        });
        optionsPickerBuilder.setTitleText("城市选择");
        optionsPickerBuilder.setTitleColor(getResources().getColor(R.color.picker_title));
        optionsPickerBuilder.setCancelColor(getResources().getColor(R.color.picker_cancel));
        optionsPickerBuilder.setSubmitColor(getResources().getColor(R.color.picker_submit));
        optionsPickerBuilder.setOutSideCancelable(true);
        cityPicker = optionsPickerBuilder.build();
    }


    /**
     * Runs on every onStart, so returning to this screen refetches the profile and overwrites any
     * unsaved name edit.
     */
    public final void loadUserInfo() {
        // The cached name and info from App are shown at once, before the network reply arrives.
        userNameView.setText(App.getUserName());
        userInfoView.setText(App.getUserInfo());
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://api.example").getCustomerInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        Map<String, Object> resultMap = ConvertUtil.firstNonEmpty(map.get("result"),
                                new HashMap<>());
                        String headUrl = ConvertUtil.toStringSafe(resultMap.get("headUrl"));
                        loadAvatar(headUrl, avatarView);
                        savedName = ConvertUtil.toStringSafe(resultMap.get("name"));
                        // When setText fires the name watcher on the first load, nameChanged is
                        // still false and the text equals savedName, so the save button stays
                        // disabled.
                        nameEdit.setText(savedName);
                        // Only 0 and 1 change the gender label; any other value leaves whatever
                        // text it had.
                        int sex = ConvertUtil.toInteger(resultMap.get("sex"));
                        switch (sex) {
                            case 0: {
                                genderView.setText("女");
                                break;
                            }
                            case 1: {
                                genderView.setText("男");
                                break;
                            }
                        }
                        birthdayEdit.setText(ConvertUtil.toStringSafe(resultMap.get("birth")));
                        districtEdit.setText(ConvertUtil.toStringSafe(resultMap.get("district")));
                        // Set after setText so that the load itself can never count as a user
                        // edit.
                        nameChanged = true;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }


    //解析省市区数据
    public final void initCityData() {
        AssetReader reader = new AssetReader();
        // Runs on loadThread, so the asset read and parsing stay off the main thread.
        String data = reader.readAssetFile(this, "province.json");//获取assets目录下的json文件数据
        ArrayList<JsonBean> jsonBeans = parseJsonBeans(data);//用Gson 转成实体
        // The field is replaced on the worker thread, but the picker reads it only after message 2
        // reaches the main thread.
        provinceList = jsonBeans;

        /** 添加城市数据 */
        for (int i = 0; i < jsonBeans.size(); i++) {
            // This local list shadows the field of the same name; this.cityList below is the
            // field.
            ArrayList<String> cityList = new ArrayList<>();
            ArrayList<ArrayList<String>> areaList = new ArrayList<>();

            for (int c = 0; c < jsonBeans.get(i).getCityList().size(); c++) {
                String cityName = jsonBeans.get(i).getCityList().get(c).getName();
                cityList.add(cityName);
                ArrayList<String> areas = new ArrayList<>();
                areas.addAll(jsonBeans.get(i).getCityList().get(c).getArea());
                areaList.add(areas);
            }
            // One entry is appended per province, so cityList index i holds the city names of
            // provinceList index i, the pairing onOptionsSelect relies on.
            this.cityList.add(cityList);
        }
        // Sends message 2 so that the picker gets the lists and cityLoaded is set on the main
        // thread; until then, a click on the district field does not open the picker.
        handler.sendEmptyMessage(2);
    }

    public List<JsonBean> provinceList = new ArrayList<>();
    public ArrayList<ArrayList<String>> cityList = new ArrayList<>();

    /**
     * Each array element becomes a JsonBean through Gson. On any exception, the beans parsed so
     * far are still returned, so a bad element at index 5 leaves the list with elements 0 to 4,
     * and message 3 is sent.
     */
    public final ArrayList<JsonBean> parseJsonBeans(String result) {

        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(3);
        }
        return detail;
    }

    public final void initViews() {
        initTitleToolbar("个人信息", (Toolbar) findViewById(R.id.toolbar1));

        //注册监听
        ScrollView scrollView = findViewById(R.id.advice_scrollview);
        // A drop of the scroll view's bottom edge by more than 100 pixels, as when the soft
        // keyboard opens, scrolls the content down; for example, a bottom of 1800 becoming 1000
        // qualifies.
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 布局高度缩小超过100像素时滚动到底部
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > 100)) {
                    View decorView = getWindow().getDecorView();
                    // Posting defers the scroll until after the current layout pass, so the
                    // heights read are the new ones.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (view == null) {
                                return;
                            }
                            // The scroll target is the decor height minus the scroll view height,
                            // clamped at 0; a decor of 2000 and a view of 1200 scroll to y 800.
                            int h = decorView.getMeasuredHeight() - view.getHeight();
                            if (h < 0) {
                                h = 0;
                            }
                            view.scrollTo(0, h);
                        }
                    });
                }
            }
        });
        findViewById(R.id.avatar_item).setOnClickListener(this);
        avatarView = findViewById(R.id.avatar_image);
        findViewById(R.id.gender_item).setOnClickListener(this);
        genderView = findViewById(R.id.gender_view);
        findViewById(R.id.birthday_item).setOnClickListener(this);
        birthdayEdit = findViewById(R.id.birthday_edit);
        birthdayEdit.setOnClickListener(this);
        // With no cursor and no focus, a tap on the birthday field goes to onClick and opens the
        // picker instead of the keyboard.
        birthdayEdit.setCursorVisible(false);
        birthdayEdit.setFocusable(false);
        birthdayEdit.setFocusableInTouchMode(false);
        saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);
        // Disabled at the start; only the name watcher or a successful name save changes it.
        setSaveButtonEnabled(false);
        userNameView = findViewById(R.id.user_name_view1);
        userInfoView = findViewById(R.id.user_info_view1);

        nameEdit = findViewById(R.id.name_edit);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newName = s.toString().trim();
                // With savedName "Li", typing "Lin" enables saving; clearing the field, or typing
                // " Li " (which trims to "Li"), hits the second check and disables it again.
                if (nameChanged && !StringUtils.isEmpty(newName) && !newName.equals(savedName)) {
                    infoChanged = true;
                    setSaveButtonEnabled(true);
                }
                if (StringUtils.isEmpty(newName) || newName.equals(savedName)) {
                    infoChanged = false;
                    setSaveButtonEnabled(false);
                }
            }
        });
        districtEdit = findViewById(R.id.district_edit);
        districtEdit.setOnClickListener(this);
        // As with birthday, the district field only takes taps and opens the city picker through
        // onClick.
        districtEdit.setCursorVisible(false);
        districtEdit.setFocusable(false);
        districtEdit.setFocusableInTouchMode(false);
    }

    /**
     * An empty URL returns without touching the view, so the current image stays as it was.
     */
    public final void loadAvatar(String avatar, ImageView imageView) {
        if (!StringUtils.isEmpty(avatar)) {
            RequestOptions options = new RequestOptions()
                    .transform(new CircleCropTransformation())
                    .placeholder(R.mipmap.avatar_default)
                    .error(R.mipmap.avatar_default);
            Glide.with(this).load(avatar).apply(options).into(imageView);
        }
    }

    /**
     * Type 0 is the avatar URL, 1 the name, 2 the birthday, 3 the gender code and 4 the
     * "province,city" text. Only a type 1 success resets the save button, and only a type 0
     * success posts the refresh event.
     */
    public final void saveInfo(int type, String content) {
        disposeRequest();
        // Starting a save disposes whatever requestDisposable held, for example the upload that
        // triggered saveInfo(0, url). Saves are kept in saveDisposables, so one does not cancel another.
        saveDisposables.add(ApiClient.createAuthApi("https://api.example").updateInfo(type, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        if (1 == type) {
                            infoChanged = false;
                            setSaveButtonEnabled(false);
                        }
                        showToast("保存成功", 0);
                        if (0 == type) {
                            // Other screens learn of the new avatar through this EventBus event,
                            // sent only after the server has stored the URL.
                            EventBus.getDefault().post(new RefreshMessageEvent("MyInfoActivity"));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                }));
    }

    /**
     * The file at avatarDir/avatarFileName is sent as part "file" with file name "avatar", plus a
     * plain "imagetype" form field.
     */
    public final void uploadAvatar() {
        File imageFile = new File(avatarDir, avatarFileName);
        //创建图片文件的RequestBody
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), imageFile);

        //MultiPart相关设置
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "avatar", requestBody)     //上传的图片
                .addFormDataPart("imagetype", "multipart/form-data")
                .build();


        disposeRequest();
        // On success, the reply's "msg" is shown and its "result" is taken as the image URL, which
        // is displayed and then stored through saveInfo type 0.
        requestDisposable = ApiClient.createAuthApi("https://api.example").uploadImage(multipartBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        showToast(ConvertUtil.toStringSafe(map.get("msg")), 0);
                        String imageUrl = ConvertUtil.toStringSafe(map.get("result"));
                        loadAvatar(imageUrl, avatarView);
                        saveInfo(0, imageUrl);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 201: {
                    // The captured photo is decoded and written back to the same path before
                    // uploading.
                    Bitmap bitmap = ImageUtils.decodeFile(new File(avatarDir, avatarFileName));
                    CameraUtil.saveBitmap(bitmap, avatarDir + "/" + avatarFileName);
                    // The upload starts 500 ms later on a new Handler rather than the field
                    // handler, so onDestroy's removeCallbacksAndMessages does not cancel it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // upload the image
                            uploadAvatar();
                        }
                    }, 500);
                    break;
                }

                case 202: {
                    // The picked image is decoded from its content URI and written over the avatar
                    // file. try-with-resources closes the stream, and on an IOException no upload
                    // is scheduled.
                    Uri uri = data.getData();
                    Bitmap bmp;
                    try (InputStream in = getContentResolver().openInputStream(uri)) {
                        bmp = BitmapFactory.decodeStream(in);
                        CameraUtil.saveBitmap(bmp, avatarDir + "/" + avatarFileName);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // upload the image
                                uploadAvatar();
                            }
                        }, 500);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.district_edit: {
                // Until message 2 has set cityLoaded, taps on the district field are ignored
                // rather than opening an empty picker.
                if (cityLoaded) {
                    cityPicker.show();
                    KeyboardUtils.hideSoftInputFor(this, nameEdit);
                }
                break;
            }

            case R.id.save_button: {
                // Checked as well as the button's clickable state, so the name is sent only when
                // it really differs from savedName.
                if (infoChanged) {
                    String newName = nameEdit.getText().toString().trim();
                    saveInfo(1, newName);
                }
                break;
            }

            case R.id.birthday_edit:
            case R.id.birthday_item: {
                birthdayPicker.show();
                KeyboardUtils.hideSoftInputFor(this, nameEdit);
                break;
            }

            case R.id.gender_item: {
                genderDialog.show();
                KeyboardUtils.hideSoftInputFor(this, nameEdit);
                break;
            }

            case R.id.avatar_item: {
                requestCameraPermissions();
                KeyboardUtils.hideSoftInputFor(this, nameEdit);
                break;
            }
        }
    }

    public final void requestCameraPermissions() {
        // Permissions are asked in two steps: PermissionUtil first, then XXPermissions for CAMERA
        // and MANAGE_EXTERNAL_STORAGE. The avatar menu opens only if the second step grants both.
        PermissionUtil.requestPermissions(this, new PermissionUtil.permissionCodes[]{PermissionUtil.permissionCodes.CAMERA, PermissionUtil.permissionCodes.EXTERNAL_STORAGE},
                new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        XXPermissions requester = XXPermissions.with(MyInfoActivity.this);
                        requester.permission(Manifest.permission.CAMERA);
                        requester.permission(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                        requester.request(new OnPermissionCallback() {
                            @Override
                            public void onDenied(List<String> permissions, boolean isNeverAsk) {
                                // After a "never ask again" denial only settings can grant the
                                // permission, so the settings dialog is shown instead of a toast.
                                if (isNeverAsk) {
                                    permissionDialog.show();
                                } else {
                                    ToastHelper.showToast("相机权限被拒绝");
                                }
                            }

                            @Override
                            public void onGranted(List<String> permissions, boolean isAllGranted) {

                                if (isAllGranted) {
                                    avatarDialog.show();
                                }
                            }
                        });
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloading here rather than in onCreate refreshes the profile on each return to the
        // screen.
        loadUserInfo();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Clears pending messages, so a message 2 already queued by the parse thread is not
            // handled after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        // Disposing stops save callbacks from touching this activity's views after it is
        // destroyed.
        saveDisposables.dispose();
        super.onDestroy();
    }
}
