/*
 * Saves the pan lock duration, in seconds, to the view model's settings.
 */
package au.net.solraro.aeryx.ui

internal suspend fun panLockUpdate(vm: AeryxViewModel, seconds: Float) {
    vm.settings.setPanLockSeconds(seconds)
}
