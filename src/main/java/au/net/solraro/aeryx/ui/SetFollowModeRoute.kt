/*
 * Suspending helper that sets the saved follow mode to ROUTE.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.settings.FollowMode

    internal suspend fun setFollowModeRoute(vm: AeryxViewModel) { vm.settings.setFollowMode(FollowMode.ROUTE) }
