/*
 * Stores each emitted set of enabled routing highway classes in the view model, replacing the
 * whole previous set.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.settings.RoutingHighwayClass
import kotlinx.coroutines.flow.FlowCollector

internal class RoutingClassesCollector(
        private val viewModel: AeryxViewModel
) : FlowCollector<Set<RoutingHighwayClass>> {
    override suspend fun emit(value: Set<RoutingHighwayClass>) {
        viewModel._routingEnabledClasses.value = value
    }

}
