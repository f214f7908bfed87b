package au.net.solraro.aeryx.model

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sqrt

/**
 * A coordinate. [distanceTo] uses a flat-earth metres conversion
 * (111111 m per degree, longitude scaled by the cosine of the mean
 * latitude), fine for short distances.
 */
data class GeoPoint(val lat: Double, val lon: Double) {
    fun distanceTo(other: GeoPoint): Double {
        val dy = (other.lat - lat) * 111111.0
        // The cosine of the mean latitude shrinks longitude degrees, e.g. at 60° one degree is
        // about 55.6 km rather than 111.1 km.
        val dx = (other.lon - lon) * 111111.0 * cos(
            ((lat + other.lat) * 0.5) * PI / 180.0,
        )
        return sqrt(dx * dx + dy * dy)
    }
}
