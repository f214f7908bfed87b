package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.GeoPoint;
import au.net.solraro.aeryx.routing.GeocodingResult;

import u8.v_2;

/**
 * One-argument callback that passes a selected location, point or text, together with the captured scope,
 * view model and state, to the screen helper chosen by {@link #kind}.
 */
public final class LocationSelectionHandler implements k8.Function1 {

    /**
     * Values 0, 1 and 2 pick a branch; every other value uses the trip planner branch.
     */
    public final int kind;
    public final v_2 controller;
    public final AeryxViewModel model;
    public final i0.b1_2 state;

    /**
     * The model comes before kind here, unlike most handlers in this package, so a call with the
     * order swapped will not compile.
     */
    public LocationSelectionHandler(AeryxViewModel model, int kind, v_2 controller,
            i0.b1_2 state) {
        this.kind = kind;
        this.controller = controller;
        this.model = model;
        this.state = state;
    }

    @Override
    public final Object invoke(Object argument) {
        // The expected argument type depends on kind: GeocodingResult for 0 and the default,
        // GeoPoint for 1, String for 2; a mismatch throws ClassCastException.
        switch (kind) {
            case 0: {
                v_2 controller = this.controller;
                AeryxViewModel model = this.model;
                i0.b1_2 showSearch = this.state;
                return MapScreenKt$MapScreen$9.onSearchResult(controller, model, showSearch,
                        (GeocodingResult) argument);
            }
            case 1: {
                v_2 controller = this.controller;
                AeryxViewModel model = this.model;
                i0.b1_2 pinned = this.state;
                return MapScreenKt.onMapTap(controller, model, pinned, (GeoPoint) argument);
            }
            case 2: {
                v_2 controller = this.controller;
                AeryxViewModel model = this.model;
                i0.b1_2 waypoint = this.state;
                String text = (String) argument;
                return SettingsScreenKt.submitNewPin(controller, model, waypoint, text);
            }
            default: {
                v_2 controller = this.controller;
                AeryxViewModel model = this.model;
                i0.b1_2 from = this.state;
                return TripPlannerScreenKt.selectGeocodingResult(controller, model, from,
                        (GeocodingResult) argument);
            }
        }
    }
}
