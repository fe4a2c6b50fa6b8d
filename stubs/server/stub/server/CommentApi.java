// Stand-in for the comment and user part of the book server: comments per target, replies, likes, notes per user, latest messages, WeChat sign-in.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Kept in memory for the life of the server. Lists are newest first; answers are {"datas": ...},
 * and a request naming an unknown user or comment answers 404.
 */
public class CommentApi {
    /** Notes per page of QueryMyBookNoteHandler. */
    private static final int NOTE_PAGE_SIZE = 20;
    /** At most this many messages from QueryLastestBookMsgHandler. */
    private static final int LATEST_SIZE = 20;

    private final Map<String, JsonObject> usersByToken = new HashMap<String, JsonObject>();
    private final Map<String, JsonObject> usersById = new HashMap<String, JsonObject>();
    // In posting order, oldest first.
    private final List<JsonObject> comments = new ArrayList<JsonObject>();
    private final Map<Long, Integer> ups = new HashMap<Long, Integer>();
    private long lastId = 0;

    public static void register(BookServer server) {
        final CommentApi c = new CommentApi();
        server.api("UserLoginByTokenHandler", new BookServer.ApiHandler() {
            public Object handle(BookServer.Request req) {
                return c.login(req.get("token"));
            }
        });
        server.api("AddCommentHandler", new BookServer.ApiHandler() {
            public Object handle(BookServer.Request req) {
                return c.add(req);
            }
        });
        server.api("QueryTargetCommentHandler", new BookServer.ApiHandler() {
            public Object handle(BookServer.Request req) {
                return c.ofTarget(req.get("source"), req.get("targetId"));
            }
        });
        server.api("QueryCommentDetailHandler", new BookServer.ApiHandler() {
            public Object handle(BookServer.Request req) {
                JsonObject o = c.find(req.get("id"));
                return o == null ? null : datas(o);
            }
        });
        server.api("QueryMyBookNoteHandler", new BookServer.ApiHandler() {
            public Object handle(BookServer.Request req) {
                return c.notes(req.get("uid"), req.getInt("from", 0));
            }
        });
        server.api("QueryLastestBookMsgHandler", new BookServer.ApiHandler() {
            public Object handle(BookServer.Request req) {
                return c.latest(Long.parseLong(req.get("since")));
            }
        });
        server.api("DeleteCommentHandler", new BookServer.ApiHandler() {
            public Object handle(BookServer.Request req) {
                return c.delete(req.get("id"), req.get("uid"));
            }
        });
        server.api("QueryCommentUpsHandler", new BookServer.ApiHandler() {
            public Object handle(BookServer.Request req) {
                return c.ups(req.get("ids"));
            }
        });
        server.api("AddCommentUpHandler", new BookServer.ApiHandler() {
            public Object handle(BookServer.Request req) {
                return c.up(req.get("id"), 1);
            }
        });
        server.api("CancelCommentUpHandler", new BookServer.ApiHandler() {
            public Object handle(BookServer.Request req) {
                return c.up(req.get("id"), -1);
            }
        });
    }

    private static JsonObject datas(Object o) {
        JsonObject d = new JsonObject();
        if (o instanceof Number) d.addProperty("datas", (Number) o);
        else d.add("datas", (com.google.gson.JsonElement) o);
        return d;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    /** The user of a sign-in token, made on its first use. */
    synchronized JsonObject login(String token) {
        if (token == null || token.isEmpty()) return null;
        JsonObject u = usersByToken.get(token);
        if (u == null) {
            int n = usersById.size() + 1;
            u = new JsonObject();
            u.addProperty("id", "u" + n);
            u.addProperty("name", "微信用户" + n);
            u.addProperty("imgUrl", "");
            usersByToken.put(token, u);
            usersById.put("u" + n, u);
        }
        return datas(u);
    }

    /** A comment of user uid on a target; a reply names the comment it answers in replyId. */
    synchronized JsonObject add(BookServer.Request req) {
        JsonObject u = usersById.get(req.get("uid"));
        String targetId = req.get("targetId");
        String source = req.get("source");
        String content = req.get("content");
        String replyId = req.get("replyId");
        if (u == null || targetId == null || source == null || content == null || content.trim().isEmpty()) return null;
        if (replyId != null && !replyId.isEmpty() && find(replyId) == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("id", ++lastId);
        o.addProperty("content", content);
        o.addProperty("createTime", System.currentTimeMillis());
        o.add("fromId", u.get("id"));
        o.add("fromLabel", u.get("name"));
        o.add("fromImgUrl", u.get("imgUrl"));
        o.addProperty("imgUrl", req.get("imgUrl") == null ? "" : req.get("imgUrl"));
        o.addProperty("source", source);
        o.addProperty("targetId", targetId);
        o.addProperty("targetTitle", req.get("targetTitle") == null ? "" : req.get("targetTitle"));
        if (replyId != null && !replyId.isEmpty()) o.addProperty("replyId", Long.parseLong(replyId));
        comments.add(o);
        return datas(o);
    }

    synchronized JsonObject find(String id) {
        for (JsonObject o : comments) {
            if (str(o, "id").equals(id)) return o;
        }
        return null;
    }

    synchronized JsonObject ofTarget(String source, String targetId) {
        JsonArray a = new JsonArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject o = comments.get(i);
            if (str(o, "source").equals(source) && str(o, "targetId").equals(targetId)) a.add(o);
        }
        return datas(a);
    }

    /** A page of the notes of user uid, from the offset; empty past the end or for no user. */
    synchronized JsonObject notes(String uid, int from) {
        JsonArray a = new JsonArray();
        int n = 0;
        for (int i = comments.size() - 1; i >= 0 && a.size() < NOTE_PAGE_SIZE; i--) {
            JsonObject o = comments.get(i);
            if (str(o, "fromId").equals(uid) && n++ >= from) a.add(o);
        }
        return datas(a);
    }

    /** The newest comments with an id above since. */
    synchronized JsonObject latest(long since) {
        JsonArray a = new JsonArray();
        for (int i = comments.size() - 1; i >= 0 && a.size() < LATEST_SIZE; i--) {
            JsonObject o = comments.get(i);
            if (o.get("id").getAsLong() > since) a.add(o);
        }
        return datas(a);
    }

    /** Only the writer may delete a comment. */
    synchronized JsonObject delete(String id, String uid) {
        JsonObject o = find(id);
        if (o == null || !str(o, "fromId").equals(uid)) return null;
        comments.remove(o);
        return datas(o);
    }

    /** The like count of each id of the comma-separated list, 0 for none. */
    synchronized JsonObject ups(String ids) {
        JsonObject m = new JsonObject();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (id.isEmpty()) continue;
                Integer n = ups.get(Long.parseLong(id));
                m.addProperty(id, n == null ? 0 : n);
            }
        }
        return datas(m);
    }

    /** Counts a like (+1) or takes it back (-1); a count never goes below 0. */
    synchronized JsonObject up(String id, int delta) {
        JsonObject o = find(id);
        if (o == null) return null;
        Long key = o.get("id").getAsLong();
        Integer n = ups.get(key);
        int count = Math.max(0, (n == null ? 0 : n) + delta);
        ups.put(key, count);
        return datas(count);
    }
}
