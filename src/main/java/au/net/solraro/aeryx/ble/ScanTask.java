package au.net.solraro.aeryx.ble;

public final class ScanTask implements Runnable {
    public final int kind;
    public final AeryxBleManager manager;

    public ScanTask(AeryxBleManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Kind 0 handles a write timeout and 1 runs a backoff scan; any other value stops an idle
        // scan.
        switch (this.kind) {
            case 0:
                manager.getWriteTimeoutRunnable().run();
                break;
            case 1:
                manager.enterBackoffScanning();
                break;
            default:
                BackoffScanRunnable.Companion.stopScanIfIdle(manager);
                break;
        }
    }
}
