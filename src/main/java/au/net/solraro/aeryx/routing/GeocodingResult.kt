/*
 * Carries one search hit: a display name, detail text, a category and a coordinate. The category
 * enum maps stored numeric codes to icon names and labels.
 */
package au.net.solraro.aeryx.routing

import au.net.solraro.aeryx.model.GeoPoint

data class GeocodingResult(
    val name: String,
    val detail: String,
    val type: EntryType,
    val coordinate: GeoPoint,
) {
    /**
     * rawValue is the numeric code read from data; codes 0 to 10 are each used once.
     */
    enum class EntryType(val rawValue: Int, val icon: String, val displayLabel: String) {
        CITY(0, "location.fill", "City"),
        TOWN(1, "location.fill", "Town"),
        SUBURB(2, "mappin.circle", "Suburb"),
        VILLAGE(3, "mappin.circle", "Village"),
        LOCALITY(4, "mappin.circle", "Locality"),
        STREET(5, "road.lanes", "Street"),
        FUEL(6, "fuelpump", "Fuel"),
        FOOD(7, "fork.knife", "Food & Drink"),
        ACCOMMODATION(8, "bed.double", "Accommodation"),
        POI(9, "mappin", "Place"),
        ADDRESS(10, "house", "Address");

        companion object {
            /**
             * Unknown codes, such as 42, fall back to POI rather than failing, so such records
             * still load.
             */
            fun fromRaw(value: Int): EntryType = entries.firstOrNull { it.rawValue == value } ?: POI
        }
    }
}
