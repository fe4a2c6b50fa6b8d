/*
 * Drives doodling in the book reader from start to end. The test turns doodling on from the
 * reader, chooses colour, shape and width in the floating menu's dialogs, and draws one stroke by
 * touch. It then opens the note and share popups, has both uploads refused by a local HTTP server,
 * and closes doodling. pick, draw and popup are the menu, touch and popup steps the test is built
 * from; popup polls the main looper because popups appear only after queued work runs.
 */
package com.tormevex.base.view.tuya;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tormevex.comment.CommentTestSupport;
import com.tormevex.ebook.CatalogueTestSupport;
import com.tormevex.ebook.NewBookBrowserActivity;
import com.tormevex.ebook.NewBookBrowserActivityTest;
import com.tormevex.ebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import stub.server.BookServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TuYaTest {

    /**
     * child counts from 1 while getChildAt counts from 0, so pick(menu, 1, ..) taps the first
     * child; item is the row chosen in the dialog that tap opens.
     */
    private static void pick(SuspendButtonLayout menu, int child, int item) {
        menu.getChildAt(child - 1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    /**
     * One gesture sent to the layout as real touches: down at the start, a single move to the end
     * 50 ms later, and up at the end 100 ms after down.
     */
    private static void draw(View layout, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The popup shown last, once one with that view is showing. */
    private static View popup(final int id) throws Exception {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Callable<Boolean> shown = new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow p = app.getLatestPopupWindow();
                return p != null && p.isShowing() && p.getContentView().findViewById(id) != null;
            }
        };
        // The wait lasts ten seconds at most, idling the main looper every 10 ms so the queued
        // work that shows the popup gets to run.
        long end = System.currentTimeMillis() + 10000;
        while (!shown.call()) {
            assertTrue("no popup", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return app.getLatestPopupWindow().getContentView();
    }

    @Test
    public void doodleMenuDrawsSavesSharesAndCancels() throws Exception {
        BookServer.startForTests();
        CommentTestSupport.login();
        NewBookBrowserActivity a = NewBookBrowserActivityTest.reader(0);
        TuYaLayout layout = (TuYaLayout) a.findViewById(R.id.myRelativeLayout);
        TuYaView doodle = (TuYaView) a.findViewById(R.id.doodle);
        SuspendButtonLayout menu = (SuspendButtonLayout) a.findViewById(R.id.suspendButtonLayout);

        a.findViewById(R.id.tuya).performClick();
        // The toast is posted, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手指滑动屏幕开始涂鸦吧", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, doodle.getVisibility());
        assertEquals(View.GONE, menu.getChildAt(0).getVisibility());
        menu.getChildAt(6).performClick();
        assertEquals(View.VISIBLE, menu.getChildAt(0).getVisibility());

        pick(menu, 1, 3);
        // Passing SHAPE_RECT as the row works only while the shape dialog lists shapes in the
        // order of their constants.
        pick(menu, 2, TuYaView.SHAPE_RECT);
        pick(menu, 3, 2);
        draw(layout, 10, 20, 110, 220);
        assertEquals(1, doodle.strokes.size());
        TuYaView.Stroke stroke = doodle.strokes.get(0);
        assertEquals(Color.BLUE, stroke.paint.getColor());
        assertEquals(TuYaView.SHAPE_RECT, stroke.shape);
        // The width is 8 dp, scaled by the screen density; for example, 16 pixels at density 2.
        assertEquals(8 * a.getResources().getDisplayMetrics().density, stroke.paint.getStrokeWidth(), 0.01);
        // endY comes from the single move, 220, not from the start point 20.
        assertEquals(220, stroke.endY, 0);
        // The pages got none of it: this drag would flip back from the first page and toast.
        assertEquals("手指滑动屏幕开始涂鸦吧", ShadowToast.getTextOfLatestToast());

        menu.getChildAt(3).performClick();
        View note = popup(R.id.commentEdit);
        assertEquals("请为涂鸦添加笔记", ((EditText) note.findViewById(R.id.commentEdit)).getHint().toString());
        assertEquals(View.VISIBLE, note.findViewById(R.id.commentImage).getVisibility());

        menu.getChildAt(4).performClick();
        popup(com.tormevex.user.R.id.weixin);

        // An upload that the server refuses ends the wait with a message, for the note and the share.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                BookServer.readAll(ex.getRequestBody());
                BookServer.send(ex, 200, "application/json", "{\"code\":\"500\"}".getBytes("utf-8"));
            }
        });
        refusing.start();
        // The test relies on the app's HTTP going through the proxy on http.proxyPort, so pointing
        // that port at the refusing server catches both uploads; the finally restores the old port
        // and stops the server even if a wait fails.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
        try {
            for (int child : new int[]{3, 4}) {
                // The toast is reset so the failure toast from the first round cannot satisfy the
                // second round's wait.
                ShadowToast.reset();
                menu.getChildAt(child).performClick();
                CatalogueTestSupport.await(new Callable<Boolean>() {
                    public Boolean call() {
                        return "上传图片失败".equals(ShadowToast.getTextOfLatestToast());
                    }
                });
                // The waiting dialog must already be closed once the failure toast is showing.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            System.setProperty("http.proxyPort", port);
            refusing.stop(0);
        }

        // Child 5 leaves doodling: the doodle and the menu hide, the strokes are dropped, and the
        // same drag afterwards adds none.
        menu.getChildAt(5).performClick();
        assertEquals(View.GONE, doodle.getVisibility());
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(0, doodle.strokes.size());
        draw(layout, 10, 20, 110, 220);
        assertEquals(0, doodle.strokes.size());
    }
}
