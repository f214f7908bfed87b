/*
 * Copies every peer display-name map, keyed by UInt ID, into the view model's state.
 */
package au.net.solraro.aeryx.ui

import kotlinx.coroutines.flow.FlowCollector

internal class PeerDisplayNamesCollector(
        private val viewModel: AeryxViewModel
) : FlowCollector<Map<UInt, String>> {
    override suspend fun emit(value: Map<UInt, String>) {
        viewModel._peerDisplayNames.value = value
    }

}
