/*
 * Starts a one-waypoint trip to a geocoding result, sets the follow target to null, then records
 * the result as recent.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.model.Waypoint
import au.net.solraro.aeryx.routing.GeocodingResult

internal suspend fun startTripFromResult(vm: AeryxViewModel, result: GeocodingResult) {
  vm.settings.startTrip(listOf(Waypoint.of(result)))
  vm.settings.setFollowTargetID(null)
  vm.settings.recordRecent(result)
}
