/*
 * Runs the settings screen: cache size display and clearing, the app update check with APK
 * download, logout, and an account-cancel row that is only requested on some device brands.
 * onCreate sets the layout, binds the rows in initViews, builds the update, logout and clear-cache
 * dialogs, then asks a brand-specific endpoint whether to show the cancel row. An update check
 * stores downloadUrl and fills the update dialog. The dialog's button passes the handler to
 * ApkUpdater.downloadApk, and the handler updates the progress bar and installs the APK. Views and
 * dialogs are held in fields shared by these callbacks, so onCreate must finish before any of them
 * runs.
 */
package com.braviria.ryc.ui.me;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.braviria.ryc.App;
import com.braviria.ryc.R;
import com.braviria.ryc.base.BaseActivity;
import com.braviria.ryc.bean.RefreshMessageEvent;

import app.net.ApiClient;
import app.net.ResponseObserver;
import app.ui.CenterDialog;
import app.util.ApkUpdater;
import app.common.core.util.CacheManager;
import app.util.ConvertUtil;
import app.util.PushAccountManager;
import app.util.RomUtils;
import app.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

/**
 * 设置页面
 */
public class SystemSetupActivity extends BaseActivity implements View.OnClickListener {

    public TextView cacheSizeView;

    /**
     * 检测新版本时弹出
     */
    public CenterDialog updateDialog;
    /**
     * Set by checkUpdate when a newer version is reported and read by the update button and
     * onActivityResult; when empty, the update button starts no download.
     */
    public String downloadUrl;
    public TextView updateContentView;
    /**
     * 安装包下载进度
     */
    public View progressLayout;
    public ProgressBar progressBar;

    /**
     * 退出登录时弹出
     */
    public CenterDialog logoutDialog;

    /**
     * 清除缓存时弹出
     */
    public CenterDialog clearCacheDialog;


