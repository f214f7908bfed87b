package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.routing.GeocodingResult
import kotlinx.coroutines.CoroutineScope

// Adds the result to the favourites or removes it from them.
internal class ToggleFavouriteClick(
    private val scope: CoroutineScope,
    private val vm: AeryxViewModel,
    private val result: GeocodingResult,
) : () -> Unit {
  override operator fun invoke() {
    // The decision to add or remove is made inside toggleFavourite, not here.
    toggleFavourite(scope, vm, result)
  }
}
