package au.net.solraro.aeryx.ui;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import kotlin.jvm.functions.Function0;

/**
 * No-argument callback that hands its three captured states to one of two map screen helpers chosen by
 * {@link #kind}.
 */
public final class StateActionThunk implements Function0 {

    /**
     * 0 updates the map state; any other value applies it.
     */
    public final int kind;
    public final State state1;
    public final MutableState state2;
    public final MutableState state3;

    /**
     * The three states keep their constructor order when passed to either helper.
     */
    public StateActionThunk(MutableState mapState, MutableState showTripPlanner,
            MutableState showDistress, int kind) {
        this.kind = kind;
        this.state1 = mapState;
        this.state2 = showTripPlanner;
        this.state3 = showDistress;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return MapScreenKt.updateMapState(state1, state2, state3);
            default:
                return MapScreenKt.applyMapScreenState(state1, state2, state3);
        }
    }
}
