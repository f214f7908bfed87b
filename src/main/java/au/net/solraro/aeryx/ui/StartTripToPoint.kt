package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.model.Waypoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// --- Search / trip helpers --------------------------------------------
// Looks up the tapped point off the main thread, then starts a trip to it,
// stops following any peer and records the place as a recent destination.

internal suspend fun startTripToPoint(vm: AeryxViewModel, coord: GeoPoint) {
  // The lookup runs on the IO dispatcher so geocoding never blocks the caller's thread; the trip
  // starts only after it returns.
  val result = withContext(Dispatchers.IO) { reverseGeocodeCoord(vm, coord) }
  vm.settings.startTrip(listOf(Waypoint.of(result)))
  // Starting a trip clears any follow target, so following a peer and a trip are never both
  // active.
  vm.settings.setFollowTargetID(null)
  vm.settings.recordRecent(result)
}
