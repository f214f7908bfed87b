/*
 * Saves the given flag through setWazePaletteEnabled on the view model's settings.
 */
package au.net.solraro.aeryx.ui

internal suspend fun wazePaletteUpdate(vm: AeryxViewModel, enabled: Boolean) {
    vm.settings.setWazePaletteEnabled(enabled)
}
