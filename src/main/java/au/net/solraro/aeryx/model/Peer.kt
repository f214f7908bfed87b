/*
 * Holds the latest reported position, motion and fix details of a remote peer, in mutable fields
 * that can be updated in place, plus a trail of points. The derived properties format the raw
 * fields for display. staleText and isStale read the system clock on each access, so their results
 * change as time passes even when no field changes.
 */
package au.net.solraro.aeryx.model

/** A remote peer's reported state, as last received. */
data class Peer(
    val id: UInt,
    var coordinate: GeoPoint,
    var speedCms: Int = 0,
    var headingDeg: Double = 0.0,
    var altitudeM: Short = 0,
    var hdop: Double = 0.0,
    var fixType: Int = 0,
    var gpsSource: Int = 0,
    var groupID: UInt = 0u,
    var lastSeen: Long = System.currentTimeMillis(),
    var lastSeq: Int = -1,
    var lastTrailSeq: Int = -1,
    val trail: ArrayDeque<GeoPoint> = ArrayDeque(),
    var crumbAnchor: GeoPoint? = null,
    var disconnected: Boolean = false,
    var hAccM: Int? = null,
) {
    /**
     * Keeps only the low 16 bits of id as four zero-padded uppercase hex digits; for example,
     * 0x12ABCDEF gives "CDEF".
     */
    val shortID: String get() = "%04X".format((id and 0xFFFFu).toInt())
    /**
     * Converts cm/s to km/h, since 1 cm/s is 0.036 km/h; for example, 1000 cm/s gives 36.0.
     */
    val speedKph: Double get() = speedCms * 0.036
    val staleText: String
        get() {
            // Integer division truncates to whole seconds.
            val s = (System.currentTimeMillis() - lastSeen) / 1000
            // For example, 125 s shows "2m ago" and 7300 s shows "2h ago".
            return when {
                s < 60 -> "${s}s ago"
                s < 3600 -> "${s / 60}m ago"
                else -> "${s / 3600}h ago"
            }
        }
    /** True once nothing has been heard for 60s (10min for GPS source 2), or once disconnected. */
    val isStale: Boolean
        get() {
            // Being disconnected counts as stale at once, whatever lastSeen holds.
            if (disconnected) return true
            val timeout = if (gpsSource == 2) 600_000L else 60_000L
            return System.currentTimeMillis() - lastSeen > timeout
        }
}
