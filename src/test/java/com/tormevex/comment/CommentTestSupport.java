package com.tormevex.comment;

import android.os.Looper;

import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.user.User;
import com.tormevex.user.UserLoginHelper;
import com.tormevex.user.UserSessionManager;

import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the comment tests: sign in as a new server user, wait for background results.
 */
public class CommentTestSupport {

    /** Signs in with a new token, so each call gives a user of its own. */
    public static User login() {
        UserSessionManager.getInstance().login(UserLoginHelper.loginBack("test-" + UUID.randomUUID()), UserConfig.product);
        return UserSessionManager.getInstance().getUser();
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Posts a comment as the signed-in user and waits until the server has it. */
    public static Comment post(String targetId, String source, String title, String content) throws Exception {
        final Comment[] out = new Comment[1];
        CommentDataMan.getCommentDataMan().addComment(targetId, source, title, content, null, null, new HttpModuleHandleListener() {
            public void onFail(Object req, String errMsg) {
                throw new AssertionError(errMsg);
            }

            public void onComplete(Object req, Object result) {
                out[0] = (Comment) result;
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return out[0] != null;
            }
        });
        return out[0];
    }
}
