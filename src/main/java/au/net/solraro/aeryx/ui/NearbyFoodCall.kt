/*
 * Wraps a nearby-POI lookup for food around a fixed center as a suspending call that returns the
 * view model's result untyped.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.routing.GeocodingResult
import kotlinx.coroutines.CoroutineScope

// Looks up food places near the given point.
internal class NearbyFoodCall(private val vm: AeryxViewModel, private val center: GeoPoint) :
    suspend (CoroutineScope) -> Any? {
  /**
   * Ignores the scope argument; only vm and center matter.
   */
  override suspend operator fun invoke(p1: CoroutineScope): Any? {
    return vm.nearbyPOIs(listOf(GeocodingResult.EntryType.FOOD), center)
  }
}
