/*
 * Bridges a boolean change callback to settings helpers. A constructor captures a coroutine scope,
 * the view model, one state and an untyped value. invoke unboxes the incoming Boolean and passes
 * it last, after those captures. The four-argument constructor fixes kind 0, storing the unlocked
 * state in value and busy in state. The five-argument constructor stores an enum option in value
 * and takes kind from the caller; each branch then casts value to the enum type it expects.
 */
package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.routing.GeocodingResult;
import au.net.solraro.aeryx.settings.RoutingHighwayClass;

import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

/**
 * One-argument callback that passes a toggled boolean, together with its captured values, to the settings
 * helper chosen by {@link #kind}.
 */
public final class SettingsToggleHandler implements Function1 {

    /**
     * Kind 0 comes from the first constructor; the second may pass any value, and everything
     * except 0 and 1 reaches the geocoding category branch.
     */
    public final int kind;
    /**
     * Holds a MutableState for kind 0, a RoutingHighwayClass for kind 1 and a
     * GeocodingResult.EntryType otherwise. The enum passed to the second constructor must match
     * the kind it is given.
     */
    public final Object value;
    public final CoroutineScope controller;
    /**
     * Declared as State, but the first constructor stores an MutableState here, and case 0 casts it
     * back.
     */
    public final State state;
    public final AeryxViewModel model;

    public SettingsToggleHandler(CoroutineScope controller, MutableState unlocked,
            AeryxViewModel model, MutableState busy) {
        this.kind = 0;
        this.controller = controller;
        this.value = unlocked;
        this.model = model;
        this.state = busy;
    }

    /**
     * Passing kind 0 here makes case 0 cast an enum to MutableState, which throws.
     */
    public SettingsToggleHandler(Enum option, CoroutineScope controller,
            MutableState enabled, AeryxViewModel model, int kind) {
        this.kind = kind;
        this.value = option;
        this.controller = controller;
        this.state = enabled;
        this.model = model;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (kind) {
            case 0: {
                MutableState unlocked = (MutableState) value;
                CoroutineScope controller = this.controller;
                AeryxViewModel model = this.model;
                MutableState busy = (MutableState) state;
                // A null or non-Boolean argument throws when it is unboxed.
                return SettingsScreenKt.adminScreenToggle(controller, unlocked, model, busy,
                        ((Boolean) argument).booleanValue());
            }
            case 1: {
                RoutingHighwayClass highwayClass = (RoutingHighwayClass) value;
                CoroutineScope controller = this.controller;
                AeryxViewModel model = this.model;
                State enabled = this.state;
                // The argument order differs from the admin branch: the enum comes first, then the
                // scope, the state and the model, with the boolean last.
                return SettingsScreenKt.mapsAndRoutingHighway(highwayClass, controller, enabled,
                        model, ((Boolean) argument).booleanValue());
            }
            default: {
                GeocodingResult.EntryType category = (GeocodingResult.EntryType) value;
                CoroutineScope controller = this.controller;
                AeryxViewModel model = this.model;
                State enabled = this.state;
                return SettingsScreenKt.mapsGeocodingResult(category, controller, enabled, model,
                        ((Boolean) argument).booleanValue());
            }
        }
    }
}
