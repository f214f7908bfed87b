// Stand-in for MapLibre's geometry types, whose real SDK is not on the class path (see
// ../MapLibre.kt). The app names them only as the class of a parcel read (ble/BleCompatHelper).
package org.maplibre.android.geometry

class LatLng

class LatLngBounds
