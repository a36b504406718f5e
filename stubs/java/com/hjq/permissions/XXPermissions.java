// Stand-in for the XXPermissions library (not served here): asks Android's runtime permissions through a headless androidx Fragment.
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Already-granted permissions (ContextCompat.checkSelfPermission) answer at once; the others go to
 * ActivityCompat.requestPermissions from a headless fragment, whose onRequestPermissionsResult
 * reports what the system granted and denied. Special permissions such as MANAGE_EXTERNAL_STORAGE
 * are treated like the others. Under Robolectric the grants come from
 * ShadowApplication.grantPermissions; a request that reaches the system is answered by calling
 * activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, ...).
 */
public final class XXPermissions {

    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(FragmentActivity activity) {
        return new XXPermissions(activity);
    }

    public static XXPermissions with(Fragment fragment) {
        return new XXPermissions(fragment.getActivity());
    }

    /** True when every given permission is granted (ContextCompat.checkSelfPermission). */
    public static boolean isGranted(Context context, String... permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public XXPermissions permission(String permission) {
        if (permission != null && !permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        if (activity == null || callback == null || permissions.isEmpty()) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(activity, p)) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.all = new ArrayList<>(permissions);
        fragment.missing = missing;
        fragment.callback = callback;
        FragmentManager fm = activity.getSupportFragmentManager();
        try {
            fm.beginTransaction().add(fragment, RequestFragment.TAG).commitNowAllowingStateLoss();
        } catch (IllegalStateException busy) {
            // The fragment manager is executing transactions (or the activity is going away).
            try {
                fm.beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
            } catch (IllegalStateException gone) {
                // Destroyed activity: nobody is left to answer.
            }
        }
    }

    /** Headless fragment that asks for the missing permissions and removes itself on the answer. */
    public static final class RequestFragment extends Fragment {
        static final String TAG = "com.hjq.permissions.RequestFragment";
        private static final int REQUEST_CODE = 0x5e;

        List<String> all;
        List<String> missing;
        OnPermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                // Re-created by the system after the request's owner was lost.
                remove();
                return;
            }
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] results) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            OnPermissionCallback cb = callback;
            callback = null;
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String p : all) {
                boolean ok = !missing.contains(p);
                for (int i = 0; !ok && i < asked.length && i < results.length; i++) {
                    ok = p.equals(asked[i]) && results[i] == PackageManager.PERMISSION_GRANTED;
                }
                (ok ? granted : denied).add(p);
            }
            boolean never = false;
            if (getActivity() != null) {
                for (String p : denied) {
                    never |= !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), p);
                }
            }
            remove();
            if (!granted.isEmpty()) {
                cb.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                cb.onDenied(denied, never);
            }
        }

        private void remove() {
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
