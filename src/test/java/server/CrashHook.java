package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test-side hook on the replacement server: the crash reports it received. */
public final class CrashHook {
    private CrashHook() {}

    public static List<Map<String, Object>> crashes(StubServer s) {
        synchronized (s.state) {
            return new ArrayList<>(s.state.crashes);
        }
    }
}
