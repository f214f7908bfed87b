package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.routing.GeocodingResult;
import au.net.solraro.aeryx.settings.RoutingHighwayClass;

import i0.n2_2;

import u8.v_2;

/**
 * One-argument callback that passes a toggled boolean, together with its captured values, to the settings
 * helper chosen by {@link #kind}.
 */
public final class SettingsToggleHandler implements k8.Function1 {

    /**
     * 0 from the first constructor; the second constructor passes its kind straight through, so 1
     * means the highway branch and any other value the geocoding branch.
     */
    public final int kind;
    public final Object value;
    public final v_2 controller;
    /**
     * Declared as n2_2, but the first constructor stores an i0.b1_2 here, and case 0 casts it
     * back.
     */
    public final n2_2 state;
    public final AeryxViewModel model;

    public SettingsToggleHandler(v_2 controller, i0.b1_2 summaryExpanded,
            AeryxViewModel model, i0.b1_2 jobRunning) {
        this.kind = 0;
        this.controller = controller;
        this.value = summaryExpanded;
        this.model = model;
        this.state = jobRunning;
    }

    /**
     * value must be a RoutingHighwayClass when kind is 1 and a GeocodingResult.EntryType
     * otherwise, or invoke throws ClassCastException.
     */
    public SettingsToggleHandler(Enum locationTracking, v_2 controller,
            i0.b1_2 navigatingPeerName, AeryxViewModel model, int kind) {
        this.kind = kind;
        this.value = locationTracking;
        this.controller = controller;
        this.state = navigatingPeerName;
        this.model = model;
    }

    @Override
    public final Object invoke(Object argument) {
        switch (kind) {
            case 0: {
                i0.b1_2 summaryExpanded = (i0.b1_2) value;
                v_2 controller = this.controller;
                AeryxViewModel model = this.model;
                i0.b1_2 jobRunning = (i0.b1_2) state;
                return SettingsScreenKt.adminScreenToggle(controller, summaryExpanded, model, jobRunning,
                        ((Boolean) argument).booleanValue());
            }
            case 1: {
                RoutingHighwayClass highwayClass = (RoutingHighwayClass) value;
                v_2 controller = this.controller;
                AeryxViewModel model = this.model;
                n2_2 panelVisible = this.state;
                return SettingsScreenKt.mapsAndRoutingHighway(highwayClass, controller, panelVisible,
                        model, ((Boolean) argument).booleanValue());
            }
            default: {
                GeocodingResult.EntryType category = (GeocodingResult.EntryType) value;
                v_2 controller = this.controller;
                AeryxViewModel model = this.model;
                n2_2 expandedId = this.state;
                return SettingsScreenKt.mapsGeocodingResult(category, controller, expandedId, model,
                        ((Boolean) argument).booleanValue());
            }
        }
    }
}
