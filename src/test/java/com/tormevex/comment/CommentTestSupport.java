/*
 * Gives the comment tests two shared steps: login signs a fresh user in through
 * UserSessionManager, and post sends a comment through CommentDataMan and blocks until the server
 * answers. Call login first, since post posts as whoever is signed in.
 */
package com.tormevex.comment;

import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.ebook.CatalogueTestSupport;
import com.tormevex.user.User;
import com.tormevex.user.UserLoginHelper;
import com.tormevex.user.UserSessionManager;

import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Shared steps of the comment tests: sign in as a new server user, post a comment.
 */
public class CommentTestSupport {

    /** Signs in with a new token, so each call gives a user of its own. */
    public static User login() {
        // A random UUID in the token makes each call sign in a different user, so comments from
        // separate calls never share an author.
        UserSessionManager.getInstance().login(UserLoginHelper.loginBack("test-" + UUID.randomUUID()), UserConfig.product);
        return UserSessionManager.getInstance().getUser();
    }

    /** Posts a comment as the signed-in user and waits until the server has it. */
    public static Comment post(String targetId, String source, String title, String content) throws Exception {
        final Comment[] out = new Comment[1];
        CommentDataMan.getCommentDataMan().addComment(targetId, source, title, content, null, null, new HttpModuleHandleListener() {
            public void onFail(Object req, String errMsg) {
                // A failed post throws from the callback instead of leaving out[0] null, which
                // would only show up as a wait that never ends.
                throw new AssertionError(errMsg);
            }

            public void onComplete(Object req, Object result) {
                out[0] = (Comment) result;
            }
        });
        // Polls until onComplete has stored the comment; what happens if it never arrives is up to
        // await.
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return out[0] != null;
            }
        });
        return out[0];
    }
}
