// Stand-in for MapLibre's GeoJSON source (see ../../maps/MapView.kt): it keeps the features it is
// given, for the stand-in map has no renderer to hand them to.
package org.maplibre.android.style.sources

import org.maplibre.geojson.FeatureCollection

abstract class Source(val id: String)

class GeoJsonSource(id: String, features: FeatureCollection) : Source(id) {
    /** The features last given. */
    var features: FeatureCollection = features
        private set

    fun setGeoJson(features: FeatureCollection) {
        this.features = features
    }
}
