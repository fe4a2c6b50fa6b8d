/*
 * Gives the catalogue tests shared helpers around Robolectric. startServer starts the BookServer
 * and wraps the JVM's default ProxySelector once in a Recorder, so every URI the app opens is
 * logged into the static sent list, which apiCalls counts and clearCalls empties. await drives the
 * main looper in a polling loop, and awaitStarted builds on it, while follow, host and
 * hostFragment set up and follow screens. The list helpers assume an EListView whose adapter is a
 * HeaderViewListAdapter with the load-more footer as its last row.
 */
package com.tormevex.ebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.BookServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the catalogue tests: the server stand-in, waiting for results, following started
 * screens, and the api calls the app sent (seen through the JVM's proxy selector).
 */
public class CatalogueTestSupport {
    /**
     * Static and shared by all tests, and written from whichever thread opens a connection; the
     * copy-on-write list lets apiCalls iterate while the app keeps adding.
     */
    private static final List<String> sent = new CopyOnWriteArrayList<String>();

    public static void startServer() {
        BookServer.startForTests();
        // Locking on sent keeps two callers from both wrapping the selector, and the instanceof
        // check keeps repeated calls from nesting a Recorder inside a Recorder, which would log
        // each URI twice.
        synchronized (sent) {
            final ProxySelector real = ProxySelector.getDefault();
            if (!(real instanceof Recorder)) {
                ProxySelector.setDefault(new Recorder(real));
            }
        }
        // Cleared on every start, so counts begin from zero for the calling test.
        sent.clear();
    }

    /** Points the JVM's proxy at a closed port, as if the server were unreachable, until startServer. */
    public static void serverDown() throws IOException {
        // Binding port 0 takes a free port from the OS, and closing it at once leaves a port with
        // nothing listening, so connections through the proxy are refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
    }

    /**
     * Logs each URI and then delegates, so proxy choice and failure reports still go to the
     * wrapped selector and routing is unchanged.
     */
    private static class Recorder extends ProxySelector {
        private final ProxySelector real;

        Recorder(ProxySelector real) {
            this.real = real;
        }

        @Override
        public List<Proxy> select(URI uri) {
            sent.add(uri.toString());
            return real.select(uri);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            real.connectFailed(uri, sa, ioe);
        }
    }

    /** The api calls sent since the last clear (image loads are left out). */
    public static int apiCalls() throws InterruptedException {
        // Sleeps 300 ms first, so that requests started on background threads have time to pass
        // through the selector before counting.
        Thread.sleep(300);
        int n = 0;
        for (String url : sent) {
            // Only URIs containing /api.s are counted; for example, two api calls and three image
            // loads give 2.
            if (url.contains("/api.s")) n++;
        }
        return n;
    }

    public static void clearCalls() {
        sent.clear();
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    public static void await(Callable<Boolean> done) throws Exception {
        // The deadline is 10 s of wall-clock time. Each pass runs the due main-looper tasks,
        // checks the condition, then sleeps 10 ms so background threads can post results. The
        // assertion fails only after a false check past the deadline, so a condition that turns
        // true on the last pass still passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    public static FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    public static <T extends Fragment> T hostFragment(T fragment) {
        // commitNow attaches the fragment synchronously, so its view exists when the caller reads
        // it.
        host().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Builds the screen that the given activity started last. */
    public static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        // The class is loaded by the name in the intent's component and built with that intent, so
        // it sees the same extras; asSubclass throws if the name is not an Activity.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Waits for the screen the activity starts next (e.g. after a background fetch). */
    public static Intent awaitStarted(final Activity from) throws Exception {
        final Intent[] out = new Intent[1];
        // getNextStartedActivity consumes the intent, so the lambda keeps it in out on the check
        // that succeeds instead of asking twice.
        await(() -> (out[0] = shadowOf(from).getNextStartedActivity()) != null);
        return out[0];
    }

    /** Rows of an EListView's own adapter (without its header and footer). */
    public static int rows(ListView list) {
        // Unwrapping the HeaderViewListAdapter counts data rows only, leaving out the header and
        // footer the list adds.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The load-more footer of an EListView: its last row. */
    public static View footer(ListView list) {
        // The footer is the wrapper's last position, read through getView with no convertView.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** Taps the footer as a user asking for the next page. */
    public static void loadMore(ListView list) {
        footer(list).performClick();
    }

    public static boolean loadMoreShown(ListView list) {
        // The footer's first child is its load-more content; any state other than VISIBLE counts
        // as not shown.
        return ((ViewGroup) footer(list)).getChildAt(0).getVisibility() == View.VISIBLE;
    }
}
