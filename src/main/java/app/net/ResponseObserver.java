/*
 * Base onNext handler for Rx subscriptions that deliver a backend response map. accept first
 * closes the activity's loading dialog, then routes on code. Code 1 reaches onSuccess, 98, 99 or
 * 100 start a silent re-login with the stored credentials, and any other code reaches showError,
 * which toasts msg. UI steps are skipped when activity is null. The re-login stores the new token
 * and profile in App but does not resend the request that got the code.
 */
package app.net;

import android.content.Intent;

import com.braviria.ryc.App;
import com.braviria.ryc.LoginActivity;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;

import app.util.ConvertUtil;
import app.util.PushAccountManager;
import app.util.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

abstract public class ResponseObserver<T> implements Consumer<T> {
    public BaseActivity activity;

    public ResponseObserver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(T response) throws Exception {
        Map<String, Object> resultSet = ConvertUtil.firstNonEmpty(response, new HashMap<String, Object>());
        // This runs before routing, so the dialog closes for success, error and re-login alike.
        onFinish(resultSet);
        Integer code = ConvertUtil.toInteger(resultSet.get("code"));
        if (1 == code) {
            onSuccess(resultSet);
        } else if (99 == code || 100 == code || 98 == code) {
            loginWithSavedCredentials();
        } else {
            showError(resultSet);
        }
    }

    // 请求结束：关闭加载框
    public void onFinish(Map<String, Object> resultSet) {
        if (activity != null && activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
    }

    public void showError(Map<String, Object> resultSet) {
        if (activity != null) {
            activity.showToast(ConvertUtil.toStringSafe(resultSet.get("msg")), 0);
        }
    }

    /**
     * Missing credentials go straight to the login screen. Otherwise the activity's current
     * request is disposed and replaced by this login, kept in requestDisposable so the activity
     * can cancel it.
     */
    public final void loginWithSavedCredentials() {
        String username = App.getUserName();
        String password = App.getPassword();
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            clearSessionAndLogin();
        } else {
            if (activity != null) {
                activity.disposeRequest();
            }
            // createApi clears ApiClient.authEnabled and its calls carry no tag, so the login goes
            // out without an authToken header.
            Disposable disposable = ApiClient.createApi("https://backend.example")
                    .login(username, password)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Map<String, Object>>() {
                        @Override
                        public void accept(Map<String, Object> stringObjectMap) throws Exception {
                            Integer code = ConvertUtil.toInteger(stringObjectMap.get("code"));
                            if (1 == code) {
                                Map<String, Object> result = ConvertUtil.firstNonEmpty(stringObjectMap.get("result"), new HashMap<String, Object>());
                                App.setToken(ConvertUtil.toStringSafe(result.get("authToken")));
                                // The same chargeCard string is saved in App and used as the
                                // account for push binding.
                                String chargeCard = ConvertUtil.formatDecimal(result.get("chargeCard"), 0);
                                App.setChargeCard(chargeCard);
                                App.setExpiredTime(ConvertUtil.toStringSafe(result.get("expiredTime")));
                                App.setMobile(ConvertUtil.toStringSafe(result.get("mobile")));
                                App.setName(ConvertUtil.toStringSafe(result.get("name")));
                                App.setStatus(ConvertUtil.toIntegerOrDefault(result.get("status"),-1));
                                App.setUuid(ConvertUtil.toStringSafe(result.get("uuid")));
                                PushAccountManager.create().bindAccount(chargeCard, activity);
                                // Posted after every field is stored, so ConsumerNext listeners
                                // see the new token.
                                EventBus.getDefault().post(new RefreshMessageEvent("ConsumerNext"));
                            } else {
                                EventBus.getDefault().post(new RefreshMessageEvent("ConsumerNext_goLogin"));
                                clearSessionAndLogin();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A network failure only toasts and keeps the session, unlike a
                            // rejected login.
                            if (activity != null) {
                                activity.showToast("网络错误", 0);
                            }
                        }
                    });
            if (activity != null) {
                activity.requestDisposable = disposable;
            }
        }
    }

    /**
     * Stored username and password are kept. The token, session key and login time are cleared
     * even without an activity.
     */
    public final void clearSessionAndLogin() {
        App.setToken("");
        App.setSessionKey("");
        App.setLoginTime("");

        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("isFirstLogin", false);
        activity.startActivity(intent);
    }

    public abstract void onSuccess(Map<String, Object> resultSet);
}
