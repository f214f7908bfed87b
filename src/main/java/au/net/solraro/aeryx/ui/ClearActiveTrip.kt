/*
 * Clears the active trip through the view model's settings object.
 */
package au.net.solraro.aeryx.ui

suspend fun clearActiveTrip(vm: AeryxViewModel) {
    vm.settings.clearTrip()
}
