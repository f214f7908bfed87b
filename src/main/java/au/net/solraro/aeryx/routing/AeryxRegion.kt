/*
 * Describes named rectangular latitude/longitude boxes, each with a size figure, and tests whether
 * a point lies inside one. A fixed list holds seven predefined boxes.
 */
package au.net.solraro.aeryx.routing

data class AeryxRegion(
    val code: String,
    val name: String,
    val sizeMB: Int,
    val minLat: Double,
    val minLon: Double,
    val maxLat: Double,
    val maxLon: Double,
) {
    /**
     * Both ranges are inclusive, so edge points count as inside. Boxes overlap: latitude -35,
     * longitude 141.0 falls in both sa and vic.
     */
    fun contains(lat: Double, lon: Double): Boolean {
        return lat in minLat..maxLat && lon in minLon..maxLon
    }

    companion object {
        /**
         * Arguments follow constructor order: code, name, size, then minLat, minLon, maxLat,
         * maxLon.
         */
        val all = listOf(
            AeryxRegion("nsw-act", "NSW & ACT", 430, -37.6, 140.9, -28.1, 153.7),
            AeryxRegion("vic", "Victoria", 300, -39.2, 140.9, -33.9, 150.1),
            AeryxRegion("qld", "Queensland", 420, -29.2, 137.9, -10.0, 153.6),
            AeryxRegion("sa", "South Australia", 230, -38.2, 129.0, -26.0, 141.1),
            AeryxRegion("wa", "Western Australia", 380, -35.2, 112.8, -13.6, 129.1),
            AeryxRegion("tas", "Tasmania", 80, -43.7, 144.4, -39.4, 148.6),
            AeryxRegion("nt", "Northern Territory", 90, -26.1, 128.9, -10.8, 138.2),
        )
    }
}
