/*
 * Subclasses call startRetry() after a failed load. Each call posts retryTask to the main looper,
 * which runs onExecute() after RETRY_DELAY, and posting stops once retryTime reaches
 * MAX_RETRY_TIME. With 3 and 10000 ms, the first three calls each schedule a run ten seconds out,
 * and the fourth returns at once. Only cancelRetry() clears the count, so a success path must call
 * it before later failures can be retried again.
 */
package com.fenvabex.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * An ad whose failed loads are retried: startRetry() runs onExecute() after a fixed delay on the
 * main thread, at most MAX_RETRY_TIME times until cancelRetry() resets the count.
 */
public abstract class AbstractRetryableAd {
    public static final long RETRY_DELAY = 10000L;
    public static final int MAX_RETRY_TIME = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            onExecute();
        }
    };
    private int retryTime;
    private boolean isRetryRunning;

    public abstract void doCacheCheck();

    protected abstract void onExecute();

    protected void startRetry() {
        isRetryRunning = true;
        if (isReachMaxRetryTime()) {
            return;
        }
        retryTime++;
        handler.postDelayed(retryTask, RETRY_DELAY);
    }

    protected void cancelRetry() {
        handler.removeCallbacks(retryTask);
        isRetryRunning = false;
        retryTime = 0;
    }

    protected boolean isRetryTaskRunning() {
        return isRetryRunning;
    }

    protected boolean isReachMaxRetryTime() {
        return retryTime >= MAX_RETRY_TIME;
    }
}
