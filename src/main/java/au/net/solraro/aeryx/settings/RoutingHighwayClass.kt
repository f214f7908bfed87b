/*
 * Each category pairs a stored integer with a label shown to users.
 */
package au.net.solraro.aeryx.settings

/**
 * Selectable highway categories for routing.
 */
enum class RoutingHighwayClass(val storageValue: Int, val displayName: String) {
    MAJOR(0, "Major roads"),
    LOCAL(1, "Local roads"),
    SERVICE(2, "Service roads"),
    TRACK(3, "Tracks (4WD/unsealed)"),
    FOOTPATH(4, "Footpaths & trails"),
    CYCLEWAY(5, "Cycleways");

    companion object {
        /**
         * Every class except FOOTPATH and CYCLEWAY starts enabled.
         */
        val defaultEnabled: Set<RoutingHighwayClass> = setOf(MAJOR, LOCAL, SERVICE, TRACK)
    }
}
