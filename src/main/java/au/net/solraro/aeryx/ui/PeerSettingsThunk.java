package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.Peer;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import kotlin.jvm.functions.Function0;

/**
 * No-argument callback that hands its captured peer, view model and states to one of two settings helpers
 * chosen by {@link #kind}.
 */
public final class PeerSettingsThunk implements Function0 {

    /**
     * 0 picks the admin peer menu; any other value picks the dialog action.
     */
    public final int kind;
    public final Peer peer;
    public final AeryxViewModel model;
    public final MutableState state1;
    /**
     * The constructor takes MutableState values but stores them in State fields; the same order, state1
     * to state5, goes to both helpers.
     */
    public final State state2;
    public final State state3;
    public final State state4;
    public final State state5;

    public PeerSettingsThunk(Peer peer, AeryxViewModel model, MutableState showDeleteConfirm,
            MutableState showManagePeers, MutableState showDeleteGroupConfirm,
            MutableState deleteGroupTarget, MutableState peerTemperatures, int kind) {
        this.kind = kind;
        this.peer = peer;
        this.model = model;
        this.state1 = showDeleteConfirm;
        this.state2 = showManagePeers;
        this.state3 = showDeleteGroupConfirm;
        this.state4 = deleteGroupTarget;
        this.state5 = peerTemperatures;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return SettingsScreenKt.adminPeerMenu(peer, model, state1, state2, state3, state4, state5);
            default:
                return SettingsScreenKt.adminPeerDialogAction(peer, model, state1, state2, state3, state4, state5);
        }
    }
}
