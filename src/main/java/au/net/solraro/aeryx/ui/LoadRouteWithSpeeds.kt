/*
 * Fetches a route to a pin along with speed values, precomputes per-point distances with
 * cumulativeDistFromEnd, then publishes route, distances, speeds and a reset progress index
 * together in one main-thread block.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.runtime.MutableState
import au.net.solraro.aeryx.model.GeoPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadRouteWithSpeeds(
    vm: AeryxViewModel,
    from: GeoPoint,
    pin: GeoPoint,
    fromHeading: Double?,
    route: MutableState<List<GeoPoint>?>,
    dist: MutableState<DoubleArray?>,
    speeds: MutableState<List<Double>?>,
    progIdx: MutableState<Int>,
) {
    val result = vm.routeToWithSpeeds(from, pin, fromHeading)
    val coordinates = result?.first
    // With no route, the distances stay null alongside it.
    val cumDist = if (coordinates != null) cumulativeDistFromEnd(coordinates) else null
    // The route state is updated on the main thread.
    withContext(Dispatchers.Main) {
        route.value = coordinates
        dist.value = cumDist
        speeds.value = result?.second
        // Progress restarts at the first point of the new route.
        progIdx.value = 0
    }
}
