/*
 * When run, cancels the wrapped Future if it has not finished, logs a warning under the
 * BillingClient tag, and then runs the optional onTimeout callback.
 */
package billing;

import java.util.concurrent.Future;

public final class TimeoutTask implements Runnable {
    public TimeoutTask(Future future, Runnable onTimeout) {
        this.future = future;
        this.onTimeout = onTimeout;
    }

    @Override
    public final void run() {
        Future future = this.future;
        Runnable runnable = this.onTimeout;
        // A future that is already done or cancelled is left alone and onTimeout does not fire;
        // cancel(true) also interrupts a task that is running.
        if (!future.isDone() && !future.isCancelled()) {
            future.cancel(true);
            android.util.Log.w("BillingClient", "Async task is taking too long, cancel it!");
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    public final Future future;

    public final Runnable onTimeout;
}
