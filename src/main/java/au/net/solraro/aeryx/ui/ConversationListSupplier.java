/*
 * Defers one of two view-model actions behind a no-argument function: confirming deletion of all
 * messages or toggling the trip planner. Both get the same view model and dialog state.
 */
package au.net.solraro.aeryx.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

public final class ConversationListSupplier implements Function0 {
    public final int kind;
    public final AeryxViewModel viewModel;
    public final MutableState dialogState;

    public ConversationListSupplier(AeryxViewModel aeryxViewModel, int kind, MutableState mutableState) {
        this.kind = kind;
        this.viewModel = aeryxViewModel;
        this.dialogState = mutableState;
    }

    @Override
    public final Object invoke() {
        // Any kind other than 0 toggles the trip planner.
        switch (this.kind) {
            case 0:
                return ConversationListScreenCallbacks.confirmDeleteAllMessages(this.viewModel, this.dialogState);
            default:
                return MapScreenKt.toggleTripPlanner(this.viewModel, this.dialogState);
        }
    }
}
