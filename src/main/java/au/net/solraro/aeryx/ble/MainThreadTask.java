package au.net.solraro.aeryx.ble;

import android.os.Handler;

import idle.IdleRelay;
import idle.IdleSwitch;
import idle.IdleTimeout;
import session.SessionSwitch;

public final class MainThreadTask implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean enabled;

    public MainThreadTask(int kind, Object target, boolean enabled) {
        this.kind = kind;
        this.target = target;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        // Kind picks which target type to cast and which action to run.
        switch (kind) {
            case 0:
                AeryxBleManager.applyInternetStatus((AeryxBleManager) target, enabled);
                break;
            case 1:
                ((SessionSwitch) target).listener.setActive(enabled);
                break;
            case 2:
                ((IdleRelay) target).listener.setActive(enabled);
                break;
            default:
                // Any other kind is treated as an IdleSwitch.
                IdleTimeout timeout = ((IdleSwitch) target).timeout;
                timeout.active = enabled;
                // The handler is touched only while the timeout is running.
                if (timeout.running) {
                    Handler handler = timeout.handler;
                    // Clears every pending callback first, so at most one timeout is queued.
                    handler.removeCallbacksAndMessages(null);
                    if (timeout.active) {
                        // Re-arm the five-minute timeout.
                        handler.postDelayed(timeout.timeoutTask, 300000L);
                    }
                }
                break;
        }
    }
}
