/*
 * Stores a peer, one state and a selector. invoke passes the peer and the state, in that order, to
 * one of three settings helpers chosen by kind and returns its result.
 */
package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.Peer;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;

/**
 * No-argument callback that hands its captured peer and state to the settings helper chosen by
 * {@link #kind}.
 */
public final class PeerActionThunk implements Function0 {

    public final int kind;
    public final Peer peer;
    public final MutableState state;

    /**
     * The state parameter is named for delete confirmation, but it goes unchanged to whichever
     * helper kind picks.
     */
    public PeerActionThunk(Peer peer, MutableState showDeleteConfirm, int kind) {
        this.kind = kind;
        this.peer = peer;
        this.state = showDeleteConfirm;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return SettingsScreenKt.adminPeerToggle(peer, state);
            case 1:
                return SettingsScreenKt.AdminPeerAction(peer, state);
            // Any kind other than 0 or 1 lands here.
            default:
                return SettingsScreenKt.onGroupMemberClicked(peer, state);
        }
    }
}
