/*
 * Drives the swipe-card book list, hosted in a bare activity, against the BookServer. The test
 * waits for four cards to load and checks the top card's title and digest. It then throws that
 * card left with a synthetic drag and checks that the next book has become item 0. Finally it uses
 * a zero-distance drag as a tap and checks that the detail intent carries book 104.
 */
package com.tormevex.ebook;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.tormevex.ebase.data.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.tormevex.ebook.CatalogueTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookSelectListFragmentTest {

    /**
     * Sends down, move and up at the same y, dx apart and 50 ms between steps. A dx of -1000
     * throws the card off to the left, while a dx of 0 presses and releases in place, which the
     * frame takes as a tap. After the events, one simulated second of main-looper time passes
     * before the caller checks the stack.
     */
    private static void drag(View card, float dx) {
        long t = SystemClock.uptimeMillis();
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
        // a thrown card leaves the stack when its exit animation ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** One card per mall book with a subtitle; a swipe drops the top card; a tap opens its detail. */
    @Test
    public void cardsSwipeAndTap() throws Exception {
        startServer();
        BookSelectListFragment f = hostFragment(new BookSelectListFragment());
        final SwipeFlingAdapterView frame = (SwipeFlingAdapterView) f.getView().findViewById(R.id.frame);
        // Loading is asynchronous, so the looper is run until the adapter holds four cards before
        // the top view is read.
        await(() -> frame.getAdapter().getCount() == 4);
        View top = frame.getSelectedView();
        assertEquals("The Time Machine", ((TextView) top.findViewById(R.id.text_title)).getText().toString());
        assertEquals("一台能去未来的机器", ((TextView) top.findViewById(R.id.text_digest)).getText().toString());

        drag(top, -1000);
        // The count falls from 4 to 3 and the former second card is now item 0, so the swipe
        // removed the top book from the adapter.
        assertEquals(3, frame.getAdapter().getCount());
        assertEquals("The Red Door", ((Book) frame.getAdapter().getItem(0)).getTitle());

        drag(frame.getSelectedView(), 0);
        // awaitStarted polls the looper rather than reading the started intent once.
        Intent detail = awaitStarted(f.getActivity());
        assertEquals(Long.valueOf(104), ((Book) detail.getSerializableExtra("book")).getId());
    }
}
