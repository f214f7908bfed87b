package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.model.FavouritePlace
import au.net.solraro.aeryx.routing.GeocodingResult

// Selects a favourite place as a geocoding result.
internal class FavouriteClickAction(
    private val onSelect: (GeocodingResult) -> Unit,
    private val place: FavouritePlace,
) : () -> Unit {
  override operator fun invoke() {
    // Converts the stored place into a result so selection shares the path used by search results.
    onSelect(place.asGeocodingResult)
  }
}
