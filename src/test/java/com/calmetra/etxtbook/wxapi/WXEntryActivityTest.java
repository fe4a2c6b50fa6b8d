/*
 * Runs WeChat sign-in from openLogin through WXEntryActivity to the stored session, with the book
 * server started before each test. One test follows the full path and waits until a session user
 * appears. The other feeds WXEntryActivity a cancelled answer and an OK answer with an empty
 * token, and checks that it closes at once and stores no user.
 */
package com.calmetra.etxtbook.wxapi;

import com.tormevex.ebook.CatalogueTestSupport;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tormevex.comment.CommentTestSupport;
import com.tormevex.user.UserLoginHelper;
import com.tormevex.user.UserSessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stub.server.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() {
        BookServer.startForTests();
    }

    @Test
    public void openLoginEndsWithSessionUser() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        UserLoginHelper.openLogin(host);

        // The WeChat stand-in answers by starting the app's WXEntryActivity.
        Intent answer = shadowOf(host).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building it from the answer intent is what runs its handling, and it finishes straight
        // away, before the token trade completes.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());

        // The token trade runs off the UI thread, so the session is polled rather than read once.
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return UserSessionManager.getInstance().getUser() != null;
            }
        });
    }

    @Test
    public void cancelledAnswerOrRefusedTokenClosesWithNoUser() throws Exception {
        // cancelled by the user (-2), and OK with a token the server refuses
        int[] codes = {-2, BaseResp.ErrCode.ERR_OK};
        // The cancelled answer carries a token too, so only its error code can keep it from being
        // traded.
        String[] tokens = {"t-cancel", ""};
        for (int i = 0; i < codes.length; i++) {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = codes[i];
            resp.token = tokens[i];
            Bundle extras = new Bundle();
            // toBundle writes the response into the extras the activity reads, as WeChat would
            // deliver it.
            resp.toBundle(extras);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(extras);
            WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
            assertTrue(entry.isFinishing());
        }
        // An absent user cannot be awaited, so a fixed pause gives any background login time to
        // store one before the check.
        Thread.sleep(500);
        assertNull(UserSessionManager.getInstance().getUser());
    }
}
