package app.util;

import android.content.Context;
import android.content.Intent;

public final class CallUtils {

    public static void callPhone(String phoneNumber, Context context) {
        Intent intent = CallIntentUtils.buildDialIntent(phoneNumber);
        context.startActivity(intent);
    }
}
