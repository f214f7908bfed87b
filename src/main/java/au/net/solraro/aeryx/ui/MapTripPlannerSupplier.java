/*
 * Binds a view model and an index for peer selection, the three waypoint edits, or sending a
 * draft. The first constructor takes kind from the caller and stores a coroutine scope. The second
 * fixes kind 4 and stores a MutableState instead, which invoke casts back in its default branch.
 */
package au.net.solraro.aeryx.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

public final class MapTripPlannerSupplier implements Function0 {
    public final int kind;
    /**
     * Is a CoroutineScope for kinds 0 to 3 and a MutableState for the default branch, so it is
     * typed Object and cast per kind.
     */
    public final Object target;
    public final AeryxViewModel viewModel;
    /**
     * Identifies the peer for kind 0, the waypoint for kinds 1 to 3, and the value passed to
     * sendDraftAndClear in the default branch.
     */
    public final int index;

    public MapTripPlannerSupplier(CoroutineScope coroutineScope, AeryxViewModel aeryxViewModel, int index, int kind) {
        this.kind = kind;
        this.target = coroutineScope;
        this.viewModel = aeryxViewModel;
        this.index = index;
    }

    public MapTripPlannerSupplier(AeryxViewModel aeryxViewModel, int index, MutableState mutableState) {
        this.kind = 4;
        this.viewModel = aeryxViewModel;
        this.index = index;
        this.target = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return MapScreenKt.onPeerSelected((CoroutineScope) this.target, this.viewModel, this.index);
            case 1:
                return TripPlannerScreenKt.moveWaypointUp((CoroutineScope) this.target, this.viewModel, this.index);
            case 2:
                return TripPlannerScreenKt.moveWaypointDown((CoroutineScope) this.target, this.viewModel, this.index);
            case 3:
                return TripPlannerScreenKt.removeWaypoint((CoroutineScope) this.target, this.viewModel, this.index);
            default:
                MutableState mutableState = (MutableState) this.target;
                return MessagesScreenKt.sendDraftAndClear(this.viewModel, this.index, mutableState);
        }
    }
}
