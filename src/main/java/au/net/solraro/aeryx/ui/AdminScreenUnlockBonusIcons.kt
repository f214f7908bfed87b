/*
 * Unlocks the bonus icons through the view model's settings store.
 */
package au.net.solraro.aeryx.ui

suspend fun unlockBonusIcons(vm: AeryxViewModel) {
    vm.settings.unlockBonusIcons()
}
