/*
 * Fetches offline map packages, keeps track of their versions, and hands them to OfflineManager
 * for merging, list, reset and delete operations. offlineResourceInfoRequest asks the version
 * endpoint about the newest package, checks the reply with validateResponse and reports the result
 * as a FileInfo. startDownLoader builds a signed query URL from the md5 stored for the save path.
 * It then starts a FileDownloader task that writes to that path. When the task completes, the
 * file's md5 is stored in SharedPreferences under the path and the result is optionally merged.
 * Download events go to the shared downLoadListener field, which is read only when each event
 * fires.
 */
package com.lk.mapsdk.map.platform.offline;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKJsonRequest;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetWorkCallback;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetWorkError;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetworkEnv;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKRequestHeaderUtil;
import com.lk.mapsdk.base.platform.mapapi.permission.PermissionManager;
import com.lk.mapsdk.base.platform.mapapi.util.LKMapSDKLog;
import com.lk.mapsdk.base.platform.mapapi.util.SignUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineRegionProvider {

    private static final String TAG = "LKMap_OfflineRegionProvider";

    /**
     * 合并离线资源包监听器
     */
    public interface MergeOfflineRegionsListener {

        /**
         * 合并错误的回调
         * @param error The error message from merge.
         */
        void onError(String error);

        /**
         * 合并成功的回调
         * @param offlineRegions The merged offline regions.
         */
        void onMergeCompleted(OfflineRegion[] offlineRegions);
    }


    /**
     * 重置数据库的监听器
     */
    public interface ResetDatabaseListener {

        /**
         * 重置成功
         */
        void onSuccess();

        /**
         * 重置失败的错误信息
         * @param error error message
         */
        void onError(@NonNull String error);
    }


    /**
     * 离线资源列表的回调
     */
    public interface ListOfflineRegionsCallback {

        /**
         * Receives the error string from OfflineManager unchanged; listOfflineRegions forwards it
         * without altering it.
         */
        void onError(String error);

        void onList(OfflineRegion[] offlineRegions);
    }


    /*
     *   下载文件的监听
     */ 
    public interface DownLoadListener {

        /**
         * 更新进度
         * @param task       下载任务
         * @param progress   已下载的数据进度
         * @param totalSize  文件总的大小
         */
        void onDownLoadProgress(BaseDownloadTask task, long progress, long totalSize);


        /**
         * 完成下载
         * @param task 下载的任务
         */
        void onDownLoadCompleted(BaseDownloadTask task);
        /**
         * 下载错误回调
         * @param task  下载的任务
         * @param error The error message from download
         */
        void onError(BaseDownloadTask task, String error);

        /**
         * 资源合并完成
         * @param task 下载的任务
         * @param offlineRegions  离线资源合成之后的全局的资源列表
         */
        void onMergeCompleted(BaseDownloadTask task, OfflineRegion[] offlineRegions);
    }


    /**
     * 获取离线文件的资源包的监听
     */
    public interface OfflineResourceInfoListener{
        /**
         * Gets a FileInfo filled from the reply's "data" object, only after validateResponse has
         * accepted the reply.
         */
        void onSuccess(FileInfo fileInfo);
        /**
         * Receives the server's "msg:code" text, a missing-key message, a JSONException message,
         * or the name of the network error state.
         */
        void onError(String error);
    }

    /**
     * Holds the application context set by the constructor; both MD5 helpers read it to reach
     * SharedPreferences.
     */
    public Context context;
    public OfflineManager offlineManager;
    public DownLoadListener downLoadListener;
    /**
     * Replaced on every startDownLoader call, so it refers only to the most recently started task.
     */
    public BaseDownloadTask downloadTask;

    /**
     * Uses the application context so the provider keeps no reference to a shorter-lived Context.
     * FileDownloader.setup runs here, before any getImpl call in this class. The tile count limit
     * of Long.MAX_VALUE removes any cap on offline tiles.
     */
    public OfflineRegionProvider(@NonNull Context context) {
        this.context = context.getApplicationContext();
        offlineManager = OfflineManager.getInstance(this.context);
        FileDownloader.setup(this.context);
        offlineManager.setOfflineMapboxTileCountLimit(Long.MAX_VALUE);
    }


    /**
     * 获取离线资源包的版本信息
     * @param options 下载配置
     * @param listener 结果监听
     */
    public void offlineResourceInfoRequest(DownLoaderOptions options, final OfflineResourceInfoListener listener){
        // A null options object or an empty version URL returns without calling the listener, so
        // the caller gets no callback at all.
        if(options == null){
            LKMapSDKLog.e(TAG, "options is null");
            return;
        }
        final String downloadUrl = options.getVersionUpdateUrl();
        // 1.获取离线文件的拉取的服务器
        if(downloadUrl==null || "".equals(downloadUrl)){
            LKMapSDKLog.e(TAG, "VersionUpdateUrl  is null or \"\"");
            return;
        }

        // Sends the same "LatestVersion" string that getSavedMd5 returns by default, so this
        // request ignores any locally stored version.
        LinkedHashMap<String, Object> paramterMap = new LinkedHashMap<String, Object>();
        // 获取最新的版本信息，不使用本地版本
        paramterMap.put("md5", "LatestVersion");
        paramterMap.put("province", options.province);
        paramterMap.put("city", options.city);
        LKJsonRequest request = new LKJsonRequest(options.getVersionUpdateUrl(), 2, paramterMap);
        request.setNeedEncodeUrl(false);
        // 2.发送网络请求获取文件对应的信息
        request.doGet(new LKNetWorkCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                final String asssetName = options.fileSavePath;
                // validateResponse already reports every rejection to the listener, so only
                // accepted replies reach this point. With a null listener, the reply is validated
                // and then dropped.
                if(validateResponse(response, listener)){
                    // 数据进行验证, 构建FileInfo
                    if(listener!=null){
                        FileInfo fileInfo = new FileInfo();
                        try {
                            // Only "isUpdata" is checked in advance. A missing id, fileName,
                            // fileSize or md5 makes a getter throw, and the catch reports that to
                            // the listener instead of onSuccess.
                            JSONObject jsonObject = response.getJSONObject("data");
                            fileInfo.id = jsonObject.getLong("id");
                            fileInfo.fileName = jsonObject.getString("fileName");
                            fileInfo.fileSize = jsonObject.getLong("fileSize");
                            fileInfo.fileMd5 = jsonObject.getString("md5");
                            fileInfo.hasNewVersion = jsonObject.getBoolean("isUpdata");
                            listener.onSuccess(fileInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError(e.getMessage());
                        }
                    }
                }
            }

            @Override
            public void onFailed(LKNetWorkError error) {
                if(listener != null){
                    listener.onError(error.getState().name());
                }
            }
        });
    }

    /**
     * 离线数据
     */
    public class FileInfo{
        /**
         * Non-static inner class, so each instance is bound to the provider that created it. Its
         * fields are filled only by offlineResourceInfoRequest.
         */
        public long id;
        public String fileName;
        public long fileSize;// 文件大小
        public String fileMd5;
        // 已经有新的版本需要更新
        public boolean hasNewVersion;
    }


    /**
     * 停止task的下载
     */
    public void stopDownLoader(int taskId){
        // Takes the id returned by startDownLoader. The paused callback below is empty, so pausing
        // sends nothing to downLoadListener.
        FileDownloader.getImpl().pause(taskId);
    }

    /**
     * 开始下载离线文件,通过fileSavePath文件路径来获取MD5
     */
    public int startDownLoader(DownLoaderOptions options){
        final LinkedHashMap<String, Object> paramterMap = new LinkedHashMap<String, Object>();
        // Before any completed download is recorded for this path, getSavedMd5 yields
        // "LatestVersion". After one is recorded, it yields the file's md5, which lets the server
        // compare versions.
        paramterMap.put("md5", getSavedMd5(options.fileSavePath));
        paramterMap.put("province", options.province);
        paramterMap.put("city", options.city);
        // 1.获取默认的下载的地址
        final String downloadUrl = options.getDownUrl();
        if(downloadUrl==null || "".equals(downloadUrl)){
            LKMapSDKLog.e(TAG, "DownUrl is null or \"\"");
            return -1;
        }
        // 2.判断文件的保存路径
        if(options.fileSavePath==null || "".equals(options.fileSavePath)){
            LKMapSDKLog.e(TAG, "fileSavePath is null or \"\"");
            return -1;
        }
        // 3.根据文件的保存路径，获取保存目录的File, 判断路径是否可用
        String targetDirPath = options.fileSavePath.substring(0, options.fileSavePath.lastIndexOf("/"));
        File targetFileDir = new File(targetDirPath);
        // If the parent path already exists but is not a directory, the call returns -1 before
        // any task is created.
        if(targetFileDir.exists() && ! targetFileDir.isDirectory()){
            LKMapSDKLog.e(TAG, "fileSavePath format error");
            return -1;
        }
        // 3.1路径不存在, 则创建
        if(! targetFileDir.exists()) {
            targetFileDir.mkdirs();
        }
        // 4.添加下载任务的请求参数
        paramterMap.put("access_token", PermissionManager.getInstance().getPermissionToken());
        // 生成签名
        String signToken = SignUtils.getSign(paramterMap, LKRequestHeaderUtil.getMD5Digest());
        paramterMap.put("sign", signToken);
        StringBuilder downloadSB = new StringBuilder(options.getDownUrl()).append("?");
        // 拼接请求参数
        StringBuilder strBuild = new StringBuilder();
        if(!paramterMap.isEmpty()){
            // i counts only entries actually written, so "&" precedes every written pair except
            // the first. Null values such as an unset province are skipped. For example,
            // md5=LatestVersion, province=null, city=X gives
            // "md5=LatestVersion&city=X&access_token=…&sign=…". Values are written through
            // toString() as they are.
            int i = 0;
            for (Map.Entry<String, Object> objectEntry : paramterMap.entrySet()) {
                if(objectEntry == null){
                    continue;
                }
                String objectKey = objectEntry.getKey();
                Object objectValue = paramterMap.get(objectKey);
                if(objectValue == null){
                    continue;
                }
                // A Map value is written as its JSON object text rather than through toString().
                if(objectValue instanceof Map){
                    final String mapJsonStr = new JSONObject((Map)objectValue).toString();
                    if(i == 0){
                        strBuild.append(objectKey).append("=").append(mapJsonStr);
                    }else{
                        strBuild.append("&").append(objectKey).append("=").append(mapJsonStr);
                    }
                }else{
                    if(i == 0){
                        strBuild.append(objectKey).append("=").append(objectValue.toString());
                    }else{
                        strBuild.append("&").append(objectKey).append("=").append(objectValue.toString());
                    }
                }
                i++;
            }
        }else{
            LKMapSDKLog.dforce(TAG, "Request parameters map is null, please check");
            strBuild = null;
        }
        downloadSB.append(strBuild == null ? null : strBuild.toString());
        final String finalDownloadUrl = downloadSB.toString();
        // The task downloads the fully built URL into options.fileSavePath. The large-file
        // listener reports byte counts as long values.
        downloadTask = FileDownloader.getImpl().create(finalDownloadUrl);
        downloadTask.setPath(options.fileSavePath);
        downloadTask.setListener(new FileDownloadLargeFileListener() {

            @Override
            public void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            // pending, paused and warn are left empty, so they produce no DownLoadListener
            // callback.
            @Override
            public void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {

            }

            @Override
            public void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                // Forwards the byte counts unchanged; totalBytes is whatever FileDownloader
                // reports for the task.
                if(downLoadListener!=null){
                    downLoadListener.onDownLoadProgress(task, soFarBytes, totalBytes);
                }
            }

            // Runs in a fixed order: store the md5, notify completion, then merge. A listener that
            // calls getSavedMd5 in onDownLoadCompleted therefore sees the new value, because
            // apply() updates the in-memory preferences at once.
            @Override
            public void completed(BaseDownloadTask task) {
                // 配置保存下载之后的版本信息
                // The version is the md5 of the file just downloaded.
                try (BufferedSource source = Okio.buffer(Okio.source(new File(options.getFileSavePath())))) {
                    setSavedMd5(options.getFileSavePath(), source.readByteString().md5().hex());
                } catch (IOException e) {
                    LKMapSDKLog.dforce(TAG, "md5 of the downloaded file failed", e);
                }
                if(downLoadListener!=null){
                    downLoadListener.onDownLoadCompleted(task);
                }
                // 合并离线地图
                if (options.mergeOfflineRegion) {
                    offlineManager.mergeOfflineRegions(options.fileSavePath, new OfflineManager.MergeOfflineRegionsCallback() {
                        @Override
                        public void onMerge(OfflineRegion[] offlineRegions) {
                            if (downLoadListener != null) {
                                downLoadListener.onMergeCompleted(task, offlineRegions);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            if (downLoadListener != null) {
                                downLoadListener.onError(task, error);
                            }
                        }
                    });
                }
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                // getMessage() may be null, and that null is passed on to the listener as the
                // error string.
                LKMapSDKLog.dforce(TAG, e.getMessage());
                if(downLoadListener!=null){
                    downLoadListener.onError(task, e.getMessage());
                }
            }

            @Override
            public void warn(BaseDownloadTask task) {

            }
        });
        // 开始网络下载
        return downloadTask.start();
    }

    /**
     * The callback is invoked without a null check, so it must be non-null for results to be
     * delivered.
     */
    public void listOfflineRegions(final ListOfflineRegionsCallback callback) {
        offlineManager.listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                callback.onList(offlineRegions);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Unlike listOfflineRegions, this tolerates a null listener; results are then discarded.
     */
    public void mergeOfflineRegions(String path, final MergeOfflineRegionsListener listener) {
        offlineManager.mergeOfflineRegions(path, new OfflineManager.MergeOfflineRegionsCallback() {
            @Override
            public void onMerge(OfflineRegion[] offlineRegions) {
                if (listener != null) {
                    listener.onMergeCompleted(offlineRegions);
                }
            }

            @Override
            public void onError(String error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    public void setDownLoadListener(DownLoadListener listener){
        this.downLoadListener = listener;
    }

    /**
     * Reuses ResetDatabaseListener for both the reset here and deleteDatabase below. A null
     * listener discards the outcome.
     */
    public void resetDatabase(final ResetDatabaseListener listener) {
        offlineManager.resetDatabase(new OfflineManager.FileSourceCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(@NonNull String error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Forwards the id unchanged to OfflineManager.deleteDatabase and relays its outcome the same
     * way resetDatabase does.
     */
    public void deleteDatabase(int id,final ResetDatabaseListener listener) {
        offlineManager.deleteDatabase(id,new OfflineManager.FileSourceCallback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(@NonNull String error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    // 保存MD5到SharePreference文件中
    private void setSavedMd5(final String fileSavePath, final String md5){
        if (context == null) {
            LKMapSDKLog.dforce(TAG, "Context must not be null");
            return;
        }
        final String SHARE_PREFERENCE_NAME = "offline_region__" + context.getPackageName();
        context.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(fileSavePath, md5)
                .apply();
    }

    // 获取当前的ＭＤ5
    public final String getSavedMd5(final String fileSavePath){
        final String SHARE_PREFERENCE_NAME = "offline_region__" + context.getPackageName();
        return context.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(fileSavePath, "LatestVersion");
    }

    /**
     * Accepts a reply only if "code" is 0, a "data" object exists, and that object has "isUpdata".
     * Each rejection reports once and returns false. For example, code 5 with msg "denied" gives
     * "denied:5". A missing "code" or "msg" throws, and the catch reports it and returns false.
     */
    public final boolean validateResponse(JSONObject response, OfflineResourceInfoListener listener){
        try {
            if(response.getInt("code")!=0) {
                if (listener != null) {
                    StringBuilder strBui = new StringBuilder();
                    strBui.append(response.getString("msg")).append(":").append(response.getInt("code"));
                    listener.onError(strBui.toString());
                }
                return false;
            }
            if (! response.has("data")) {
                if (listener != null) {
                    listener.onError("response key 'data' is not exist!!");
                }
                return false;
            }
            JSONObject dataObject = response.getJSONObject("data");
            if(!dataObject.has("isUpdata")){
                if(listener!=null){
                    listener.onError(new StringBuilder("response key  '").append("isUpdata ' is not exist!!").toString());
                }
                return false;
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e.getMessage());
            }
        }
        return false;
    }


    /**
     * The URLs default to LKNetworkEnv domains. fileSavePath, province and city stay null until
     * set. startDownLoader requires fileSavePath and skips a null province or city. Setters return
     * this so calls can be chained.
     */
    public static class DownLoaderOptions{
        public String downUrl;// 离线资源下载的地址
        public String versionUpdateUrl;// 离线文件的版本更新的地址
        public String fileSavePath;// 离线文件的保存地址
        public boolean mergeOfflineRegion;
        public String province;// 省
        public String city;// 城市
        public DownLoaderOptions(){
            downUrl = LKNetworkEnv.getMapOfflineDomain();
            versionUpdateUrl = LKNetworkEnv.checkMapOfflineVersionDomain();
            mergeOfflineRegion = true;
        }

        public DownLoaderOptions setProvince( String province){
            this.province = province;
            return this;
        }

        public DownLoaderOptions setCity( String city){
            this.city = city;
            return this;
        }
        public DownLoaderOptions setDownUrl(String downUrl) {
            this.downUrl = downUrl;
            return this;
        }

        public DownLoaderOptions setVersionUpdateUrl(String versionUpdateUrl) {
            this.versionUpdateUrl = versionUpdateUrl;
            return this;
        }
        public DownLoaderOptions setFileSavePath(String fileSavePath) {
            this.fileSavePath = fileSavePath;
            return this;
        }

        public DownLoaderOptions setMergeOfflineRegion(boolean mergeOfflineRegion) {
            this.mergeOfflineRegion = mergeOfflineRegion;
            return this;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public String getVersionUpdateUrl() {
            return versionUpdateUrl;
        }
        public String getFileSavePath() {
            return fileSavePath;
        }

        public boolean isMergeOfflineRegion() {
            return mergeOfflineRegion;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }
    }
}
