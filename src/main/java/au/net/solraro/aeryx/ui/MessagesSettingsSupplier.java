package au.net.solraro.aeryx.ui;

import kotlin.jvm.functions.Function0;

/**
 * Holds only a kind and forwards to one of two argument-free callbacks: doNothing for 0, or the
 * icon picker row callback for any other value.
 */
public final class MessagesSettingsSupplier implements Function0 {
    public final int kind;

    public MessagesSettingsSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return MessagesScreenKt.doNothing();
            default:
                return SettingsScreenKt.iconPickerRowCallback();
        }
    }
}
