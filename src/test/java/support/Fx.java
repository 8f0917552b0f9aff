package support;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once per test JVM and runs code on its thread.
 */
public final class Fx {
    private Fx() {
    }

    public static synchronized void start() throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        try {
            // Platform.startup throws IllegalStateException once the toolkit runs; then there is
            // nothing to wait for, so the latch is released by hand.
            Platform.startup(started::countDown);
        } catch (IllegalStateException alreadyStarted) {
            started.countDown();
        }
        started.await();
        // Closing the last window must not end the toolkit, since it cannot be started again in
        // the same JVM.
        Platform.setImplicitExit(false);
    }

    public static <T> T call(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        // Called from the FX thread itself, this would block that thread until the timeout.
        Platform.runLater(task);
        // A failure in the callable comes out as ExecutionException; after 30 seconds, as
        // TimeoutException.
        return task.get(30, TimeUnit.SECONDS);
    }

    public static void run(Runnable runnable) throws Exception {
        call(() -> {
            runnable.run();
            return null;
        });
    }

    /**
     * Polls the condition on the FX thread until it holds or the time is up; returns the last result.
     */
    public static boolean waitFor(long seconds, BooleanSupplier condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        while (System.nanoTime() < end) {
            if (call(condition::getAsBoolean)) {
                return true;
            }
            // Polls every 200 ms, and each poll can itself wait up to 30 seconds for the FX
            // thread.
            Thread.sleep(200);
        }
        // One last check after the deadline, so a condition that holds at the end still counts.
        return call(condition::getAsBoolean);
    }
}
