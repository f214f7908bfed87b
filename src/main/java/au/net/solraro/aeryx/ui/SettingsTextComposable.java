package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.Peer;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import kotlin.jvm.functions.Function2;

/**
 * Binds a peer and its states so the caller supplies only the composer and the changed mask; both
 * arguments are cast unchecked and must be a Composer and an Integer.
 */
public final class SettingsTextComposable implements Function2 {
    public final AeryxViewModel viewModel;
    public final Peer peer;
    public final State observedState;
    public final MutableState dialogState;

    public SettingsTextComposable(AeryxViewModel aeryxViewModel, Peer peer, MutableState observedState, MutableState dialogState) {
        this.viewModel = aeryxViewModel;
        this.peer = peer;
        this.observedState = observedState;
        this.dialogState = dialogState;
    }

    @Override
    public final Object invoke(Object textArg, Object changedArg) {
        return SettingsScreenKt.groupMemberPeerItem(this.viewModel, this.peer, this.observedState, this.dialogState, (Composer) textArg, (Integer) changedArg);
    }
}
