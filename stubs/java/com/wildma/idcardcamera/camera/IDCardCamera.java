// Stand-in for the IDCardCamera library (ID-card camera, not served here). Input hook: the photo the "camera" takes is the image file the run sets with IDCardCamera.setCapturedImagePath(path).
package com.wildma.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * openCamera(type) starts IDCardCameraActivity for result with requestCode = type; that activity
 * finishes at once with RESULT_CODE and the set path (RESULT_CANCELED when none is set), so the
 * caller's onActivityResult(type, RESULT_CODE, data) reads it with getImagePath(data).
 */
public class IDCardCamera {

    public static final int TYPE_IDCARD_FRONT = 1;
    public static final int TYPE_IDCARD_BACK = 2;
    public static final int RESULT_CODE = 0x11;

    static final String EXTRA_TYPE = "take_type";
    static final String EXTRA_IMAGE_PATH = "image_path";

    private static volatile String capturedImagePath;

    private final WeakReference<Activity> activity;

    private IDCardCamera(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static IDCardCamera create(Activity activity) {
        return new IDCardCamera(activity);
    }

    /** The image file the camera produces next; null: the user backs out. */
    public static void setCapturedImagePath(String path) {
        capturedImagePath = path;
    }

    static String getCapturedImagePath() {
        return capturedImagePath;
    }

    public void openCamera(int type) {
        Activity a = activity.get();
        if (a != null) {
            a.startActivityForResult(new Intent(a, IDCardCameraActivity.class).putExtra(EXTRA_TYPE, type), type);
        }
    }

    public static String getImagePath(Intent data) {
        return data != null ? data.getStringExtra(EXTRA_IMAGE_PATH) : null;
    }
}
