/*
 * Adapts a one-argument callback for location and text picks. The constructor captures a coroutine
 * scope, the view model and one state. invoke casts the incoming argument according to kind and
 * forwards everything to a screen helper. Kind 0 and the default branch expect a GeocodingResult,
 * kind 1 a GeoPoint and kind 2 a String. Each branch passes the captured values in scope, model,
 * state order, followed by the argument.
 */
package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.model.GeoPoint;
import au.net.solraro.aeryx.routing.GeocodingResult;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

/**
 * One-argument callback that passes a selected location, point or text, together with the captured scope,
 * view model and state, to the screen helper chosen by {@link #kind}.
 */
public final class LocationSelectionHandler implements Function1 {

    public final int kind;
    public final CoroutineScope controller;
    public final AeryxViewModel model;
    public final MutableState state;

    /**
     * The view model comes first here but second in every call made from invoke, so constructor
     * order and forwarding order differ.
     */
    public LocationSelectionHandler(AeryxViewModel model, int kind, CoroutineScope controller,
            MutableState state) {
        this.kind = kind;
        this.controller = controller;
        this.model = model;
        this.state = state;
    }

    @Override
    public final Object invoke(Object argument) {
        // Anything other than 0, 1 or 2 falls to the trip planner branch, so kind 3 and any
        // out-of-range value both select a geocoding result there.
        switch (kind) {
            case 0: {
                CoroutineScope controller = this.controller;
                AeryxViewModel model = this.model;
                MutableState showSearch = this.state;
                return MapScreenCallbacks.onSearchResult(controller, model, showSearch,
                        (GeocodingResult) argument);
            }
            case 1: {
                CoroutineScope controller = this.controller;
                AeryxViewModel model = this.model;
                MutableState pinned = this.state;
                return MapScreenKt.onMapTap(controller, model, pinned, (GeoPoint) argument);
            }
            case 2: {
                CoroutineScope controller = this.controller;
                AeryxViewModel model = this.model;
                MutableState showChangePin = this.state;
                // The cast runs before the call, so a non-String argument fails with
                // ClassCastException before submitNewPin runs.
                String text = (String) argument;
                return SettingsScreenKt.submitNewPin(controller, model, showChangePin, text);
            }
            default: {
                CoroutineScope controller = this.controller;
                AeryxViewModel model = this.model;
                MutableState showSearch = this.state;
                return TripPlannerScreenKt.selectGeocodingResult(controller, model, showSearch,
                        (GeocodingResult) argument);
            }
        }
    }
}
