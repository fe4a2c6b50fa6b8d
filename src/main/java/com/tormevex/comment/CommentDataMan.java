/*
 * Builds requests to one HTTP API and passes each one, with a converter, to the inherited handle
 * method; the converter turns the response body into the result the listener gets. The converters
 * for lists and single comments unwrap the datas field with the shared Gson. Two pieces of state
 * live in prefs: the id of the newest book message seen, and the set of liked comment ids. Code
 * that changes them synchronizes on the single instance, so each read, change and save of a pref
 * runs without interleaving.
 */
package com.tormevex.comment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.tormevex.base.ETMan;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.user.User;
import com.tormevex.user.UserSessionManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Comments of a target (a book or a chapter), the user's notes, the latest book messages and
 * likes. The server answers {"datas": ...}. Comments are sent as the logged-in user's; the liked
 * state is kept on the device, the like counts on the server.
 */
public class CommentDataMan extends SuperDataMan {
    /**
     * Created lazily in getCommentDataMan; the constructor is private, so that method is the only
     * way to get an instance.
     */
    private static CommentDataMan commentDataMan;
    private static final String API = "http://books.example/api/api.s?h=";

    private CommentDataMan() {
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances.
     */
    public static synchronized CommentDataMan getCommentDataMan() {
        if (commentDataMan == null) {
            commentDataMan = new CommentDataMan();
        }
        return commentDataMan;
    }

    /**
     * Returns the empty string when no user is logged in, and requests then carry an empty uid.
     */
    private static String uid() {
        User user = UserSessionManager.getInstance().getUser();
        return user == null ? "" : user.getId();
    }

    private static List<Comment> toComments(String json) {
        JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
        // The TypeToken keeps the generic type, so Gson builds Comment objects rather than untyped
        // maps.
        return ETMan.getMananger().getGson().fromJson(obj.get("datas"), new TypeToken<List<Comment>>() {
        }.getType());
    }

    private static final IHttpJsonConvert COMMENTS = new IHttpJsonConvert() {
        @Override
        public Object convert(String json) {
            return toComments(json);
        }
    };

    private static final IHttpJsonConvert COMMENT = new IHttpJsonConvert() {
        @Override
        public Object convert(String json) {
            JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
            return ETMan.getMananger().getGson().fromJson(obj.get("datas"), Comment.class);
        }
    };

    /**
     * Passes the raw body through, for calls whose answer is not parsed.
     */
    private static final IHttpJsonConvert PLAIN = new IHttpJsonConvert() {
        @Override
        public Object convert(String json) {
            return json;
        }
    };

    /**
     * Used by the like requests, where both success and failure are dropped, so the liked set in
     * prefs stays as saved whatever the server answers.
     */
    private static final HttpModuleHandleListener IGNORE = new HttpModuleHandleListener() {
        @Override
        public void onFail(Object req, String errMsg) {
        }

        @Override
        public void onComplete(Object req, Object result) {
        }
    };

    /**
     * Messages newer than the newest one received before, newest first. The newest id is kept in
     * the prefs, and rows not newer than it are dropped, so two overlapping requests do not bring
     * the same message twice.
     */
    public void listLastestBookMsg(HttpModuleHandleListener before) {
        // The since value tells the server where to start, and the converter reads the same pref
        // again.
        String url = API + "QueryLastestBookMsgHandler&since=" + getPref("config_book_msg_lastest_id", "0");
        handle(url, new HashMap(), before, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                List<Comment> list = toComments(json);
                // The pref is read again under the lock, because another response may have
                // advanced it since this URL was built.
                synchronized (CommentDataMan.this) {
                    long last = Long.parseLong(getPref("config_book_msg_lastest_id", "0"));
                    long max = last;
                    List<Comment> news = new ArrayList<Comment>();
                    for (Comment c : list) {
                        // For example, with last at 10 and incoming ids 12, 9 and 11, the result
                        // is 12 and 11, and 12 is saved.
                        if (c.getId() > last) {
                            news.add(c);
                            max = Math.max(max, c.getId());
                        }
                    }
                    // Saved even when nothing was new, in which case max equals last and the
                    // stored value stays the same.
                    savePref("config_book_msg_lastest_id", String.valueOf(max));
                    return news;
                }
            }
        });
    }

    /**
     * A page of the logged-in user's notes, newest first, starting at from. Without a user the
     * page is empty.
     */
    public void listMyBookNote(int from, HttpModuleHandleListener<List<Comment>> before) {
        // from goes straight into the query as the page's starting offset.
        String url = API + "QueryMyBookNoteHandler&from=" + from + "&uid=" + uid();
        handle(url, new HashMap(), before, COMMENTS);
    }

    /**
     * All comments of a target, newest first.
     */
    public void listComment(String targetId, String source, HttpModuleHandleListener before) {
        // These parameters are sent as name-value pairs rather than in the URL, unlike the
        // query-string calls above.
        List<NameValuePair> rawArgs = new ArrayList<NameValuePair>();
        rawArgs.add(new BasicNameValuePair("targetId", targetId));
        rawArgs.add(new BasicNameValuePair("source", source));
        handle(API + "QueryTargetCommentHandler", rawArgs, before, COMMENTS);
    }

    public void getComment(Long id, HttpModuleHandleListener before) {
        handle(API + "QueryCommentDetailHandler&id=" + id, new HashMap(), before, COMMENT);
    }

    /**
     * Posts a comment of the logged-in user on a target. imgUrl and replyId may be null; replyId
     * is the id of the comment answered. The result is the stored comment.
     */
    public void addComment(String targetId, String source, String targetTitle, String content, String imgUrl,
                           String replyId, HttpModuleHandleListener before) {
        List<NameValuePair> rawArgs = new ArrayList<NameValuePair>();
        rawArgs.add(new BasicNameValuePair("uid", uid()));
        rawArgs.add(new BasicNameValuePair("targetId", targetId));
        rawArgs.add(new BasicNameValuePair("source", source));
        // Nulls become empty strings, so every parameter is always sent.
        rawArgs.add(new BasicNameValuePair("targetTitle", targetTitle == null ? "" : targetTitle));
        rawArgs.add(new BasicNameValuePair("content", content));
        rawArgs.add(new BasicNameValuePair("imgUrl", imgUrl == null ? "" : imgUrl));
        rawArgs.add(new BasicNameValuePair("replyId", replyId == null ? "" : replyId));
        handle(API + "AddCommentHandler", rawArgs, before, COMMENT);
    }

    public void deleteComment(String id, HttpModuleHandleListener before) {
        List<NameValuePair> rawArgs = new ArrayList<NameValuePair>();
        rawArgs.add(new BasicNameValuePair("id", id));
        rawArgs.add(new BasicNameValuePair("uid", uid()));
        handle(API + "DeleteCommentHandler", rawArgs, before, PLAIN);
    }

    /**
     * Like counts of the comments, as a Map from String.valueOf(id) to the count.
     */
    public void pullCommentUps(List<Comment> comments, HttpModuleHandleListener before) {
        StringBuilder ids = new StringBuilder();
        for (Comment c : comments) {
            // For example, ids 3, 7 and 9 give "3,7,9", and an empty list sends an empty string.
            if (ids.length() > 0) ids.append(',');
            ids.append(c.getId());
        }
        List<NameValuePair> rawArgs = new ArrayList<NameValuePair>();
        rawArgs.add(new BasicNameValuePair("ids", ids.toString()));
        handle(API + "QueryCommentUpsHandler", rawArgs, before, new IHttpJsonConvert() {
            @Override
            public Object convert(String json) {
                JsonObject obj = new JsonParser().parse(json).getAsJsonObject();
                // The map keys are strings because JSON object keys are strings.
                Map<String, Integer> ups = ETMan.getMananger().getGson().fromJson(obj.get("datas"), new TypeToken<Map<String, Integer>>() {
                }.getType());
                return ups;
            }
        });
    }

    private Set<String> getUps() {
        // The set is stored as a JSON array string, and a missing pref defaults to "[]", which is
        // an empty set; each call builds a fresh set, so changes to it count only once saved.
        return ETMan.getMananger().getGson().fromJson(getPref("config_comment_ups", "[]"), new TypeToken<HashSet<String>>() {
        }.getType());
    }

    /**
     * Whether this device liked the comment.
     */
    public boolean isUps(String id) {
        return getUps().contains(id);
    }

    /**
     * Synchronized so that two taps cannot each read the old set and overwrite each other's
     * change.
     */
    public synchronized void addUpComment(String id) {
        Set<String> ups = getUps();
        ups.add(id);
        savePref("config_comment_ups", ETMan.getMananger().getGson().toJson(ups));
        // The local set is saved before the request, so isUps reports the new state at once.
        sendUp("AddCommentUpHandler", id);
    }

    public synchronized void cancelUpComment(String id) {
        Set<String> ups = getUps();
        ups.remove(id);
        savePref("config_comment_ups", ETMan.getMananger().getGson().toJson(ups));
        sendUp("CancelCommentUpHandler", id);
    }

    private void sendUp(String handler, String id) {
        List<NameValuePair> rawArgs = new ArrayList<NameValuePair>();
        rawArgs.add(new BasicNameValuePair("id", id));
        // Fire and forget: IGNORE drops the listener callbacks, and PLAIN leaves the body
        // unparsed.
        handle(API + handler, rawArgs, IGNORE, PLAIN);
    }
}
