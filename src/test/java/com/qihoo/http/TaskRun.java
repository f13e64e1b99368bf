package com.qihoo.http;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Test helpers: wait for a task's listener; count the server stand-in's log lines naming a marker. */
public final class TaskRun {
    private TaskRun() {
    }

    /** Sets a listener on the task, starts it by the app's call, and returns what the listener got. */
    public static Object await(HttpTask task, Runnable start) {
        final Object[] got = new Object[1];
        final boolean[] done = new boolean[1];
        task.setListener(new TaskResultListener() {
            @Override
            public void onResult(HttpTask t, Object result) {
                got[0] = result;
                done[0] = true;
            }
        });
        start.run();
        waitFor(done);
        return got[0];
    }

    public static void waitFor(boolean[] done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("the listener heard back", done[0]);
    }

    /**
     * Lines of target/stub-server.log (one per request served, plus the records of reports) that
     * contain the marker, once there are at least the expected many or after 3 s.
     */
    public static long serverLines(String marker, int expected) {
        long end = System.currentTimeMillis() + 3000;
        while (true) {
            long n;
            try {
                n = Files.readAllLines(Paths.get("target", "stub-server.log"), StandardCharsets.UTF_8)
                        .stream().filter(l -> l.contains(marker)).count();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            if (n >= expected || System.currentTimeMillis() > end) {
                return n;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
