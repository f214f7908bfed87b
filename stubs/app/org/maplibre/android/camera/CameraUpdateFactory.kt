// Stand-in for MapLibre's camera types (see ../maps/MapView.kt): a camera position is where the
// map looks, and an update is the position it moves the camera to.
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng

class CameraPosition(val target: LatLng?, val zoom: Double)

class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Double?)

object CameraUpdateFactory {
    @JvmStatic fun newLatLng(latLng: LatLng) = CameraUpdate(latLng, null)

    @JvmStatic fun newLatLngZoom(latLng: LatLng, zoom: Double) = CameraUpdate(latLng, zoom)
}
