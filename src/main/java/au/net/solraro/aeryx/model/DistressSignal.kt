package au.net.solraro.aeryx.model

/**
 * Domain model for one distress signal.
 *
 * Two status strings cross the wire (`active` / `cancelled`); a wire
 * value the parser does not recognise yields null from `fromWire`.
 */
data class DistressSignal(
    val id: String,
    val deviceID: UInt,
    val groupID: UInt,
    val kind: Kind,
    val coordinate: GeoPoint,
    val message: String?,
    val status: Status,
    val createdAt: Long,
    val updatedAt: Long,
) {
    enum class Kind(val wireValue: String) {
        MANUAL("manual"),
        CRASH("crash");

        companion object {
            /**
             * Linear lookup over entries; an unknown or differently-cased wire string returns null
             * rather than throwing, so callers must decide how to drop it.
             */
            fun fromWire(value: String): Kind? = entries.firstOrNull { it.wireValue == value }
        }
    }

    enum class Status(val wireValue: String) {
        ACTIVE("active"),
        CANCELLED("cancelled");

        companion object {
            /**
             * Same contract as Kind: exact match only, null for anything other than the two known
             * strings.
             */
            fun fromWire(value: String): Status? = entries.firstOrNull { it.wireValue == value }
        }
    }
}
