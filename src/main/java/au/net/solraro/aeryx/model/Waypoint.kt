package au.net.solraro.aeryx.model

import au.net.solraro.aeryx.routing.GeocodingResult
import org.json.JSONArray
import org.json.JSONObject

/**
 * A stop on the current trip: name and coordinate snapshot, persisted as a
 * JSON array blob.
 */
data class Waypoint(
    val name: String,
    val lat: Double,
    val lon: Double,
) {
    fun toJSON(): JSONObject = JSONObject().apply {
        put("name", name)
        put("lat", lat)
        put("lon", lon)
    }

    companion object {
        /** A stop at a geocoding result; name and coordinate copied as-is. */
        fun of(result: GeocodingResult): Waypoint = Waypoint(
            name = result.name,
            lat = result.coordinate.lat,
            lon = result.coordinate.lon,
        )

        /**
         * Any parse failure, such as a blob that is not an array or an element that is not an
         * object, yields an empty list rather than the stops read so far.
         */
        fun listFromJSON(json: String): List<Waypoint> {
            return try {
                val arr = JSONArray(json)
                (0 until arr.length()).map { i ->
                    val obj = arr.getJSONObject(i)
                    // A missing name becomes empty; a missing or non-numeric lat or lon becomes
                    // NaN, because optDouble without a fallback returns NaN.
                    Waypoint(
                        name = obj.optString("name", ""),
                        lat = obj.optDouble("lat"),
                        lon = obj.optDouble("lon"),
                    )
                }
            } catch (e: Throwable) {
                emptyList() // treat a corrupt blob as no trip
            }
        }

        fun listToJSON(list: List<Waypoint>): String =
            JSONArray(list.map { it.toJSON() }).toString()
    }
}
