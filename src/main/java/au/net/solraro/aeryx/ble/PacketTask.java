/*
 * Holds a packet and a manager for deferred handling; the two constructors differ only in argument
 * order, which picks the kind: (manager, payload) gives 0 and (payload, manager) gives 1.
 */
package au.net.solraro.aeryx.ble;

/** Runs a packet through the manager: kind 0 ends its acknowledgement wait, kind 1 writes it. */
public final class PacketTask implements Runnable {
    public final int kind;
    public final byte[] payload;
    public final AeryxBleManager manager;

    public PacketTask(AeryxBleManager manager, byte[] payload) {
        this.kind = 0;
        this.manager = manager;
        this.payload = payload;
    }

    public PacketTask(byte[] payload, AeryxBleManager manager) {
        this.kind = 1;
        this.payload = payload;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                manager.expirePendingAck(this.payload);
                break;
            // Every kind other than 0 writes, although only 0 and 1 can be constructed.
            default:
                manager.writeToModule(this.payload);
                break;
        }
    }
}
