/*
 * Bundles a result, a coroutine scope and the view model into a zero-argument callback that
 * forwards them to toggleFavourite each time it is invoked.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.routing.GeocodingResult
import kotlinx.coroutines.CoroutineScope

/** Toggles the favourite state of [result]. */
internal class ToggleFavouriteAction(
    private val result: GeocodingResult,
    private val scope: CoroutineScope,
    private val vm: AeryxViewModel,
) : () -> Unit {
    override fun invoke() = toggleFavourite(scope, vm, result)
}
