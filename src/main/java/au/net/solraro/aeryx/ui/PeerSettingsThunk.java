package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.Peer;

import i0.n2_2;

/**
 * No-argument callback that hands its captured peer, view model and states to one of two settings helpers
 * chosen by {@link #kind}.
 */
public final class PeerSettingsThunk implements k8.Function0 {

    /**
     * 0 picks the admin peer menu; any other value picks the dialog action.
     */
    public final int kind;
    public final Peer peer;
    public final AeryxViewModel model;
    public final i0.b1_2 state1;
    /**
     * The constructor takes i0.b1_2 values but stores them in n2_2 fields; the same order, state1
     * to state5, goes to both helpers.
     */
    public final n2_2 state2;
    public final n2_2 state3;
    public final n2_2 state4;
    public final n2_2 state5;

    public PeerSettingsThunk(Peer peer, AeryxViewModel model, i0.b1_2 showDeleteConfirm,
            i0.b1_2 showManagePeers, i0.b1_2 showDeleteGroupConfirm,
            i0.b1_2 deleteGroupTarget, i0.b1_2 peerTemperatures, int kind) {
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
