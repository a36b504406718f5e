package com.braviria.ryc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import app.net.ApiClient;
import server.StubServer;

/** Starts the replacement server for each test and points the app's hosts at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;

    /** The app may reach no address but the loopback server: the served SDKs that reach for their own hosts meet their failure path. */
    @Before
    public void refuseOtherHosts() {
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkConnect(String host, int port) {
                if (!"127.0.0.1".equals(host) && !"localhost".equals(host)) throw new SecurityException("no network here: " + host);
            }
            @Override public void checkConnect(String host, int port, Object context) { checkConnect(host, port); }
        });
    }

    @Before
    public void startServer() {
        server = StubServer.start(0);
        System.setProperty("ryc.server", server.url() + "/");
        System.setProperty("lk.server", server.url());
        ApiClient.retrofit = null;
    }

    /** FileProvider keeps the folders it read in a static cache; each test's device has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
        System.setSecurityManager(null);
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " but started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in through the server, stores the session as LoginActivity does. */
    protected void loginAs(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_username)).setText(mobile);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        ((android.widget.CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.bt_login).performClick();
        waitUntil(() -> !App.getToken().isEmpty());
    }

    /** The text of the app's last toast (ToastHelper shows it 50 ms after the call). */
    protected static String lastToast() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(60));
        return app.util.ToastHelper.getMessageView().getText().toString();
    }

    /** The visible view under root that shows the text, or null. */
    protected static View findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
