/*
 * Checks that CommentDataMan.listLastestBookMsg hands out each latest message once, even when two
 * requests overlap. It also checks that a later request returns only what was posted since.
 * answers collects every successful result in arrival order, and a failed request adds nothing to
 * it.
 */
package com.tormevex.comment;

import com.tormevex.ebook.CatalogueTestSupport;
import com.tormevex.base.http.HttpModuleHandleListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import stub.server.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentDataManTest {
    private final List<List<Comment>> answers = new ArrayList<List<Comment>>();

    private void askLatest() {
        CommentDataMan.getCommentDataMan().listLastestBookMsg(new HttpModuleHandleListener() {
            public void onFail(Object req, String errMsg) {
            }

            public void onComplete(Object req, Object result) {
                answers.add((List<Comment>) result);
            }
        });
    }

    /**
     * The wait is for exactly n answers, so a failed request leaves the count short and the
     * awaited condition never becomes true.
     */
    private void awaitAnswers(final int n) throws Exception {
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return answers.size() == n;
            }
        });
    }

    @Test
    public void overlappingLatestRequestsBringEachMessageOnce() throws Exception {
        BookServer.startForTests();
        CommentTestSupport.login();
        CommentTestSupport.post("10201", "bookchapter", "第一章", "甲");
        // The fragment asks twice at once when its cache is empty.
        askLatest();
        askLatest();
        awaitAnswers(2);
        Set<Long> ids = new HashSet<Long>();
        for (List<Comment> answer : answers) {
            for (Comment c : answer) {
                // add returns false for an id already seen, so a message that comes back in both
                // answers, or twice in one, fails here.
                assertTrue(ids.add(c.getId()));
            }
        }
        // The posted message must come back in at least one of the two answers.
        assertTrue(ids.size() > 0);

        Comment later = CommentTestSupport.post("10201", "bookchapter", "第一章", "乙");
        askLatest();
        awaitAnswers(3);
        // Only the new message comes back, because the earlier one was already handed out.
        assertEquals(1, answers.get(2).size());
        assertEquals(later.getId(), answers.get(2).get(0).getId());
    }
}
