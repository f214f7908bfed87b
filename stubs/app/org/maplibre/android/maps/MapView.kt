// Stand-in for MapLibre's map view and map (MapView, MapLibreMap, Style): the real ones draw with
// MapLibre's native renderer, which cannot load on a JVM. This one draws a plain placeholder and
// keeps what it is given: the camera, the style's sources (with their features) and layers, so
// what the app puts on the map can be read. A tap reports the position under the finger, a drag
// moves the camera and tells the move listeners, as the real map does.
package org.maplibre.android.maps

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.gestures.MoveGestureDetector
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.sources.Source

fun interface OnMapReadyCallback {
    fun onMapReady(map: MapLibreMap)
}

class MapView(context: Context) : FrameLayout(context) {
    private val map = MapLibreMap()
    private val main = Handler(Looper.getMainLooper())
    private var down: MotionEvent? = null
    private var dragging = false

    init {
        setBackgroundColor(Color.rgb(0x2B, 0x2D, 0x30))
    }

    /** The map is handed over once the view is ready, never within this call. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        main.post { callback.onMapReady(map) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val start = down
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { down = MotionEvent.obtain(event); dragging = false }
            MotionEvent.ACTION_MOVE -> if (start != null) {
                val slop = ViewConfiguration.get(context).scaledTouchSlop
                if (!dragging && (abs(event.x - start.x) > slop || abs(event.y - start.y) > slop)) {
                    dragging = true
                    map.moveListeners.forEach { it.onMoveBegin(MoveGestureDetector()) }
                }
                if (dragging) {
                    map.cameraPosition = CameraPosition(at(width / 2f - (event.x - start.x), height / 2f - (event.y - start.y)), map.cameraPosition.zoom)
                    map.moveListeners.forEach { it.onMove(MoveGestureDetector()) }
                }
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) map.moveListeners.forEach { it.onMoveEnd(MoveGestureDetector()) }
                else map.clickListeners.any { it.onMapClick(at(event.x, event.y)) }
                down = null
            }
        }
        return true
    }

    /** The position under a point of the view, in web-mercator metres per pixel at the camera's zoom. */
    private fun at(x: Float, y: Float): LatLng {
        val target = map.cameraPosition.target ?: LatLng(0.0, 0.0)
        val metresPerPixel = 40_075_016.686 * cos(Math.toRadians(target.latitude)) /
            (512 * 2.0.pow(map.cameraPosition.zoom)) / resources.displayMetrics.density
        val lat = target.latitude - (y - height / 2f) * metresPerPixel / 111_320.0
        val lon = target.longitude + (x - width / 2f) * metresPerPixel / (111_320.0 * cos(Math.toRadians(target.latitude)))
        return LatLng(lat, lon)
    }
}

class MapLibreMap internal constructor() {
    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng): Boolean
    }

    interface OnMoveListener {
        fun onMoveBegin(detector: MoveGestureDetector)
        fun onMove(detector: MoveGestureDetector)
        fun onMoveEnd(detector: MoveGestureDetector)
    }

    internal val clickListeners = mutableListOf<OnMapClickListener>()
    internal val moveListeners = mutableListOf<OnMoveListener>()
    private val main = Handler(Looper.getMainLooper())

    var cameraPosition = CameraPosition(null, 0.0)
        internal set

    var style: Style? = null
        private set

    fun setStyle(builder: Style.Builder, callback: Style.OnStyleLoaded) {
        val loaded = Style(builder.uri)
        main.post { style = loaded; callback.onStyleLoaded(loaded) }
    }

    /** The stand-in has no frames to animate through: the camera is there at once. */
    fun animateCamera(update: CameraUpdate) {
        cameraPosition = CameraPosition(update.target, update.zoom ?: cameraPosition.zoom)
    }

    fun addOnMapClickListener(listener: OnMapClickListener) {
        clickListeners += listener
    }

    fun addOnMoveListener(listener: OnMoveListener) {
        moveListeners += listener
    }
}

class Style internal constructor(val uri: String?) {
    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    class Builder {
        internal var uri: String? = null
            private set

        fun fromUri(uri: String) = apply { this.uri = uri }
    }

    val sources = mutableListOf<Source>()
    val layers = mutableListOf<Layer>()

    /**
     * A source whose id is already in the style is added again here, and getSourceAs then finds
     * the first; MapLibre throws on such a duplicate.
     */
    fun addSource(source: Source) {
        sources += source
    }

    fun addLayer(layer: Layer) {
        layers += layer
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Source> getSourceAs(id: String): T? = sources.firstOrNull { it.id == id } as T?
}
