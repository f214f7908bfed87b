/*
 * Binds a scope, view model, peer and dialog state so that one no-argument function can either
 * pick that peer's module or follow that peer on the map. All four values go unchanged to the
 * callback chosen by kind.
 */
package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.Peer;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public final class PeerScreenSupplier implements Function0 {
    public final int kind;
    public final AeryxViewModel viewModel;
    public final Peer peer;
    public final MutableState dialogState;
    public final CoroutineScope scope;

    public PeerScreenSupplier(CoroutineScope coroutineScope, AeryxViewModel aeryxViewModel, Peer peer, MutableState mutableState, int kind) {
        this.kind = kind;
        this.scope = coroutineScope;
        this.viewModel = aeryxViewModel;
        this.peer = peer;
        this.dialogState = mutableState;
    }

    @Override
    public final Object invoke() {
        // Kind 0 selects the peer's module; every other value makes the peer the follow target.
        switch (this.kind) {
            case 0:
                return ConnectedModuleScreenCallbacks.selectPeerModule(this.scope, this.viewModel, this.peer, this.dialogState);
            default:
                return MapsAndRoutingScreenCallbacks.followPeerTarget(this.scope, this.viewModel, this.peer, this.dialogState);
        }
    }
}
