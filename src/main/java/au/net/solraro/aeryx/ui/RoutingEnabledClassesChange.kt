/*
 * Saves the updated set of enabled routing highway classes to settings in a coroutine launched on
 * the given scope.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.settings.RoutingHighwayClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun RoutingEnabledClassesChange(scope: CoroutineScope, vm: AeryxViewModel, updated: Set<RoutingHighwayClass>) {
    scope.launch { vm.settings.setRoutingEnabledClasses(updated) }
}
