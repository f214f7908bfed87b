/*
 * Saves whether recentring happens only when moving, through the view model's settings.
 */
package au.net.solraro.aeryx.ui

internal suspend fun recentreOnlyWhenMovingUpdate(vm: AeryxViewModel, enabled: Boolean) {
    vm.settings.setRecentreOnlyWhenMoving(enabled)
}
