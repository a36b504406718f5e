// Stand-in for the Aliyun push SDK (not served here): keeps the bound push account and answers at once; there is no push server.
package com.alibaba.sdk.android.push;

/**
 * Before PushServiceFactory.init(Context) every call fails with "PUSH_NOT_INIT"; after it,
 * bindAccount keeps a non-empty account and succeeds, unbindAccount forgets it and succeeds.
 * getBoundAccount() shows what is bound (null: nothing).
 */
public final class CloudPushService {

    private boolean initialized;
    private String account;

    /** Called by PushServiceFactory. */
    public void markInitialized() {
        initialized = true;
    }

    public void bindAccount(String account, CommonCallback callback) {
        if (!initialized) {
            fail(callback, "PUSH_NOT_INIT", "push service not initialized");
        } else if (account == null || account.isEmpty()) {
            fail(callback, "INVALID_ACCOUNT", "account is empty");
        } else {
            this.account = account;
            if (callback != null) {
                callback.onSuccess(account);
            }
        }
    }

    public void unbindAccount(CommonCallback callback) {
        if (!initialized) {
            fail(callback, "PUSH_NOT_INIT", "push service not initialized");
            return;
        }
        String old = account;
        account = null;
        if (callback != null) {
            callback.onSuccess(old == null ? "" : old);
        }
    }

    public String getBoundAccount() {
        return account;
    }

    private static void fail(CommonCallback callback, String code, String message) {
        if (callback != null) {
            callback.onFailed(code, message);
        }
    }
}
