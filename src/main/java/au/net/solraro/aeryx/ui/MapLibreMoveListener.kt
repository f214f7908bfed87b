package au.net.solraro.aeryx.ui

import org.maplibre.android.gestures.MoveGestureDetector

/**
 * Fires [onUserPan] when the user starts dragging the map.
 */
class MapLibreMoveListener(
    private val onUserPan: () -> Unit,
) : org.maplibre.android.maps.MapLibreMap.OnMoveListener {
    /**
     * Only the start of a drag is reported, so a long pan calls onUserPan once and not on every
     * move event.
     */
    override fun onMoveBegin(detector: MoveGestureDetector) {
        onUserPan()
    }

    override fun onMove(detector: MoveGestureDetector) {
        // no-op
    }

    override fun onMoveEnd(detector: MoveGestureDetector) {
        // no-op
    }
}
