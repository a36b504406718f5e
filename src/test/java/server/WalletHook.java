package server;

/** Test-side hook on the replacement server: empties a user's wallet, as one spent to nothing would be. */
public final class WalletHook {
    private WalletHook() {}

    public static void empty(StubServer s, String mobile) {
        synchronized (s.state) {
            State.User u = s.state.userByMobile(mobile);
            u.cash = u.card = u.increment = 0;
        }
    }
}
