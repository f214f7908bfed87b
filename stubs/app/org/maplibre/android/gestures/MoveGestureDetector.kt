// Stand-in for the gesture detector MapLibre hands its move listeners (see ../maps/MapView.kt);
// the stand-in map makes one for a drag across it.
package org.maplibre.android.gestures

class MoveGestureDetector internal constructor()
