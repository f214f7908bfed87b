/*
 * Suspending helper that sets the saved follow mode to CAMERA.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.settings.FollowMode

    internal suspend fun setFollowModeCamera(vm: AeryxViewModel) { vm.settings.setFollowMode(FollowMode.CAMERA) }
