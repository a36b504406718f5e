package com.lk.mapsdk.map.platform.offline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lk.mapsdk.base.platform.mapapi.lknetwork.LKNetworkEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The offline region version check against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRegionProviderTest {
    StubServer server = StubServer.start(0);
    OfflineRegionProvider.FileInfo info;
    String error;

    @After
    public void stop() {
        server.stop();
        System.clearProperty(LKNetworkEnv.SERVER_PROPERTY);
    }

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
        assertEquals(3, info.id);
        assertTrue(info.hasNewVersion);
        assertTrue(info.fileSize > 0);
    }

    @Test
    public void unknownRegionIsAnError() throws Exception {
        check("没有的城市");
        assertNull(info);
        assertNotNull(error);
    }
}
