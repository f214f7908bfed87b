/*
 * Wraps a view model, coroutine scope and confirmation dialog state so one no-argument function
 * can either pick the automatic module or clear the map follow target. The caller passes kind, and
 * invoke forwards the three stored values to the chosen callback.
 */
package au.net.solraro.aeryx.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public final class ConnectedModuleSupplier implements Function0 {
    public final int kind;
    public final AeryxViewModel viewModel;
    public final CoroutineScope scope;
    public final MutableState confirmDialog;

    public ConnectedModuleSupplier(AeryxViewModel aeryxViewModel, int kind, CoroutineScope coroutineScope, MutableState mutableState) {
        this.kind = kind;
        this.viewModel = aeryxViewModel;
        this.scope = coroutineScope;
        this.confirmDialog = mutableState;
    }

    @Override
    public final Object invoke() {
        // Only 0 is tested, so every other kind, not just 1, falls through to clearing the follow
        // target.
        switch (this.kind) {
            case 0:
                AeryxViewModel aeryxViewModel = this.viewModel;
                MutableState mutableState = this.confirmDialog;
                return ConnectedModuleScreenCallbacks.selectAutoModule(this.scope, aeryxViewModel, mutableState);
            default:
                AeryxViewModel followViewModel = this.viewModel;
                MutableState followDialog = this.confirmDialog;
                return MapsAndRoutingScreenCallbacks.clearFollowTarget(this.scope, followViewModel, followDialog);
        }
    }
}
