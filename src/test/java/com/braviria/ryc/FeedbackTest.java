/*
 * Exercises the feedback screens against the stub server after loginAs. Each test picks a type,
 * types text and answers the camera intent with a real file, then submits the feedback and reads
 * the entry back in the list and its details. The server starts with one earlier entry, which is
 * checked both through the list and directly through the API by feedbackOnServer. waitUntil
 * bridges the asynchronous steps, and next builds the started activities.
 */
package com.braviria.ryc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.net.ApiClient;
import com.braviria.ryc.ui.PhotoViewActivity;
import com.braviria.ryc.ui.me.feedback.*;

/** Send feedback with a photo, read it back. */
public class FeedbackTest extends AppTestBase {

    /**
     * RecyclerView binds a row only after layout, so the holder is awaited after scrolling rather
     * than clicked at once.
     */
    private void clickRow(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Reads the server's list through the authorized API, so a session must exist; the answer is
     * unwrapped from result, then list.
     */
    private List<?> feedbackOnServer() {
        Map<?, ?> result = (Map<?, ?>) ApiClient.createAuthApi("https://gateway.example").getSuggestionList(10, 1).blockingFirst().get("result");
        return (List<?>) result.get("list");
    }

    /** Opens the feedback form from the list. */
    private FeedbackActivity openForm(FeedbackListActivity list) {
        list.findViewById(R.id.submitBtn).performClick();
        return next(list, FeedbackActivity.class);
    }

    @Test
    public void feedbackWithTypeTextAndPhoto() throws Exception {
        loginAs("13800000001", "123456");
        // Granted up front so the camera and storage steps run without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.MANAGE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The controller is kept so the list can later be driven through stop and restart.
        ActivityController<FeedbackListActivity> listController = Robolectric.buildActivity(FeedbackListActivity.class).setup();
        FeedbackListActivity list = listController.get();
        FeedbackActivity form = openForm(list);

        form.findViewById(R.id.type).performClick();
        SelectFeedbackTypeActivity types = next(form, SelectFeedbackTypeActivity.class);
        clickRow(types.recyclerView, 3);
        assertEquals("充电桩无法充电", ((TextView) form.findViewById(R.id.type)).getText().toString());
        ((TextView) form.findViewById(R.id.description)).setText("充电枪插入后没有反应");

        // the camera: take a picture into the file the form hands over
        form.findViewById(R.id.frame_1).performClick();
        // The top option of the chooser dialog starts the camera intent asserted next.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_choose_image_top).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);   // file_paths.xml: "external" is external storage
        // The Uri path minus its /external/ prefix names the file under external storage; for
        // example, /external/a/b.jpg becomes a/b.jpg there.
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        try (OutputStream out = new FileOutputStream(photo)) {
            // An 8×8 PNG is written so that the form finds a real image at the output path.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult delivers the camera's RESULT_OK to the form; the 500 ms idle lets its
        // delayed work run, and the visible delete icon marks the filled photo slot.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil(() -> form.findViewById(R.id.icon_delete_1).getVisibility() == View.VISIBLE);

        form.findViewById(R.id.submit).performClick();
        waitUntil(form::isFinishing);
        assertEquals("提交成功，感谢您的反馈", lastToast());

        // Restarting the list activity makes it load again and pick up the new entry.
        listController.pause().stop().restart().start().resume();
        waitUntil(() -> list.items.size() == 3);            // the new one, the earlier one, the list's end
        clickRow(list.recyclerView, 0);
        FeedbackDetailsActivity details = next(list, FeedbackDetailsActivity.class);
        waitUntil(() -> details.imageUrls.size() == 1);
        assertEquals("充电桩无法充电", details.typeText.getText().toString());
        // The image URL points at the stub server, so the photo went to the server.
        assertTrue(details.imageUrls.get(0).startsWith(server.url()));
        GridView grid = details.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        assertEquals(details.imageUrls.get(0), next(details, PhotoViewActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void feedbackWithoutTypeShowsItsMessageAndSendsNothing() {
        loginAs("13800000001", "123456");
        FeedbackActivity form = openForm(Robolectric.buildActivity(FeedbackListActivity.class).setup().get());
        ((TextView) form.findViewById(R.id.description)).setText("充电枪插入后没有反应");
        // The missing type is caught on the device: the toast shows at once, the form stays open,
        // and the server still holds only its one entry.
        form.findViewById(R.id.submit).performClick();
        assertEquals("请选择反馈类型", lastToast());
        assertFalse(form.isFinishing());
        assertEquals(1, feedbackOnServer().size());
    }

    @Test
    public void earlierFeedbackShowsItsAnswer() {
        loginAs("13800000001", "123456");
        FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        // Two items: the earlier entry and the list's end row.
        waitUntil(() -> list.items.size() == 2);
        clickRow(list.recyclerView, 0);
        FeedbackDetailsActivity details = next(list, FeedbackDetailsActivity.class);
        // The reply block appears only after the details have loaded.
        waitUntil(() -> details.replyLayout.getVisibility() == View.VISIBLE);
        assertEquals("已回复", details.statusText.getText().toString());
        assertEquals("您好，二维码已更换，感谢您的反馈。", details.replyText.getText().toString());
    }
}
