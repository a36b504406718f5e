/*
 * Sends one page-view record for the stored mobile through a token-tagged API, first disposing any
 * earlier send still in flight. Results are ignored, except that codes other than 1 and the
 * re-login codes log a warning.
 */
package app.net;

import com.braviria.ryc.App;

import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class PageViewTracker {
    public static Disposable disposable;

    public static void trackPageView() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        disposable = ApiClient.createAuthApi("https://backend.example")
                .recordPageView(App.getMobile(),4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(null) {
                    @Override
                    public void showError(Map<String, Object> resultSet) {
                        Log.w("PageViewTracker", "Page view request failed: " + resultSet);
                    }

                    @Override
                    public void onSuccess(Map<String, Object> resultSet) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }
}
