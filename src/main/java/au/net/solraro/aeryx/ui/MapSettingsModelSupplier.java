/*
 * Defers one of two view-model calls behind a no-argument function: resetting the map view for
 * kind 0, or the maps and routing screen for any other kind.
 */
package au.net.solraro.aeryx.ui;

import kotlin.jvm.functions.Function0;

public final class MapSettingsModelSupplier implements Function0 {
    public final int kind;
    public final AeryxViewModel viewModel;

    public MapSettingsModelSupplier(AeryxViewModel aeryxViewModel, int kind) {
        this.kind = kind;
        this.viewModel = aeryxViewModel;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return MapScreenKt.resetMapView(this.viewModel);
            default:
                return SettingsScreenKt.mapsAndRoutingScreen(this.viewModel);
        }
    }
}
