// Stand-in for MapLibre's geometry types, whose real SDK is not on the class path (see
// ../MapLibre.kt). ble/FrameworkCompat names them as the class of a parcel read; the map screen
// hands the stand-in map its positions as LatLng.
package org.maplibre.android.geometry

/**
 * Takes any values here; MapLibre's LatLng throws on a latitude outside -90 to 90.
 */
class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds
