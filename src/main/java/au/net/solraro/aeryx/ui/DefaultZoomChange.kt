/*
 * Saves the default zoom to settings in a coroutine on the given scope.
 */
package au.net.solraro.aeryx.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun DefaultZoomChange(scope: CoroutineScope, vm: AeryxViewModel, zoom: Float) {
    scope.launch { vm.settings.setDefaultZoom(zoom) }
}
