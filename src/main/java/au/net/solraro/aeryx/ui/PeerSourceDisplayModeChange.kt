/*
 * Saves the chosen peer-source display mode to settings in a coroutine on the given scope,
 * returning without waiting for it.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.settings.PeerSourceDisplayMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun PeerSourceDisplayModeChange(scope: CoroutineScope, vm: AeryxViewModel, mode: PeerSourceDisplayMode) {
    scope.launch { vm.settings.setPeerSourceDisplayMode(mode) }
}
