/*
 * Captures a coroutine scope and the view model. invoke passes both, in that order, to the map or
 * settings helper chosen by kind and returns its result.
 */
package au.net.solraro.aeryx.ui;

import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.CoroutineScope;

/**
 * No-argument callback that hands its captured scope and view model to the screen helper chosen by
 * {@link #kind}.
 */
public final class ViewModelActionThunk implements Function0 {

    public final int kind;
    public final CoroutineScope controller;
    public final AeryxViewModel model;

    /**
     * Kinds 0 and 1 reach map screen helpers and kinds 2 and 3 settings helpers; any other value
     * runs mapsRoutingSelect.
     */
    public ViewModelActionThunk(CoroutineScope controller, AeryxViewModel model, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.model = model;
    }

    @Override
    public final Object invoke() {
        // No cast happens, so a wrong kind calls another helper with the same scope and model
        // without any error.
        switch (kind) {
            case 0:
                return MapScreenKt.clearMessages(controller, model);
            case 1:
                return MapScreenKt.onMarkRead(controller, model);
            case 2:
                return SettingsScreenKt.forwardMapsRoutingEvent(controller, model);
            case 3:
                return SettingsScreenKt.onMapsRoutingAction(controller, model);
            default:
                return SettingsScreenKt.mapsRoutingSelect(controller, model);
        }
    }
}
