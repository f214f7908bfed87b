package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.Peer;

import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

/**
 * One-argument callback that passes entered text, together with the captured scope, view model and peer, to
 * the settings helper chosen by {@link #kind}.
 */
public final class PeerNameHandler implements Function1 {

    /**
     * 0 picks the admin action; any other value picks the name-changed helper.
     */
    public final int kind;
    public final CoroutineScope controller;
    public final AeryxViewModel model;
    public final Peer peer;

    public PeerNameHandler(CoroutineScope controller, AeryxViewModel model, Peer peer, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.model = model;
        this.peer = peer;
    }

    /**
     * The argument must be a String; a null passes the cast unchanged.
     */
    @Override
    public final Object invoke(Object argument) {
        switch (kind) {
            case 0:
                return SettingsScreenKt.onAdminPeerAction(controller, model, peer,
                        (String) argument);
            default:
                return SettingsScreenKt.adminPeerNameChanged(controller, model, peer,
                        (String) argument);
        }
    }
}
