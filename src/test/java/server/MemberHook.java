package server;

/** Test-side hook on the replacement server: gives a user earlier coupon exchanges, as a long-standing member has. */
public final class MemberHook {
    private MemberHook() {}

    public static void couponExchanges(StubServer s, String mobile, int count) {
        synchronized (s.state) {
            for (int i = 1; i <= count; i++) {
                s.state.userByMobile(mobile).exchanges.add(State.row("uuid", "ex-old-" + i, "type", 0, "name", "旧券" + i,
                        "price", 10, "cTime", "2026-01-01 10:00:00", "detail", "兑换优惠券：旧券" + i));
            }
        }
    }
}
