/*
 * Clears the follow target by saving a null ID in the view model's settings.
 */
package au.net.solraro.aeryx.ui

internal suspend fun clearFollowTargetId(vm: AeryxViewModel) {
    vm.settings.setFollowTargetID(null)
}
