/*
 * Hides the soft keyboard, either for the activity's focused view or for a view the caller passes,
 * by handing that view's window token to the InputMethodManager system service.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    public static void hideSoftInput(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, a new unattached View stands in so that a window token can still
        // be asked for.
        if (view == null) {
            view = new View(activity);
        }

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the service is missing, nothing is hidden.
        if (imm == null) return;

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInputFor(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
