package app.net;

import com.braviria.ryc.App;

import f.a.m.b.AndroidSchedulers;
import f.a.n.Disposable;
import f.a.q.Consumer;
import f.a.v.Schedulers;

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
                .k(Schedulers.a())
                .d(AndroidSchedulers.mainThread())
                .h(new ResponseObserver<Map<String, Object>>(null) {
                    @Override
                    public void showError(Map<String, Object> resultSet) {
                        super.showError(resultSet);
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
