/*
 * Places a call to phoneNumber by starting the intent from CallIntentUtils through the given
 * context.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

public final class CallUtils {

    public static void callPhone(String phoneNumber, Context context) {
        Intent intent = CallIntentUtils.buildCallIntent(phoneNumber);
        context.startActivity(intent);
    }
}
