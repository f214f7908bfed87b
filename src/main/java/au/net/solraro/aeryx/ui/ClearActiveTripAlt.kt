/*
 * Clears the active trip through the view model's settings, exactly as clearActiveTrip does.
 */
package au.net.solraro.aeryx.ui

suspend fun clearActiveTripAlt(vm: AeryxViewModel) {
    vm.settings.clearTrip()
}
