package au.net.solraro.aeryx.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * No-argument callback that either reports a peer index to a captured callback or hands the index and a
 * captured state to the group members screen, depending on which constructor created it.
 */
public final class DeferredValueThunk implements Function0 {

    /**
     * 0 from the callback constructor, 1 from the peers constructor.
     */
    public final int kind;
    public final int index;
    /**
     * Holds a Function1 when kind is 0 and an MutableState when kind is 1.
     */
    public final Object state;

    /**
     * The order of the arguments tells the constructors apart: callback first for kind 0, index
     * first for kind 1.
     */
    public DeferredValueThunk(Function1 callback, int index) {
        this.kind = 0;
        this.state = callback;
        this.index = index;
    }

    public DeferredValueThunk(int index, MutableState peers) {
        this.kind = 1;
        this.index = index;
        this.state = peers;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return MultiPeerCardCallbacks.onPeerSelected(
                        (Function1) state, index);
            default: {
                MutableState peers = (MutableState) state;
                return SettingsScreenKt.groupMembersRemove(index, peers);
            }
        }
    }
}
