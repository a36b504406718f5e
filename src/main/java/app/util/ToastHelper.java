/*
 * Shows short centered toasts with one shared custom layout. The static initializer inflates that
 * layout once from App.getContext(), and showToast lazily creates a single Toast and Handler, then
 * posts the text update and show 50 ms later. Every message reuses the same Toast, view and text
 * view, so a new message replaces the text of the previous one.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.braviria.ryc.App;
import com.braviria.ryc.R;

public class ToastHelper {

    public static Handler handler = null;
    public static Toast toast = null;

    public static Context context;
    public static LayoutInflater inflater;
    public static View toastView;
    public static TextView messageView;

    public static View getToastView() {
        return toastView;
    }

    public static TextView getMessageView() {
        return messageView;
    }

    public static Toast getToast() {
        return toast;
    }

    static {
        // Runs when the class is first used, so App.getContext() must already return a non-null
        // context by then for LayoutInflater.from to work.
        context = App.getContext();
        inflater = LayoutInflater.from(context);
        toastView = inflater.inflate(R.layout.dialog_toast, null);
        messageView = (TextView) toastView.findViewById(R.id.text_toast);
    }

    public static void showToast(String message) {
        if (context == null || message == null) {
            return;
        }
        if (toast == null) {
            toast = new Toast(context);
        }

        if (handler == null) {
            // new Handler() binds to the calling thread's Looper, so the first call must come from
            // a thread that has one, usually the main thread; later calls post to that same thread
            // whichever thread they come from.
            handler = new Handler();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMessageView().setText(message);
                getToast().setView(getToastView());
                getToast().setGravity(Gravity.CENTER, 0, 0);
                getToast().setDuration(Toast.LENGTH_SHORT);
                getToast().show();
            }
        }, 50);

    }

}
