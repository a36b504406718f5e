package com.braviria.ryc.ui.station;

import com.braviria.ryc.AppTestBase;

import org.junit.After;
import org.junit.Before;

import java.security.Permission;

/**
 * The AMap SDKs on these screens reach for their own hosts (place search, location): these tests
 * refuse every connection but the loopback server's, so the SDK meets its failure path here.
 */
public abstract class LoopbackOnly extends AppTestBase {

    @Before
    public void refuseOtherHosts() {
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkPermission(Permission perm, Object context) {}
            @Override public void checkConnect(String host, int port) {
                if (!host.equals("127.0.0.1") && !host.equals("localhost")) throw new SecurityException("no network: " + host);
            }
            @Override public void checkConnect(String host, int port, Object context) { checkConnect(host, port); }
        });
    }

    @After
    public void allowAgain() {
        System.setSecurityManager(null);
    }
}
