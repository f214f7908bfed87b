package au.net.solraro.aeryx.ble;

/** Runs when a timer of the manager runs out: a write's wait for its callback, the first scan window, a scan burst. */
public final class TimeoutTask implements Runnable {
    public final int kind;
    public final AeryxBleManager manager;

    public TimeoutTask(AeryxBleManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Kind 0 handles a write timeout and 1 runs a backoff scan; any other value stops an idle
        // scan.
        switch (this.kind) {
            case 0:
                // Fetches the manager's write-timeout runnable when the timer fires, not when the
                // task is made.
                manager.getWriteTimeoutRunnable().run();
                break;
            case 1:
                manager.enterBackoffScanning();
                break;
            // Kind 2 and any unknown kind land here.
            default:
                BackoffScanRunnable.Companion.stopScanIfIdle(manager);
                break;
        }
    }
}
