/*
 * Runs OfflineRegionProvider against a StubServer under Robolectric, covering both the version
 * check for a city and the download and merge of a region. The server's url is put in the
 * LKNetworkEnv.SERVER_PROPERTY system property before each provider is built. stop() clears that
 * property and stops the server after each test. Listener results land in the fields info and
 * error, which the polling loops read; the loops idle the main looper so that posted callbacks get
 * to run.
 */
package com.lk.mapsdk.map.platform.offline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetworkEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.StubServer;

/** The offline region version check and download against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRegionProviderTest {
    /**
     * Each test instance starts its own server in this initialiser, and stop() shuts it down.
     */
    StubServer server = StubServer.start(0);
    OfflineRegionProvider.FileInfo info;
    /**
     * Set by either listener's onError. A non-null value ends the polling loops.
     */
    String error;

    @After
    public void stop() {
        server.stop();
        System.clearProperty(LKNetworkEnv.SERVER_PROPERTY);
    }

    /**
     * Asks for the city's region info, then polls until one of the two callbacks has fired. The
     * loop runs at most 500 rounds, each idling the main looper and sleeping 10 ms, for roughly
     * five seconds in all.
     */
    void check(String city) throws Exception {
        System.setProperty(LKNetworkEnv.SERVER_PROPERTY, server.url());
        new OfflineRegionProvider(RuntimeEnvironment.getApplication()).offlineResourceInfoRequest(
                new OfflineRegionProvider.DownLoaderOptions().setCity(city), new OfflineRegionProvider.OfflineResourceInfoListener() {
                    public void onSuccess(OfflineRegionProvider.FileInfo fileInfo) { info = fileInfo; }
                    public void onError(String e) { error = e; }
                });
        for (int i = 0; i < 500 && info == null && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void versionCheckReportsTheServersVersion() throws Exception {
        check("杭州市");
        // Expected answer: id 3, a newer version flagged, and a positive file size.
        assertEquals(3, info.id);
        assertTrue(info.hasNewVersion);
        assertTrue(info.fileSize > 0);
    }

    @Test
    public void unknownRegionIsAnError() throws Exception {
        // A city the server does not know must reach onError, with no FileInfo delivered.
        check("没有的城市");
        assertNull(info);
        assertNotNull(error);
    }

    @Test
    public void downloadMergesTheRegion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the host's part: Android binds the download service that the manifest declares
        Class<? extends Service> type = FileDownloadService.SeparateProcessService.class;
        Intent intent = new Intent(app, type);
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
        System.setProperty(LKNetworkEnv.SERVER_PROPERTY, server.url());
        OfflineRegionProvider provider = new OfflineRegionProvider(app);
        // A one-element holder lets the anonymous listener hand the merged regions back to the
        // test.
        final OfflineRegion[][] merged = new OfflineRegion[1][];
        provider.setDownLoadListener(new OfflineRegionProvider.DownLoadListener() {
            public void onDownLoadProgress(BaseDownloadTask task, long progress, long total) { }
            public void onDownLoadCompleted(BaseDownloadTask task) { }
            public void onMergeCompleted(BaseDownloadTask task, OfflineRegion[] regions) { merged[0] = regions; }
            public void onError(BaseDownloadTask task, String e) { error = e; }
        });
        File file = new File(app.getFilesDir(), "hz.db");
        // The download is keyed by the city code 330100 rather than by a name, and the file is
        // saved under the app's files directory.
        provider.startDownLoader(new OfflineRegionProvider.DownLoaderOptions().setCity("330100").setFileSavePath(file.getPath()));
        for (int i = 0; i < 500 && merged[0] == null && error == null; i++) {
            // Each round, idleFor moves the main looper's clock 20 ms ahead, so delayed callbacks
            // run as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertNull(error);
        // The saved file must contain the requested city code, and the merge must yield exactly
        // one region.
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("cityCode=330100"));
        assertEquals(1, merged[0].length);
        // the version kept for the next request is the md5 of the file now saved
        assertEquals(okio.ByteString.of(Files.readAllBytes(file.toPath())).md5().hex(), provider.getSavedMd5(file.getPath()));
    }
}
