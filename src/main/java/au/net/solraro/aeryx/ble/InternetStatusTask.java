/*
 * Deferred call that forwards one boolean to AeryxBleManager.updateInternetStatus when run; only
 * kind 0 is handled, so any other kind makes run do nothing.
 */
package au.net.solraro.aeryx.ble;

/** Passes whether the phone has internet on to the manager. */
public final class InternetStatusTask implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean available;

    public InternetStatusTask(int kind, Object target, boolean available) {
        this.kind = kind;
        this.target = target;
        this.available = available;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((AeryxBleManager) target).updateInternetStatus(available);
                break;
        }
    }
}
