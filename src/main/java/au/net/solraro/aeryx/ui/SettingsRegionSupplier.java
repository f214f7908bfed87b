/*
 * Binds a view model and one region so a no-argument function can later select, update or remove
 * that region. invoke maps kind 0 to 2 to three separate settings callbacks.
 */
package au.net.solraro.aeryx.ui;

import au.net.solraro.aeryx.routing.AeryxRegion;

import kotlin.jvm.functions.Function0;

public final class SettingsRegionSupplier implements Function0 {
    public final int kind;
    public final AeryxViewModel viewModel;
    public final AeryxRegion region;

    public SettingsRegionSupplier(AeryxViewModel aeryxViewModel, AeryxRegion aeryxRegion, int kind) {
        this.kind = kind;
        this.viewModel = aeryxViewModel;
        this.region = aeryxRegion;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return SettingsScreenKt.mapsRegionSelected(this.viewModel, this.region);
            case 1:
                return SettingsScreenKt.onRegionSelected(this.viewModel, this.region);
            case 2:
                return SettingsScreenKt.updateRegion(this.viewModel, this.region);
            // Every kind above 2 removes the region, so an out-of-range kind deletes instead of
            // failing.
            default:
                return SettingsScreenKt.mapsRegionRemove(this.viewModel, this.region);
        }
    }
}
