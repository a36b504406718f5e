/*
 * Runs a feedback form where the user picks a feedback type, types a description, attaches up to
 * four images and submits them through addSuggestion. Each image goes from the camera or gallery
 * into one shared staging file, is uploaded as multipart form data, and the URL the server returns
 * is kept in that slot's url field. Slots are revealed one after another as each one fills. The
 * chosen type comes back as an EventBus RefreshMessageEvent, so the activity registers in onCreate
 * and unregisters in onDestroy. The slot labels also hold state: while any label shows the
 * uploading text, slot clicks are ignored, which keeps selectedSlot fixed until the upload
 * callback reads it.
 */
package com.braviria.ryc.ui.me.feedback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;
import com.braviria.ryc.utils.PermissionUtil;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.feedback.FeedbackPermissionCallback;
import app.ui.BottomDialog;
import app.ui.CenterDialog;
import app.util.CameraUtil;
import app.util.ConvertUtil;
import app.util.ImageUtils;
import app.util.StringUtils;

import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.bumptech.glide.Glide;

/**
 * 反馈Activity
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Staging folder for picked images, a 00RYC subfolder of the external storage root. Together
     * with photoFileName it names the one file that camera output, gallery copies and uploads all
     * share, so each new pick overwrites the previous one.
     */
    private File photoDirectory = new File(Environment.getExternalStorageDirectory().getPath(), "00RYC/");
    private String photoFileName = "feedback.png";

    /**
     * Built in onCreate from the package name and handed to the camera intent, which needs it to
     * build the output file uri.
     */
    private String fileProviderAuthority;

    /**
     * Submission is disabled only through this view's clickable flag, and only updateSubmitButton
     * sets that flag.
     */
    private TextView submitButton;

    private EditText typeEditText;
    private EditText descriptionEditText;

    /**
     * Each of the four slots has a frame that starts a pick, a preview image, a progress view, a
     * delete icon and a label. The label's text also records the slot's upload state: add,
     * uploading or failed. Slots 2 to 4 also have an add icon, which is shown when that slot
     * becomes the next free one.
     */
    private View slot1Frame;
    private ImageView slot1Image;
    private View slot1Progress;
    private ImageView slot1DeleteIcon;
    private TextView slot1Label;
    private View slot2AddIcon;
    private View slot2Frame;
    private ImageView slot2Image;
    private View slot2Progress;
    private ImageView slot2DeleteIcon;
    private TextView slot2Label;
    private View slot3AddIcon;
    private View slot3Frame;
    private ImageView slot3Image;
    private View slot3Progress;
    private ImageView slot3DeleteIcon;
    private TextView slot3Label;
    private View slot4AddIcon;
    private View slot4Frame;
    private ImageView slot4Image;
    private View slot4Progress;
    private ImageView slot4DeleteIcon;
    private TextView slot4Label;

    /**
     * Server URLs of the uploaded images. An empty string means the slot holds no uploaded image.
     * Submit joins the non-empty ones, and refreshImageSlots packs them toward slot 1.
     */
    private String slot1Url = "";
    private String slot2Url = "";
    private String slot3Url = "";
    private String slot4Url = "";

    /**
     * Slot, from 1 to 4, that the current pick and upload target. A frame click sets it, and the
     * upload callbacks read it again when the response arrives.
     */
    private int selectedSlot = 1;

    /**
     * Type id taken from the third underscore-separated part of the selection event's name. Submit
     * refuses to send while it is empty.
     */
    private String feedbackType = "";

    /**
     * This class builds both dialogs and dismisses them from their own buttons, but it never calls
     * show on either of them. Both fields are public.
     */
    public BottomDialog photoPopup;
    public CenterDialog permissionPopup = null;

    /**
     * Handle of the image upload in flight. A new upload disposes the old one, and onDestroy
     * disposes it so that no callback touches views after the activity is gone.
     */
    private Disposable uploadDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration lasts for the whole life of the activity, so a type chosen on
        // SelectFeedbackTypeActivity still reaches onMessageEvent on the main thread while that
        // screen is on top.
        EventBus.getDefault().register(this);

        super.onCreate(savedInstanceState);

        // For an application id of com.braviria.ryc, this gives "com.braviria.ryc.fileProvider". It must
        // match the FileProvider authority that the camera intent's output uri is built against.
        fileProviderAuthority = getPackageName() + ".fileProvider";

        setContentView(R.layout.me_feedback_main);

        // Every findViewById in bindViews reads the layout, so setContentView must run first.
        bindViews();

        // Both dialogs are built once here and reused for every pick.
        createPermissionPopup();
        createPhotoPopup();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (uploadDisposable != null) {
            uploadDisposable.dispose();
        }

        super.onDestroy();
    }

    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        initTitleToolbar("提建议", toolbar);

        submitButton = findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        // Submit starts disabled. Typing a description, a successful slot-1 upload or choosing a
        // type turns it on.
        updateSubmitButton(false);

        typeEditText = findViewById(R.id.type);
        typeEditText.setOnClickListener(this);
        // The type field takes no cursor or focus, so a tap on it acts as a button that opens the
        // type list. Only onMessageEvent fills its text.
        typeEditText.setCursorVisible(false);
        typeEditText.setFocusable(false);
        typeEditText.setFocusableInTouchMode(false);
        findViewById(R.id.more).setOnClickListener(this);

        descriptionEditText = findViewById(R.id.description);
        descriptionEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String description = editable.toString();
                // Submit is enabled when either the description or the first slot's URL is
                // non-empty. With no text and no slot-1 image, it goes back to disabled.
                boolean enabled = !StringUtils.isEmpty(description) || !StringUtils.isEmpty(slot1Url);
                updateSubmitButton(enabled);
            }
        });

        slot1Frame = findViewById(R.id.frame_1);
        slot1Image = findViewById(R.id.image_1);
        slot1Progress = findViewById(R.id.progress_1);
        slot1DeleteIcon = findViewById(R.id.icon_delete_1);
        slot1Label = findViewById(R.id.label_1);
        // The frame and the delete icon are the only clickable parts of a slot, and both are
        // routed to onClick by their view id.
        slot1Frame.setOnClickListener(this);
        slot1DeleteIcon.setOnClickListener(this);

        slot2AddIcon = findViewById(R.id.icon_add_2);
        slot2Frame = findViewById(R.id.frame_2);
        slot2Image = findViewById(R.id.image_2);
        slot2Progress = findViewById(R.id.progress_2);
        slot2DeleteIcon = findViewById(R.id.icon_delete_2);
        slot2Label = findViewById(R.id.label_2);
        slot2Frame.setOnClickListener(this);
        slot2DeleteIcon.setOnClickListener(this);

        slot3AddIcon = findViewById(R.id.icon_add_3);
        slot3Frame = findViewById(R.id.frame_3);
        slot3Image = findViewById(R.id.image_3);
        slot3Progress = findViewById(R.id.progress_3);
        slot3DeleteIcon = findViewById(R.id.icon_delete_3);
        slot3Label = findViewById(R.id.label_3);
        slot3Frame.setOnClickListener(this);
        slot3DeleteIcon.setOnClickListener(this);

        slot4AddIcon = findViewById(R.id.icon_add_4);
        slot4Frame = findViewById(R.id.frame_4);
        slot4Image = findViewById(R.id.image_4);
        slot4Progress = findViewById(R.id.progress_4);
        slot4DeleteIcon = findViewById(R.id.icon_delete_4);
        slot4Label = findViewById(R.id.label_4);
        slot4Frame.setOnClickListener(this);
        slot4DeleteIcon.setOnClickListener(this);
    }

    /**
     * Disables by clearing clickable rather than calling setEnabled, and swaps the background and
     * text color so the look matches the state.
     */
    private void updateSubmitButton(boolean enabled) {
        if (enabled) {
            submitButton.setClickable(true);
            submitButton.setBackgroundResource(R.drawable.btn_activation);
            submitButton.setTextColor(this.getResources().getColor(R.color.white));
        } else {
            submitButton.setClickable(false);
            submitButton.setBackgroundResource(R.drawable.btn_inactivation);
            submitButton.setTextColor(this.getResources().getColor(R.color.grey_color_50));
        }
    }

    /**
     * Reads the upload state from the labels. uploadSelectedImage puts the uploading text on the
     * target slot, and the success and failure paths replace it. This returns true from the start
     * of an upload until one of its callbacks runs.
     */
    private boolean isUploading() {
        boolean uploading = "图片上传中...".equals(slot1Label.getText().toString().trim()) ||
                "图片上传中...".equals(slot2Label.getText().toString().trim()) ||
                "图片上传中...".equals(slot3Label.getText().toString().trim()) ||
                "图片上传中...".equals(slot4Label.getText().toString().trim());
        return uploading;
    }

    // 删除图片后将剩余图片依次前移
    private void refreshImageSlots() {
        // Collects the non-empty URLs in slot order and empties each field as it goes. The delete
        // handler has already emptied the deleted slot's URL, so that slot drops out of the list.
        List<String> pictures = new ArrayList<>();
        pictures.clear();

        if (!StringUtils.isEmpty(slot1Url)) {
            pictures.add(new String(slot1Url));
            slot1Url = "";
        }
        if (!StringUtils.isEmpty(slot2Url)) {
            pictures.add(new String(slot2Url));
            slot2Url = "";
        }
        if (!StringUtils.isEmpty(slot3Url)) {
            pictures.add(new String(slot3Url));
            slot3Url = "";
        }
        if (!StringUtils.isEmpty(slot4Url)) {
            pictures.add(new String(slot4Url));
            slot4Url = "";
        }

        // Every slot is first reset to the empty look. Only slot 1's frame stays visible, and
        // slots 2 to 4 are hidden along with their add icons.
        slot1Label.setVisibility(View.VISIBLE);
        slot1Label.setText("添加照片");
        slot1DeleteIcon.setVisibility(View.GONE);
        slot1Progress.setVisibility(View.INVISIBLE);
        slot1Image.setImageResource(R.mipmap.para_image_default);
        slot1Frame.setVisibility(View.VISIBLE);

        slot2Label.setVisibility(View.VISIBLE);
        slot2Label.setText("添加照片");
        slot2DeleteIcon.setVisibility(View.GONE);
        slot2Progress.setVisibility(View.INVISIBLE);
        slot2Image.setImageResource(R.mipmap.para_image_default);
        slot2AddIcon.setVisibility(View.INVISIBLE);
        slot2Frame.setVisibility(View.GONE);

        slot3Label.setVisibility(View.VISIBLE);
        slot3Label.setText("添加照片");
        slot3DeleteIcon.setVisibility(View.GONE);
        slot3Progress.setVisibility(View.INVISIBLE);
        slot3Image.setImageResource(R.mipmap.para_image_default);
        slot3AddIcon.setVisibility(View.INVISIBLE);
        slot3Frame.setVisibility(View.GONE);

        slot4Label.setVisibility(View.VISIBLE);
        slot4Label.setText("添加照片");
        slot4DeleteIcon.setVisibility(View.GONE);
        slot4Progress.setVisibility(View.INVISIBLE);
        slot4Image.setImageResource(R.mipmap.para_image_default);
        slot4AddIcon.setVisibility(View.INVISIBLE);
        slot4Frame.setVisibility(View.GONE);

        // Refills from the front: each filled slot loads its URL, shows a delete icon and reveals
        // the next frame as an empty add frame. Example: with slot 1 holding a, slot 2 deleted and
        // slot 3 holding c, pictures is [a, c]. Slot 1 gets a, slot 2 gets c, slot 3 shows an
        // empty add frame and slot 4 stays hidden. A fourth image reveals nothing further.
        for (int i = 0; i < pictures.size(); i++) {
            if (i == 0) {
                slot1Url = pictures.get(i);
                Glide.with(this).load(slot1Url).into(slot1Image);
                slot1Label.setVisibility(View.INVISIBLE);
                slot1DeleteIcon.setVisibility(View.VISIBLE);
                slot1Progress.setVisibility(View.INVISIBLE);
                slot2AddIcon.setVisibility(View.VISIBLE);

                slot2Frame.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                slot2Url = pictures.get(i);
                Glide.with(this).load(slot2Url).into(slot2Image);
                slot2Label.setVisibility(View.INVISIBLE);
                slot2DeleteIcon.setVisibility(View.VISIBLE);
                slot2Progress.setVisibility(View.INVISIBLE);
                slot3AddIcon.setVisibility(View.VISIBLE);
                slot3Frame.setVisibility(View.VISIBLE);
            } else if (i == 2) {
                slot3Url = pictures.get(i);
                Glide.with(this).load(slot3Url).into(slot3Image);
                slot3Label.setVisibility(View.INVISIBLE);
                slot3DeleteIcon.setVisibility(View.VISIBLE);
                slot3Progress.setVisibility(View.INVISIBLE);
                slot4AddIcon.setVisibility(View.VISIBLE);
                slot4Frame.setVisibility(View.VISIBLE);
            } else if (i == 3) {
                slot4Url = pictures.get(i);
                Glide.with(this).load(slot4Url).into(slot4Image);
                slot4Label.setVisibility(View.INVISIBLE);
                slot4DeleteIcon.setVisibility(View.VISIBLE);
                slot4Progress.setVisibility(View.INVISIBLE);
            }
        }

        // Recomputed because compaction may have moved a different URL into slot 1 or left it
        // empty. Here the description is trimmed before it is tested.
        boolean enabled = !StringUtils.isEmpty(descriptionEditText.getText().toString().trim()) || !StringUtils.isEmpty(slot1Url);
        updateSubmitButton(enabled);
    }

    private void createPhotoPopup() {
        // The bottom dialog offers camera with request code 201, gallery with request code 202, or
        // cancel. onActivityResult dispatches on those same codes.
        final View contentView = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.popup_choose_image_bottom, null);
        TextView takePictureBtn = contentView.findViewById(R.id.popup_choose_image_top);
        takePictureBtn.setText("拍照");
        takePictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The camera is told to write into the staging file through the FileProvider
                // authority. Case 201 of onActivityResult reads the photo back from that file.
                CameraUtil.openCamera(201, FeedbackActivity.this, photoDirectory, photoFileName, fileProviderAuthority);
                photoPopup.dismiss();
            }
        });

        TextView pickPictureBtn = contentView.findViewById(R.id.popup_choose_image_center);
        pickPictureBtn.setText("我的相册");
        pickPictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraUtil.openGallery(202, FeedbackActivity.this);
                photoPopup.dismiss();
            }
        });

        TextView cancelBtn = contentView.findViewById(R.id.popup_choose_image_bottom);
        cancelBtn.setText("取消");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoPopup.dismiss();
            }
        });

        photoPopup = new BottomDialog(FeedbackActivity.this, contentView, true, true, null);
    }

    private void createPermissionPopup() {
        // Builds the reminder dialog whose confirm button opens this app's page in the system
        // settings.
        final View permissionView = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.popup_confirm_center_no_neutral, null);
        final TextView titleTextView = permissionView.findViewById(R.id.popup_top);
        final TextView descriptionTextView = permissionView.findViewById(R.id.popup_center);
        final TextView cancelBtn = permissionView.findViewById(R.id.popup_cancel);
        final TextView confirmBtn = permissionView.findViewById(R.id.popup_confirm);

        titleTextView.setText("提醒");
        descriptionTextView.setText(getString(R.string.permission_description));
        cancelBtn.setText("取消");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionPopup.dismiss();
            }
        });
        confirmBtn.setText("去设置");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings screen is started with request code 11101. onActivityResult has no
                // case for that code, so returning from settings changes nothing here.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(intent, 11101);
                permissionPopup.dismiss();
            }
        });

        permissionPopup = new CenterDialog(this, permissionView, true, true);
    }

    private void requestPermissionsThenPick() {
        // The lambda handed to PermissionUtil builds an XXPermissions request for the camera and
        // manage-external-storage permissions. It passes the outcome to a
        // FeedbackPermissionCallback that holds this activity.
        PermissionUtil.requestPermissions(this, new PermissionUtil.permissionCodes[]{PermissionUtil.permissionCodes.CAMERA, PermissionUtil.permissionCodes.EXTERNAL_STORAGE}, () -> {
            XXPermissions permissionRequest = XXPermissions.with(this);
            permissionRequest.permission("android.permission.CAMERA");
            permissionRequest.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
            permissionRequest.request(new FeedbackPermissionCallback(this));
        });
    }

    /**
     * Shows the failure state on selectedSlot: the progress view is hidden, the delete icon is
     * shown and the label gets the failed text, which ends the isUploading match. The slot's URL
     * is left as it was, so a slot that never uploaded keeps an empty URL and is dropped by a
     * delete.
     */
    private void markSlotUploadFailed() {
        switch (selectedSlot) {
            case 1:
                slot1Progress.setVisibility(View.INVISIBLE);
                slot1DeleteIcon.setVisibility(View.VISIBLE);
                slot1Label.setVisibility(View.VISIBLE);
                slot1Label.setText("上传失败");
                break;
            case 2:
                slot2Progress.setVisibility(View.INVISIBLE);
                slot2DeleteIcon.setVisibility(View.VISIBLE);
                slot2Label.setVisibility(View.VISIBLE);
                slot2Label.setText("上传失败");
                break;
            case 3:
                slot3Progress.setVisibility(View.INVISIBLE);
                slot3DeleteIcon.setVisibility(View.VISIBLE);
                slot3Label.setVisibility(View.VISIBLE);
                slot3Label.setText("上传失败");
                break;
            case 4:
                slot4Progress.setVisibility(View.INVISIBLE);
                slot4DeleteIcon.setVisibility(View.VISIBLE);
                slot4Label.setVisibility(View.VISIBLE);
                slot4Label.setText("上传失败");
                break;
        }
    }

    private void uploadSelectedImage() {
        // The file is always the staging file, whichever picker filled it, so this must run only
        // after onActivityResult has saved the new image there.
        File selectedFile = new File(photoDirectory, photoFileName);

        // Switches the selected slot into the uploading look and previews the local file. The
        // previous URL of that slot stays in its field until a success replaces it.
        switch (selectedSlot) {
            case 1:
                slot1Frame.setClickable(true);
                slot1Progress.setVisibility(View.VISIBLE);
                slot1DeleteIcon.setVisibility(View.GONE);
                slot1Label.setVisibility(View.VISIBLE);
                slot1Label.setText("图片上传中...");
                // BitmapFactory decodes the staging file with no sampling options. On success, the
                // image from the server URL replaces this preview.
                slot1Image.setImageBitmap(BitmapFactory.decodeFile(selectedFile.getPath()));
                break;
            case 2:
                slot2Frame.setClickable(true);
                slot2Progress.setVisibility(View.VISIBLE);
                slot2DeleteIcon.setVisibility(View.GONE);
                slot2Label.setVisibility(View.VISIBLE);
                slot2Label.setText("图片上传中...");
                slot2Image.setImageBitmap(BitmapFactory.decodeFile(selectedFile.getPath()));
                break;
            case 3:
                slot3Frame.setClickable(true);
                slot3Progress.setVisibility(View.VISIBLE);
                slot3DeleteIcon.setVisibility(View.GONE);
                slot3Label.setVisibility(View.VISIBLE);
                slot3Label.setText("图片上传中...");
                slot3Image.setImageBitmap(BitmapFactory.decodeFile(selectedFile.getPath()));
                break;
            case 4:
                slot4Frame.setClickable(true);
                slot4Progress.setVisibility(View.VISIBLE);
                slot4DeleteIcon.setVisibility(View.GONE);
                slot4Label.setVisibility(View.VISIBLE);
                slot4Label.setText("图片上传中...");
                slot4Image.setImageBitmap(BitmapFactory.decodeFile(selectedFile.getPath()));
                break;
            default:
                break;
        }

        // The body is read from the staging file. It carries a file part named file with the file
        // name avatar, plus a plain imagetype field.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), selectedFile);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "avatar", requestBody)
                .addFormDataPart("imagetype", "multipart/form-data");
        MultipartBody body = builder.build();

        // The upload is held apart from requestDisposable, so an upload and a submit do not
        // cancel each other.
        if (uploadDisposable != null) {
            uploadDisposable.dispose();
        }
        // The request runs on the io scheduler and its callbacks run on the main thread, because
        // they change views.
        uploadDisposable = ApiClient.createAuthApi("https://app.example").uploadImage(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(FeedbackActivity.this) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        showToast("图片上传成功", Toast.LENGTH_SHORT);

                        // On success, the slot shows its delete icon and the next slot's frame
                        // appears, as an empty add frame unless it already holds an image. Slot 4
                        // has no next slot. Resetting the hidden label text
                        // ends the isUploading match for this slot.
                        switch (selectedSlot) {
                            case 1:
                                slot1Progress.setVisibility(View.INVISIBLE);
                                slot1DeleteIcon.setVisibility(View.VISIBLE);
                                slot1Label.setVisibility(View.INVISIBLE);
                                slot1Label.setText("添加照片");

                                slot2AddIcon.setVisibility(View.VISIBLE);
                                slot2Frame.setVisibility(View.VISIBLE);
                                if (StringUtils.isEmpty(slot2Url)) {
                                    slot2Progress.setVisibility(View.INVISIBLE);
                                    slot2DeleteIcon.setVisibility(View.GONE);
                                    slot2Label.setVisibility(View.VISIBLE);
                                    slot2Label.setText("添加照片");
                                }

                                // The uploaded image's URL comes from the result key of the reply.
                                // The slot then loads that remote URL in place of the local
                                // preview.
                                slot1Url = ConvertUtil.toStringSafe(map.get("result"));
                                Glide.with(FeedbackActivity.this).load(slot1Url).into(slot1Image);
                                break;
                            case 2:
                                slot2Progress.setVisibility(View.INVISIBLE);
                                slot2DeleteIcon.setVisibility(View.VISIBLE);
                                slot2Label.setVisibility(View.INVISIBLE);
                                slot2Label.setText("添加照片");

                                slot3AddIcon.setVisibility(View.VISIBLE);
                                slot3Frame.setVisibility(View.VISIBLE);
                                if (StringUtils.isEmpty(slot3Url)) {
                                    slot3Progress.setVisibility(View.INVISIBLE);
                                    slot3DeleteIcon.setVisibility(View.GONE);
                                    slot3Label.setVisibility(View.VISIBLE);
                                    slot3Label.setText("添加照片");
                                }

                                slot2Url = ConvertUtil.toStringSafe(map.get("result"));
                                Glide.with(FeedbackActivity.this).load(slot2Url).into(slot2Image);
                                break;
                            case 3:
                                slot3Progress.setVisibility(View.INVISIBLE);
                                slot3DeleteIcon.setVisibility(View.VISIBLE);
                                slot3Label.setVisibility(View.INVISIBLE);
                                slot3Label.setText("添加照片");

                                slot4AddIcon.setVisibility(View.VISIBLE);
                                slot4Frame.setVisibility(View.VISIBLE);
                                if (StringUtils.isEmpty(slot4Url)) {
                                    slot4Progress.setVisibility(View.INVISIBLE);
                                    slot4DeleteIcon.setVisibility(View.GONE);
                                    slot4Label.setVisibility(View.VISIBLE);
                                    slot4Label.setText("添加照片");
                                }

                                slot3Url = ConvertUtil.toStringSafe(map.get("result"));
                                Glide.with(FeedbackActivity.this).load(slot3Url).into(slot3Image);
                                break;
                            case 4:
                                slot4Progress.setVisibility(View.INVISIBLE);
                                slot4DeleteIcon.setVisibility(View.VISIBLE);
                                slot4Label.setVisibility(View.INVISIBLE);
                                slot4Label.setText("添加照片");

                                slot4Url = ConvertUtil.toStringSafe(map.get("result"));
                                Glide.with(FeedbackActivity.this).load(slot4Url).into(slot4Image);
                                break;
                        }

                        // Recomputed after every slot, although only the description and the
                        // slot-1 URL decide the outcome.
                        boolean enabled = !StringUtils.isEmpty(descriptionEditText.getText().toString().trim()) || !StringUtils.isEmpty(slot1Url);
                        updateSubmitButton(enabled);
                    }

                    @Override
                    public void showError(Map<String, Object> map) {
                        // The server replied with an error. The user gets a toast and the slot
                        // shows the failed state; nothing retries the upload.
                        showToast("图片上传失败", Toast.LENGTH_SHORT);

                        markSlotUploadFailed();
                    }
                }, throwable -> {
                    // Transport failures arrive through this throwable consumer instead of
                    // showError, and they end in the same failed state.
                    showToast("网络错误，图片上传失败", Toast.LENGTH_SHORT);

                    markSlotUploadFailed();
                });
    }

    // 拍照回调处理，获取图片
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns early and leaves the slot untouched. No uploading label has
        // been set yet, so slot clicks stay open.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 201: //拍照
                // The camera has written the full photo to the staging file. It is decoded with
                // ImageUtils and written back to the same path before the upload starts.
                Bitmap thumb = ImageUtils.decodeFile(new File(photoDirectory, photoFileName));
                CameraUtil.saveBitmap(thumb, photoDirectory + "/" + photoFileName);
                // The upload is posted 500 ms later on this thread's looper rather than run at
                // once. The gallery case below uses the same delay.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        uploadSelectedImage();
                    }
                }, 500);

                break;
            case 202: //相册选取
                // The picked content is re-encoded into the shared file, so camera and gallery
                // images follow the same upload path. If the stream cannot be opened, the user is
                // told and no upload starts.
                Uri photoUri = data.getData();
                // try-with-resources closes the picked stream after decoding, whether or not
                // decoding succeeds. The delayed upload is only posted if no IOException was
                // thrown.
                try (InputStream pickStream = getContentResolver().openInputStream(photoUri)) {
                    Bitmap pick = BitmapFactory.decodeStream(pickStream);
                    CameraUtil.saveBitmap(pick, photoDirectory + "/" + photoFileName);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            uploadSelectedImage();
                        }
                    }, 500);

                } catch (IOException e) {
                    e.printStackTrace();
                    showToast("图片读取失败", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A feedback type is required: without one the user gets a toast and the button is
            // left as it was. Otherwise the button is disabled first, so further taps cannot send
            // again while the request is out. Every callback of submitFeedback turns it back on.
            case R.id.submit: {
                if (StringUtils.isEmpty(feedbackType)) {
                    showToast("请选择反馈类型", Toast.LENGTH_SHORT);

                    return;
                }

                updateSubmitButton(false);

                String content = descriptionEditText.getText().toString().trim();
                // photos starts with slot 1's URL and appends each later non-empty URL after a
                // comma. Example: slot 1 holding a, slot 2 holding b and slots 3 and 4 empty give
                // "a,b". No images gives an empty string.
                String photos = slot1Url;
                if (!StringUtils.isEmpty(slot2Url)) {
                    photos += "," + slot2Url;
                }
                if (!StringUtils.isEmpty(slot3Url)) {
                    photos += "," + slot3Url;
                }
                if (!StringUtils.isEmpty(slot4Url)) {
                    photos += "," + slot4Url;
                }

                submitFeedback(content, photos);
                break;
            }
            // The type field and the more arrow both open the type list and pass the current type
            // id. The choice comes back as an EventBus event, not as an activity result.
            case R.id.type:
            case R.id.more: {
                Intent intent = new Intent(this, SelectFeedbackTypeActivity.class);
                intent.putExtra("type", feedbackType);
                startActivity(intent);
                break;
            }
            case R.id.frame_1: {
                // Ignored while any slot is uploading, so neither selectedSlot nor the staging
                // file can change under a running upload.
                if (isUploading()) {
                    return;
                }

                selectedSlot = 1;
                requestPermissionsThenPick();
                break;
            }
            case R.id.icon_delete_1: {
                if (isUploading()) {
                    return;
                }
                // The URL is cleared before the refresh so that compaction drops this slot and
                // moves later images forward.
                slot1Url = "";
                refreshImageSlots();
                break;
            }
            case R.id.frame_2: {
                if (isUploading()) {
                    return;
                }

                selectedSlot = 2;
                requestPermissionsThenPick();
                break;
            }
            case R.id.icon_delete_2: {
                if (isUploading()) {
                    return;
                }
                slot2Url = "";
                refreshImageSlots();
                break;
            }
            case R.id.frame_3: {
                if (isUploading()) {
                    return;
                }

                selectedSlot = 3;
                requestPermissionsThenPick();
                break;
            }
            case R.id.icon_delete_3: {
                if (isUploading()) {
                    return;
                }
                slot3Url = "";
                refreshImageSlots();
                break;
            }
            case R.id.frame_4: {
                if (isUploading()) {
                    return;
                }

                selectedSlot = 4;
                requestPermissionsThenPick();
                break;
            }
            case R.id.icon_delete_4: {
                if (isUploading()) {
                    return;
                }
                slot4Url = "";
                refreshImageSlots();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles the type choice. The event name is split on underscores: part 1 is shown in the type
     * field and part 2 becomes feedbackType. Example: the name SelectFeedbackTypeActivity_Bug_3
     * shows Bug and sets the type to 3. Choosing a type always enables submit, even with no
     * description or image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshMessageEvent refreshMessageEvent) {
        if (refreshMessageEvent.getRefreshName().startsWith("SelectFeedbackTypeActivity")) {
            updateSubmitButton(true);

            String typeName = refreshMessageEvent.getRefreshName().split("_")[1];
            typeEditText.setText(typeName);
            feedbackType = refreshMessageEvent.getRefreshName().split("_")[2];
        }
    }

    /**
     * Disposes any earlier request held in requestDisposable, then sends the type, the trimmed
     * description and the comma-joined photo URLs.
     */
    private void submitFeedback(String content, String photos) {
        disposeRequest();
        requestDisposable = ApiClient.createAuthApi("https://app.example").addSuggestion(feedbackType, content, photos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        // Every outcome re-enables submit so the form stays usable after a
                        // failure. On success the server's msg text is shown as a toast and the
                        // activity closes.
                        updateSubmitButton(true);

                        String msg = ConvertUtil.toStringSafe(map.get("msg"));
                        showToast(msg, Toast.LENGTH_SHORT);

                        finish();
                    }

                    @Override
                    public void showError(Map<String, Object> map) {
                        updateSubmitButton(true);

                        // After re-enabling submit, the default error handling of ResponseObserver
                        // runs.
                        super.showError(map);
                    }
                }, throwable -> {
                    // Network failures bypass showError, so they re-enable submit here and show
                    // their own toast.
                    updateSubmitButton(true);

                    showToast("网络错误", Toast.LENGTH_SHORT);
                });
    }
}
