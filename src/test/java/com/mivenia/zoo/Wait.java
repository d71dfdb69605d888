package com.mivenia.zoo;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Runs the main looper until a condition holds: HTTP answers arrive from other threads. */
public class Wait {
    /**
     * Polls for up to 10 s, failing the test after that. Each round runs the main looper before
     * the check, because answers from other threads only take effect once their posted work has
     * run.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in 10 s");
    }

    /**
     * Closes a screen once nothing of it is still running. On the home screen the task tab's
     * reward pop-up countdown, which outlives its screen, is stopped first.
     */
    public static void close(org.robolectric.android.controller.ActivityController<? extends android.app.Activity> home) {
        if (home == null) return;
        if (!(home.get() instanceof HomeActivity)) {
            forRequests();
            home.pause().stop().destroy();
            return;
        }
        // Runs the main-looper work due in the next two seconds before the task tab's timers are
        // stopped.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        for (androidx.fragment.app.Fragment f : ((HomeActivity) home.get()).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.mivenia.zoo.my.TaskFragment) ((com.mivenia.zoo.my.TaskFragment) f).destroyTimer();
        }
        forRequests();
        home.pause().stop().destroy();
    }

    /**
     * Waits until every request in flight has answered without running the answers: they stay
     * queued on the main thread, to run together at the next idle.
     */
    public static void answersQueued() throws InterruptedException {
        // Counts only the dispatcher's calls and never idles the looper, so the answers' callbacks
        // are still pending when this returns.
        okhttp3.Dispatcher calls = lib.net.http.client.HttpUtils.getInstance().getClient().dispatcher();
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0) Thread.sleep(20);
    }

    /** Lets every request in flight answer, so no answer reaches a later test. */
    public static void forRequests() {
        okhttp3.Dispatcher calls = lib.net.http.client.HttpUtils.getInstance().getClient().dispatcher();
        // Needs five rounds in a row with no call running. An answer run at idle may start another
        // request, such as a poll, and any round that sees one resets the count to 0.
        for (int quiet = 0; quiet < 5; ) {
            until(() -> calls.runningCallsCount() == 0);
            ShadowLooper.idleMainLooper();
            quiet = calls.runningCallsCount() == 0 ? quiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
