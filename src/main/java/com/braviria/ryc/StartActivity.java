/*
 * Launch screen that decides where the app goes next. It may first ask for privacy consent, then
 * after a two-second delay either opens the splash screen or asks the server for the latest
 * version. If the server reports a newer version, a version dialog offers the update. Accepting it
 * runs a storage-permission check that differs by Android release, and a granted permission starts
 * the APK download. Download progress and completion come back through the handler field, which
 * moves the progress bar and then launches installation. A failed version check, an up-to-date
 * result or a denied storage permission leads to MainActivity.
 */
package com.braviria.ryc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.util.ApkUpdater;
import app.util.AppPrefs;
import app.util.ConvertUtil;
import app.util.StringUtils;
import app.util.ToastHelper;
import app.util.WebViewSpan;
import app.ui.CenterDialog;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.utils.PermissionUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class StartActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    //版本提示
    public CenterDialog versionDialog;
    //储存权限提示
    public CenterDialog permissionDialog;
    //隐私协议提示
    public CenterDialog privacyDialog;

    //定义权限
    public String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Set from the update response. An empty value makes the version dialog's button go straight
     * to MainActivity instead of starting the permission check and download.
     */
    public String downloadUrl;
    /**
     * Bound in initVersionDialog, so that method must run before checkVersion's success callback
     * writes into these views.
     */
    public TextView tvContent, tvVersion;
    public ImageView ivClose;
    /**
     * Bound in initViews from the activity layout. startDownload makes loadingView visible, and
     * handler hides it again when the download completes.
     */
    public View loadingView;
    public ProgressBar progressBar;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // obj is passed through ConvertUtil.toInteger before being applied as the
                    // bar's progress.
                    int pos = ConvertUtil.toInteger(msg.obj);
                    progressBar.setProgress(pos);
                    break;
                case 2:
                    // On completion the overlay is hidden, the installer is launched and this
                    // activity is finished.
                    loadingView.setVisibility(View.INVISIBLE);
                    ApkUpdater.installApk(StartActivity.this);
                    StartActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views and the version and permission dialogs are built before any path that can reach
        // them, because checkVersion and the permission callbacks use these fields.
        setContentView(R.layout.activity_qd);
        initViews();
        initVersionDialog();
        initPermissionDialog();

        // While the stored start-dialog flag is set, consent is required first. Only the accept
        // button clears it.
        if (AppPrefs.isStartDialog(this)) {
            showPrivacyDialog();
        } else {
            startDelayed();
        }
    }

    /**
     * Finishing here means Back from MainActivity does not return to this launch screen.
     */
    public final void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    //隐私政策保护
    public final void showPrivacyDialog() {
        // Reuses the update-dialog layout with its ids repurposed: tv_btn_ok holds the title,
        // tv_btn_cancel is the accept button and tv_btn_back is the decline button.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_version_update, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_btn_ok);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
        TextView btnOK = (TextView) dialogView.findViewById(R.id.tv_btn_cancel);
        TextView btnCancel = (TextView) dialogView.findViewById(R.id.tv_btn_back);

        tv_title.setText("用户隐私保护提示");

        String content = "您好，感谢您使用易行通APP！易行通非常重视用户的隐私保护和个人信息保护\n我们根据最新的法律法规要求，更新并制定了《易行通隐私政策》和《用户协议》其中有对您权利义务的特别规定以及管辖约定等重要条款，请您重点阅读。\n" +
                "在您使用易行通APP及服务前，请您务必阅读并透彻理解该政策，您同意并接受全部条款后可开始使用我们的服务。\n" +
                "您可点击下述链接阅读完整的《易行通隐私政策》和《用户协议》了解具体内容。如您对隐私政策和用户协议内容有任何疑问、意见或建议，您可通过客服与我们联系。\n" +
                "软件在使用过程中需要联网，可能产生流量费用，具体资费标准请咨询当地运营商。为维持产品的正常运行和实现特定功能，我们根据具体情况分别向系统申请以下权限：查看移动网络状态；查看WLAN状态；申请使用手机设备信息权限；申请使用相机权限；申请使用位置权限；申请蓝牙权限；读写SD卡数据；本应用退出后，因需要获取推送信息等服务，会产生联网、获取设备信息等行为";
        // The spans below use hard-coded character offsets into content (173 to 182, 183 to 189,
        // and 234 to the end). Any edit to the text before or inside those ranges shifts which
        // characters are clickable.
        SpannableString ss = new SpannableString(content);

        //设置点击事件
        ss.setSpan(new WebViewSpan(this, true, 0), 173, 182, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new WebViewSpan(this, true, 1), 183, 189, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new WebViewSpan(this, false), 234, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        btnOK.setText("同意");
        btnCancel.setText("暂不使用");

        // Accepting clears the flag so later launches skip this dialog. It calls App.initSdk only
        // after consent and then continues with the normal delayed start.
        btnOK.setOnClickListener((view) -> {
            AppPrefs.setStartDialog(App.getContext(), false);
            privacyDialog.dismiss();
            App.initSdk();
            startDelayed();
        });

        // Declining finishes without initialising the SDK, and the flag stays set, so the dialog
        // appears again on the next launch.
        btnCancel.setOnClickListener((view) -> {
            finish();
        });

        tv_content.setText(ss);
        //必须添加这段代码后才有效果
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        // 设置点击背景色
        tv_content.setHighlightColor(getResources().getColor(R.color.transparent));

        // This dialog is created and shown in one step, unlike the version and permission dialogs,
        // which are built in onCreate and shown later.
        privacyDialog = new CenterDialog(this, dialogView, false, false);
        privacyDialog.show();
    }

    public final void initPermissionDialog() {
        // Same layout and id reuse as the privacy dialog. It is shown only from
        // onRequestPermissionsResult after a runtime denial.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_version_update, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_btn_ok);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
        TextView btnOK = (TextView) dialogView.findViewById(R.id.tv_btn_cancel);
        TextView btnCancel = (TextView) dialogView.findViewById(R.id.tv_btn_back);

        tv_title.setText("提示");

        tv_content.setText("获取储存权限失败，请到设置页面手动授权");

        btnOK.setText("去授权");
        btnOK.setOnClickListener((view) -> {
            // Opens this app's system details screen with request code 11101. On return,
            // onActivityResult rechecks WRITE_EXTERNAL_STORAGE and either downloads or goes to
            // MainActivity.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, 11101);
            permissionDialog.dismiss();
        });

        btnCancel.setText("取消");
        // Cancelling abandons the update and continues into the app.
        btnCancel.setOnClickListener((view) -> {
            permissionDialog.dismiss();
            toMain();
        });

        permissionDialog = new CenterDialog(this, dialogView, false, false);
    }

    public final void initVersionDialog() {
        // Here tv_btn_cancel acts as the update button, and tv_title shows the server's version
        // string.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_version_show, null);
        tvVersion = (TextView) dialogView.findViewById(R.id.tv_title);
        tvContent = (TextView) dialogView.findViewById(R.id.tv_content);
        TextView btnClose = (TextView) dialogView.findViewById(R.id.tv_btn_cancel);
        ivClose = (ImageView) dialogView.findViewById(R.id.iv_close);

        // With no download URL the button just proceeds to MainActivity. Otherwise it starts the
        // storage-permission flow that leads to the download.
        btnClose.setOnClickListener((view) -> {
            versionDialog.dismiss();
            if (StringUtils.isEmpty(downloadUrl)) {
                toMain();
            } else {
                checkStoragePermission();
            }
        });

        // The close icon skips the update. checkVersion hides it when isForce is "1", leaving the
        // update button as the only way out.
        ivClose.setOnClickListener((view) -> {
            versionDialog.dismiss();
            toMain();
        });

        versionDialog = new CenterDialog(this, dialogView, false, false);
    }

    public final void startDelayed() {
        // Runs after 2000 ms on the main looper. When the splash flag is set, SplashActivity opens
        // and no version check runs from here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppPrefs.isShowSplash(StartActivity.this)) {
                    toSplash();
                } else {
                    checkVersion();
                }
            }
        }, 2000);
    }

    public final void initViews() {
        loadingView = findViewById(R.id.ll_root);
        progressBar = findViewById(R.id.progress_load);
    }

    public final void startDownload() {
        // The download and loading overlay start only when ApkUpdater.checkInstallPermission
        // returns false. Otherwise this call does nothing.
        if (!ApkUpdater.checkInstallPermission(this)) {
            loadingView.setVisibility(View.VISIBLE);
            ApkUpdater.downloadApk(handler, downloadUrl);
        }
    }

    public final void requestPermission() {
        // Request code 1 is also used for the all-files-access screen in checkStoragePermission.
        // The two results arrive through different callbacks, onRequestPermissionsResult and
        // onActivityResult, so they are handled separately.
        ActivityCompat.requestPermissions(this, permissions, 1);
    }

    public final void toSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the app details screen opened by the permission dialog rechecks the
        // permission directly, because no grant result is delivered here.
        if (requestCode == 11101) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startDownload();
            } else {
                ToastHelper.showToast("未授予储存权限");
                toMain();
            }
        } else if (requestCode == 1) {
            // The all-files-access screen with code 1 is launched only on Android 11 and later, so
            // only that case is handled. isExternalStorageManager is re-tested after the user
            // leaves the screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    startDownload();
                } else {
                    ToastHelper.showToast("未授予储存权限");
                    toMain();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Any denied entry shows the permission dialog, which offers the settings screen or a
            // skip to MainActivity.
            if (PermissionUtil.isAllGranted(grantResults)) {
                startDownload();
            } else {
                permissionDialog.show();
            }
        }
    }

    public final void checkStoragePermission() {
        final int os_version = Build.VERSION.SDK_INT;
        // On Android 11 and later, all-files access is needed and is granted through a settings
        // screen. Android 6 to 10 use the runtime WRITE_EXTERNAL_STORAGE check, and below 6
        // permissions are granted at install time, so the download starts directly.
        if (os_version >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                startDownload();
            } else {
                //没有全部文件的读写权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1);
            }
        } else if (os_version >= Build.VERSION_CODES.M) {
            boolean permission_grand = true;
            // The loop does not stop early. A single permission that is not granted leaves
            // permission_grand false and triggers the request.
            for (String permission : permissions) {
                int grand = ContextCompat.checkSelfPermission(this, permission);
                if (grand != PackageManager.PERMISSION_GRANTED) {
                    permission_grand = false;
                }
            }
            if (permission_grand) {
                startDownload();
            } else {
                requestPermission();
            }
        } else {
            startDownload();
        }
    }

    public final void checkVersion() {
        showLoading();
        // Sends 0, 0 and the installed version name. The call runs on the io scheduler, and
        // results are observed on the main thread because both callbacks touch views and start
        // activities.
        requestDisposable = ApiClient.createApi("https://app.example").checkUpdate(0, 0, App.versionName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> response) {
                        // An empty map is supplied as the fallback for the result entry before its
                        // fields are read.
                        Map<String, Object> makeup = ConvertUtil.firstNonEmpty(response.get("result"), new HashMap<String, Object>());
                        // When the installed version is not older than the server's, or the server
                        // gives no version, startup continues without a dialog.
                        if (isLatestVersion(App.versionName, ConvertUtil.toStringSafe(makeup.get("version")))) {
                            toMain();
                        } else {
                            downloadUrl = ConvertUtil.toStringSafe(makeup.get("downloadUrl"));

                            String force = ConvertUtil.toStringSafe(makeup.get("isForce"));
                            tvContent.setText(ConvertUtil.toStringSafe(makeup.get("content")));
                            tvVersion.setText(ConvertUtil.toStringSafe(makeup.get("version")));

                            // Only the exact string "1" forces the update. Any other value,
                            // including an empty one, keeps the close icon visible.
                            if (force.equals("1")) {
                                ivClose.setVisibility(View.GONE);
                            } else {
                                ivClose.setVisibility(View.VISIBLE);
                            }

                            versionDialog.show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure of the check sends the user on to MainActivity, so startup
                        // does not stall on the network.
                        toMain();
                    }
                });
    }

    /**
     * Returns false only when version1 is older than version2, comparing the major, minor and
     * patch parts as integers. For example, "1.2.3" against "1.3.0" has equal majors and 2 < 3, so
     * it returns false. "1.10.0" against "1.9.0" returns true because 10 > 9 numerically. An empty
     * version2 counts as up to date.
     */
    public final boolean isLatestVersion(String version1, String version2) {
        if (StringUtils.isEmpty(version2)) {
            return true;
        }

        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int major1 = ConvertUtil.toInteger(versionArr1[0]);
        int major2 = ConvertUtil.toInteger(versionArr2[0]);
        int minor1 = ConvertUtil.toInteger(versionArr1[1]);
        int minor2 = ConvertUtil.toInteger(versionArr2[1]);
        int patch1 = ConvertUtil.toInteger(versionArr1[2]);
        int patch2 = ConvertUtil.toInteger(versionArr2[2]);
        if (major1 < major2) {
            return false;
        } else if (major1 == major2 && minor1 < minor2) {
            return false;
        } else if (major1 == major2 && minor1 == minor2 && patch1 < patch2) {
            return false;
        } else {
            return true;
        }
    }
}
