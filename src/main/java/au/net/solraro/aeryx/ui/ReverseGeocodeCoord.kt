package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.model.GeoPoint

/**
 * Passes a coordinate to the view model's reverse geocoder and returns its result unchanged.
 */
suspend fun reverseGeocodeCoord(vm: AeryxViewModel, coord: GeoPoint) = vm.reverseGeocode(coord)
