/*
 * Builds a call intent that dials the given number straight away through a tel: URI, flagged with
 * NEW_TASK so any Context can start it.
 */
package app.util;

import android.content.Intent;
import android.net.Uri;

public final class CallIntentUtils {

    public static Intent buildCallIntent(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
