/*
 * Suspends while the given hex string is saved as the crumb colour.
 */
package au.net.solraro.aeryx.ui

internal suspend fun SetCrumbColorJob(vm: AeryxViewModel, value: String) {
    vm.settings.setCrumbColorHex(value)
}
