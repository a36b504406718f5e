// Stand-in for the app's backend server, which can't be had here: the user's messages and their read state.
package server;

import server.StubServer.Fail;

import java.util.List;
import java.util.Map;

import static server.State.*;

final class MessageApi {
    static void register(StubServer s, State st) {
        s.route("/v1/message/getList", true, r -> row("list", r.user.messages, "hasNextPage", false));
        s.route("/v1/message/unReadCount", true, r -> {
            int n = 0;
            for (Map<String, Object> m : r.user.messages) if (lng(m.get("read")) == 0) n++;
            return n;
        });
        s.route("/v1/message/getOne", true, r -> {
            Map<String, Object> m = AccountApi.own(r.user.messages, r.s("uuid"), "消息不存在");
            m.put("read", 1);
            return m;
        });
        s.route("/v1/message/read", true, r -> {
            AccountApi.own(r.user.messages, r.s("uuid"), "消息不存在").put("read", 1);
            return null;
        });
        s.route("/v1/message/readAll", true, r -> {
            for (Map<String, Object> m : r.user.messages) m.put("read", 1);
            r.msg = "已全部标为已读";
            return null;
        });
        s.route("/v1/message/deleteList", true, r -> {
            if (!(r.json instanceof List) || ((List<?>) r.json).isEmpty()) throw new Fail("请选择要删除的消息");
            int before = r.user.messages.size();
            for (Object id : (List<?>) r.json) r.user.messages.remove(find(r.user.messages, "uuid", str(id)));
            r.msg = "已删除" + (before - r.user.messages.size()) + "条消息";
            return null;
        });
    }
}
