// Stand-in for the IDCardCamera library (ID-card camera, not served here): the "camera" screen, which returns the image file set with IDCardCamera.setCapturedImagePath at once.
package com.wildma.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IDCardCameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = IDCardCamera.getCapturedImagePath();
        if (path != null && !path.isEmpty()) {
            setResult(IDCardCamera.RESULT_CODE, new Intent().putExtra(IDCardCamera.EXTRA_IMAGE_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
