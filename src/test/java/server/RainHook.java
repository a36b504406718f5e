package server;

import java.util.ArrayList;
import java.util.Arrays;

/** Test-side hook on the replacement server: the earlier winners the red-packet rain's ticker lists. */
public final class RainHook {
    private RainHook() {}

    public static void winners(StubServer s, String... lines) {
        synchronized (s.state) {
            State.map(s.state.data.get("redPacketRain")).put("floatList", new ArrayList<>(Arrays.asList(lines)));
        }
    }
}
