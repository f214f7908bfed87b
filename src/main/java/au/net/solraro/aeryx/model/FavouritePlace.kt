package au.net.solraro.aeryx.model

import au.net.solraro.aeryx.routing.GeocodingResult
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import kotlin.math.abs

/**
 * A saved place: device-local name/detail/kind/coordinate snapshot,
 * persisted as a JSON array blob.
 */
data class FavouritePlace(
    val id: String,
    val name: String,
    val detail: String,
    val kind: GeocodingResult.EntryType,
    val lat: Double,
    val lon: Double,
) {
    val coordinate: GeoPoint get() = GeoPoint(lat, lon)

    /** Reverses from(): the GeocodingResult back from a stored place. */
    val asGeocodingResult: GeocodingResult get() = GeocodingResult(
        name = name,
        detail = detail,
        type = kind,
        coordinate = coordinate,
    )

    /** Exact name AND raw coordinate within 1e-4 degrees on each axis,
     * no normalisation. */
    fun matches(result: GeocodingResult): Boolean {
        // 0.0001 degrees is about 11 m of latitude, so nearby results with the same name count as
        // equal.
        return name == result.name &&
            abs(lat - result.coordinate.lat) < 0.0001 &&
            abs(lon - result.coordinate.lon) < 0.0001
    }

    fun toJSON(): JSONObject = JSONObject().apply {
        put("id", id)
        put("name", name)
        put("detail", detail)
        put("kind", kind.rawValue)
        put("lat", lat)
        put("lon", lon)
    }

    companion object {
        /** Mint a new place from a geocoding result. Name/detail/kind/
         * coordinate are copied as-is, no normalisation. */
        fun from(
            result: GeocodingResult,
            id: String = UUID.randomUUID().toString(),
        ): FavouritePlace = FavouritePlace(
            id = id,
            name = result.name,
            detail = result.detail,
            kind = result.type,
            lat = result.coordinate.lat,
            lon = result.coordinate.lon,
        )

        /** Returns null for an entry without an id. */
        fun fromJSON(obj: JSONObject): FavouritePlace? {
            // A missing or empty id is treated as unusable, so such entries are skipped by
            // listFromJSON.
            val id = obj.optString("id", "")
            if (id.isEmpty()) return null
            return FavouritePlace(
                id = id,
                name = obj.optString("name", ""),
                detail = obj.optString("detail", ""),
                kind = GeocodingResult.EntryType.fromRaw(obj.optInt("kind", -1)),
                lat = obj.optDouble("lat"),
                lon = obj.optDouble("lon"),
            )
        }

        fun listFromJSON(json: String): List<FavouritePlace> {
            return try {
                val arr = JSONArray(json)
                (0 until arr.length()).mapNotNull { i -> fromJSON(arr.getJSONObject(i)) }
            } catch (e: Throwable) {
                emptyList() // treat a corrupt blob as no favourites
            }
        }

        fun listToJSON(list: List<FavouritePlace>): String =
            JSONArray(list.map { it.toJSON() }).toString()
    }
}
