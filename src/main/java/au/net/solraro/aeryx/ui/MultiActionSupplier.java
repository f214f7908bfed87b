/*
 * Packs the arguments of eight different no-argument UI actions into three Object fields plus a
 * kind, so one class can serve message deletion, dialogs, map settings and trip clearing.
 * Constructors differ in how they map parameters to state, subject and detail, and invoke casts
 * each field back by kind. The caller must pair each kind with the constructor whose field layout
 * that branch expects, or a cast fails at invocation.
 */
package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.ChatMessage;
import au.net.solraro.aeryx.model.Peer;
import au.net.solraro.aeryx.settings.PeerSourceDisplayMode;
import au.net.solraro.aeryx.settings.TrailDisplayMode;

import androidx.compose.runtime.MutableIntState;
import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class MultiActionSupplier implements Function0 {
    public final int kind;
    /**
     * Holds a MutableState for kinds 0 to 4, the display mode enum for kinds 5 and 6, and a
     * Function0 for the default branch.
     */
    public final Object state;
    public final Object subject;
    public final Object detail;

    /**
     * Always kind 1: the adoption submit call reads state, then the Function2 in subject, then
     * detail.
     */
    public MultiActionSupplier(MutableState state, Function2 callback, MutableState detail) {
        this.kind = 1;
        this.state = state;
        this.subject = callback;
        this.detail = detail;
    }

    /**
     * Fits kinds 0 and 2, whose detail is a ChatMessage or String. Here the third argument becomes
     * state.
     */
    public MultiActionSupplier(Object subject, Object detail, MutableState mutableState, int kind) {
        this.kind = kind;
        this.subject = subject;
        this.detail = detail;
        this.state = mutableState;
    }

    /**
     * When the second argument is a MutableState, Java picks this constructor over the previous
     * one. That puts the second argument into state and the third into detail, as kinds 3 and 4
     * expect.
     */
    public MultiActionSupplier(Object subject, MutableState mutableState, MutableState detailState, int kind) {
        this.kind = kind;
        this.subject = subject;
        this.state = mutableState;
        this.detail = detailState;
    }

    /**
     * Serves kinds 5 and 6. The enum must be a TrailDisplayMode for 5 and a PeerSourceDisplayMode
     * for 6, because invoke casts it unchecked.
     */
    public MultiActionSupplier(CoroutineScope coroutineScope, AeryxViewModel aeryxViewModel, Enum mode, int kind) {
        this.kind = kind;
        this.detail = coroutineScope;
        this.subject = aeryxViewModel;
        this.state = mode;
    }

    /**
     * Fixes kind 7, which reaches the default branch; any unlisted kind lands there too and
     * expects this layout.
     */
    public MultiActionSupplier(CoroutineScope coroutineScope, Function0 function0, AeryxViewModel aeryxViewModel) {
        this.kind = 7;
        this.detail = coroutineScope;
        this.state = function0;
        this.subject = aeryxViewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ConversationDetailScreenCallbacks.confirmDeleteMessage((AeryxViewModel) this.subject, (ChatMessage) this.detail, (MutableState) this.state);
            case 1:
                return DirectAdoptDialogCallbacks.submitAdoption((MutableState) this.state, (Function2) this.subject, (MutableState) this.detail);
            case 2:
                return PinDialogCallbacks.submitPin((Function1) this.subject, (String) this.detail, (MutableState) this.state);
            case 3:
                return MapScreenKt.updateMapSettings((AeryxViewModel) this.subject, (MutableState) this.state, (MutableState) this.detail);
            case 4:
                return MapScreenKt.peerMarkerTapped((Peer) this.subject, (MutableState) this.state, (MutableIntState) this.detail);
            case 5:
                return SettingsScreenKt.mapsTrailModeSelected((CoroutineScope) this.detail, (AeryxViewModel) this.subject, (TrailDisplayMode) this.state);
            case 6:
                return SettingsScreenKt.mapsAndRoutingDisplayMode((CoroutineScope) this.detail, (AeryxViewModel) this.subject, (PeerSourceDisplayMode) this.state);
            default:
                return TripPlannerScreenKt.clearTripAndDismiss((CoroutineScope) this.detail, (Function0) this.state, (AeryxViewModel) this.subject);
        }
    }
}
