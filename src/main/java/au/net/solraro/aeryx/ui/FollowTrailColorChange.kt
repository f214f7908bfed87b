/*
 * Saves the follow-trail colour hex to settings in a coroutine on the given scope.
 */
package au.net.solraro.aeryx.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun FollowTrailColorChange(scope: CoroutineScope, vm: AeryxViewModel, hex: String) {
    scope.launch { vm.settings.setFollowTrailColorHex(hex) }
}
