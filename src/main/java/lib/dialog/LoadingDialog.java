/*
 * Adds nothing to ProgressDialog beyond its constructor; callers set the message and visibility
 * themselves.
 */
package lib.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** 请求中的加载框（转圈加文字），由调用方 show/dismiss。 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
