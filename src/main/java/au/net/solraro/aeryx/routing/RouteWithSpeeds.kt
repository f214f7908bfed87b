package au.net.solraro.aeryx.routing

import au.net.solraro.aeryx.model.GeoPoint

/**
 * A route's points and the speed (km/h) of each segment between them, one fewer than the points.
 */
typealias RouteWithSpeeds = Pair<List<GeoPoint>, List<Double>>
