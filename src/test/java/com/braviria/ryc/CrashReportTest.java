package com.braviria.ryc;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.crash.CrashHandler;
import server.CrashHook;

/** A crash is written to a log file, and the next start sends it to the server and deletes it. */
public class CrashReportTest extends AppTestBase {

    @Test
    public void crashIsLoggedThenUploadedOnNextStart() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashHandler.getInstance(), handler);
        assertTrue(CrashHandler.getInstance().handleCrash(Thread.currentThread(), new IllegalStateException("boom")));
        assertEquals(1, CrashHandler.getLogFiles(RuntimeEnvironment.getApplication()).size());

        App.initSdk();
        waitUntil(() -> CrashHandler.getLogFiles(RuntimeEnvironment.getApplication()).isEmpty());
        assertEquals(1, CrashHook.crashes(server).size());
        assertTrue(String.valueOf(CrashHook.crashes(server).get(0).get("remark")).contains("IllegalStateException: boom"));
    }
}