    /**
     * Each branch relies on the dialogs built in onCreate; the account-cancel branch is only
     * reachable once that row has been made visible.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_clear_cache_layout) {
            clearCacheDialog.show();

        } else if (id == R.id.id_about_us_layout) {
            //关于我们
            startActivity(new Intent(this, AboutUsActivity.class));
        } else if (id == R.id.id_update_layout) {
            checkUpdate();
        } else if (id == R.id.id_logout_button) {
            logoutDialog.show();
        }
        //注销账号
        else if (id == R.id.id_account_cancel) {
            startActivity(new Intent(this, AccountCancelActivity.class));
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setup);

        initViews();
        initUpdateDialog();
        initLogoutDialog();
        initClearCacheDialog();
        showAccountCancelEntry();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从安装授权页返回后继续下载
        if (requestCode == ApkUpdater.installPermissionRequestCode() && !ApkUpdater.checkInstallPermission(this)) {
            // Runs only when the result carries ApkUpdater's install-permission request code and
            // checkInstallPermission now returns false, the same test the update button uses
            // before downloading. downloadUrl still holds the value from the last update check.
            progressLayout.setVisibility(View.VISIBLE);
            ApkUpdater.downloadApk(handler, downloadUrl);
        }
    }

    /**
     * 检测更新
     */
    public final void checkUpdate() {
        disposeRequest();
        // Sends two zero arguments and the current versionName; results come back on the main
        // thread so the dialog and views can be touched directly.
        requestDisposable = ApiClient.createApi("https://app.service.example").checkUpdate(0, 0, App.versionName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        // A missing result falls back to an empty map, whose empty version string
                        // makes isVersionUpToDate report up to date.
                        Map<String, Object> lastVersion = ConvertUtil.firstNonEmpty(map.get("result"), new HashMap<String, Object>());
                        //最新版本号大于当前版本号,提示更新
                        if (isVersionUpToDate(App.versionName, ConvertUtil.toStringSafe(lastVersion.get("version")))) {
                            showToast("当前已经是最新版本了", 0);
                        } else {
                            downloadUrl = ConvertUtil.toStringSafe(lastVersion.get("downloadUrl"));
                            updateContentView.setText(ConvertUtil.toStringSafe(lastVersion.get("content")));
                            updateDialog.show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        showToast("网络错误", 0);
                    }
                });
    }

    /**
     * 比较下载版本和当前app版本
     *
     * @param current       当前版本
     * @param updateVersion 后台给的下载版本
     * @return true代表已经是最新版本了
     */
    public final boolean isVersionUpToDate(String current, String updateVersion) {
        // An empty server version counts as up to date. Otherwise both strings are split on dots
        // and the first three parts are compared in order, so each must have at least three parts;
        // anything after the third is ignored.
        if (StringUtils.isEmpty(updateVersion)) return true;
        String[] currentArr = current.split("\\.");
        String[] updateArr = updateVersion.split("\\.");
        int currentV1 = ConvertUtil.toInteger(currentArr[0]);
        int updateV1 = ConvertUtil.toInteger(updateArr[0]);
        int currentV2 = ConvertUtil.toInteger(currentArr[1]);
        int updateV2 = ConvertUtil.toInteger(updateArr[1]);
        int currentV3 = ConvertUtil.toInteger(currentArr[2]);
        int updateV3 = ConvertUtil.toInteger(updateArr[2]);
        // Example: current 1.2.3 against 1.3.0 ties on the first part, then 2 < 3 returns false
        // and the update is offered. Current 2.0.0 against 1.9.9 fails every less-than test and
        // falls through to true, as does an exact match.
        if (currentV1 < updateV1) {
            return false;
        } else if (currentV1 == updateV1) {
            if (currentV2 < updateV2) {
                return false;
            } else if (currentV2 == updateV2 && currentV3 < updateV3) {
                return false;
            }
        }
        return true;
    }


    /**
     * 清除所有缓存的dialog
     */
    public final void initClearCacheDialog() {
        // The listeners read clearCacheDialog only when tapped, so creating the dialog last, after
        // the texts and listeners are set, still works.
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_center_dialog, null);
        TextView textTv = layout.findViewById(R.id.id_text);
        TextView okTv = layout.findViewById(R.id.id_ok);
        TextView cancelTv = layout.findViewById(R.id.id_cancel);

        textTv.setText("确定要清除缓存吗？");
        okTv.setText("确定");
        cancelTv.setText("取消");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCacheDialog.dismiss();
                CacheManager.getInstance().clearAllCache(SystemSetupActivity.this);
                // The size is read again after clearing, so the label shows what CacheManager
                // reports rather than an assumed zero.
                String cacheTotalSize = CacheManager.getInstance().getTotalCacheSize(SystemSetupActivity.this);
                cacheSizeView.setText(cacheTotalSize);
                showToast("清除缓存成功", 0);
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCacheDialog.dismiss();
            }
        });

        clearCacheDialog = new CenterDialog(this, layout,true,true);
    }

    /**
     * 退出登录的dialog
     */
    public final void initLogoutDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_center_dialog, null);
        TextView textTv = layout.findViewById(R.id.id_text);
        TextView okTv = layout.findViewById(R.id.id_ok);
        TextView cancelTv = layout.findViewById(R.id.id_cancel);

        textTv.setText("确定要退出当前账号吗？");
        okTv.setText("确定");
        cancelTv.setText("取消");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //解绑账号
                PushAccountManager.create().unbindAccount(App.getCardNumber(),SystemSetupActivity.this);
                //发送消息通知
                EventBus.getDefault().post(new RefreshMessageEvent("SystemSetupActivity_Exit"));

                // Unbinding with App.getCardNumber and posting the exit event both happen before
                // the App fields below are reset; the card number is not among the values cleared.
                logoutDialog.dismiss();
                //清除登录信息
                App.setPassword("");
                App.setToken("");
                App.setUuid("");

                App.setMobile("");
                App.setName("");
                App.setAvatar("");
                App.setUserName("");
                // -1 is the status written on logout; finish then closes the settings screen.
                App.setStatus(-1);
                finish();
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog.dismiss();
            }
        });

        logoutDialog = new CenterDialog(this, layout,true,true);
    }

    /**
     * 有新版本需要更新时弹出
     */
    public final void initUpdateDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_radius_dialog, null);
        updateContentView = layout.findViewById(R.id.id_text);
        TextView updateTv = layout.findViewById(R.id.id_ok);
        ImageView closeV = layout.findViewById(R.id.id_close);

        updateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                // No download starts when the last check gave no URL. When checkInstallPermission
                // returns true the flow stops here, and onActivityResult can start the download
                // after the permission screen returns.
                if (StringUtils.isEmpty(downloadUrl)) return;
                if (ApkUpdater.checkInstallPermission(SystemSetupActivity.this)) return;
                progressLayout.setVisibility(View.VISIBLE);
                ApkUpdater.downloadApk(handler, downloadUrl);
            }
        });
        closeV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });

        updateDialog = new CenterDialog(this, layout,false,false);
    }

    public final void initViews() {
        //初始化标题
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        initTitleToolbar("系统设置", toolbar);

        cacheSizeView = (TextView) findViewById(R.id.id_cache_size);

        // The cache size is computed on the main thread while the screen is being built.
        String cacheTotalSize = CacheManager.getInstance().getTotalCacheSize(this);
        cacheSizeView.setText(cacheTotalSize);

        ((TextView) (findViewById(R.id.id_update_name))).setText("版本更新（当前版本V" + App.versionName + "）");


        findViewById(R.id.id_clear_cache_layout).setOnClickListener(this);
        findViewById(R.id.id_about_us_layout).setOnClickListener(this);
        findViewById(R.id.id_update_layout).setOnClickListener(this);
        findViewById(R.id.id_logout_button).setOnClickListener(this);
        //注销账号
        findViewById(R.id.id_account_cancel).setOnClickListener(this);

        // The handler and the update flow use these views later, so they must be found here before
        // any download starts.
        progressLayout = findViewById(R.id.id_progress_layout);
        progressBar = (ProgressBar) findViewById(R.id.id_progressbar);
    }

    /**
     * Passed to ApkUpdater.downloadApk. A message with what 1 carries progress in obj, converted
     * to an int for the bar; what 2 hides the progress area, installs the APK and closes the
     * screen; other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    int progress = ConvertUtil.toInteger(msg.obj);
                    progressBar.setProgress(progress);
                    break;
                }
                case 2:
                    progressLayout.setVisibility(View.INVISIBLE);
                    ApkUpdater.installApk(SystemSetupActivity.this);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    public final Observable<Map<String, Object>> getCancelAccountIconObservable() {
        // Brand checks run in the order shown and the first matching group picks its endpoint;
        // null means no listed brand matched.
        if (RomUtils.isHuawei() || RomUtils.isHonor()) {
            return ApiClient.createAuthApi("https://app.service.example").getCancelAccountIconHuawei();
        } else if (RomUtils.isXiaomi() || RomUtils.isRedmi() || RomUtils.isBlackShark()) {
            return ApiClient.createAuthApi("https://app.service.example").getCancelAccountIconXiaomi();
        } else if (RomUtils.isOppo() || RomUtils.isRealme() || RomUtils.isOnePlus()) {
            return ApiClient.createAuthApi("https://app.service.example").getCancelAccountIconOppo();
        } else if (RomUtils.isVivo() || RomUtils.isIqoo()) {
            return ApiClient.createAuthApi("https://app.service.example").getCancelAccountIconVivo();
        }

        return null;
    }


    @SuppressLint("CheckResult")
    public final void showAccountCancelEntry(){
        // The method is called once for the null test and again to subscribe, so each call builds
        // its own API instance; the subscription is not stored in requestDisposable.
        if(getCancelAccountIconObservable()!=null){

            getCancelAccountIconObservable()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResponseObserver<Map<String, Object>>(this) {
                        @Override
                        public void onSuccess(Map<String, Object> map) {
                            //服务端返回的版本与当前版本一致时显示注销账号入口
                            if(ConvertUtil.toBoolean(map.get("success")) && ConvertUtil.toStringSafe(map.get("result")).trim().equals(App.versionName)){
                                findViewById(R.id.id_account_cancel).setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        // Errors are ignored, so a failed request leaves the row as laid out.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                        }
                    });
        }

    }


}
