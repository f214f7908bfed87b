package au.net.solraro.aeryx.ui;

import i0.n2_2;

/**
 * No-argument callback that hands its three captured states to one of two map screen helpers chosen by
 * {@link #kind}.
 */
public final class StateActionThunk implements k8.Function0 {

    /**
     * 0 updates the map state; any other value applies it.
     */
    public final int kind;
    public final n2_2 state1;
    public final i0.b1_2 state2;
    public final i0.b1_2 state3;

    /**
     * The three states keep their constructor order when passed to either helper.
     */
    public StateActionThunk(i0.b1_2 mapState, i0.b1_2 showTripPlanner,
            i0.b1_2 showDistress, int kind) {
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
