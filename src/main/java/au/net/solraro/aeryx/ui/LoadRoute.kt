/*
 * Fetches a route between two points, passing optional headings, and writes the result, null
 * included, over whatever the route state held before.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.runtime.MutableState
import au.net.solraro.aeryx.model.GeoPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadRoute(
    vm: AeryxViewModel,
    from: GeoPoint,
    to: GeoPoint,
    fromHeading: Double?,
    toHeading: Double?,
    route: MutableState<List<GeoPoint>?>,
) {
    // The fetch runs on the caller's dispatcher; only the state write switches threads.
    val result = vm.routeTo(from, to, fromHeading, toHeading)
    // The route state is updated on the main thread.
    withContext(Dispatchers.Main) {
        route.value = result
    }
}
