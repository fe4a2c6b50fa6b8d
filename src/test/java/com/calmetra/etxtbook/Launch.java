/*
 * Command-line entry that starts the book server and runs ScreenDump through JUnitCore outside
 * Surefire. It prints any failures and exits with 0 on success or 1 on failure.
 */
package com.calmetra.etxtbook;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import stub.server.BookServer;

/**
 * Starts the app's launcher under Robolectric against the book server stand-in (see README).
 */
public class Launch {
    public static void main(String[] args) {
        // The server is started before the run so the launcher in ScreenDump can load from it.
        BookServer.startForTests();
        Result result = JUnitCore.runClasses(ScreenDump.class);
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures());
        }
        // Robolectric leaves a non-daemon thread behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
