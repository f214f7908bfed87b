/*
 * Runnable carrying one int to a target chosen by kind: kind 0 passes it, with the target cast to
 * AeryxBleManager, to GattCallback's acknowledgeWrite; any other kind gives it to the target as an
 * IntConsumer.
 */
package au.net.solraro.aeryx.ble;

import java.util.function.IntConsumer;

public final class IntValueTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int value;

    public IntValueTask(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                GattCallback.Companion.acknowledgeWrite((AeryxBleManager) this.target, this.value);
                break;
            default:
                ((IntConsumer) this.target).accept(this.value);
                break;
        }
    }
}
