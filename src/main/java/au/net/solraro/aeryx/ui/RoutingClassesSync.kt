/*
 * Pipes the enabled routing classes from settings into RoutingClassesCollector.
 */
package au.net.solraro.aeryx.ui

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.observeRoutingClasses(viewModel: AeryxViewModel) {
    viewModel.settings.routingEnabledClasses.collect(RoutingClassesCollector(viewModel))
}
