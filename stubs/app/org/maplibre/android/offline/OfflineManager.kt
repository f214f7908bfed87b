// Stand-in for MapLibre's offline tile store (OfflineManager, OfflineRegion and the types they
// pass): the real one needs MapLibre's native library, which cannot load on a JVM. It keeps the
// packs it is given, one store per application, and reports their download status on the main
// thread as the real one does. No tiles are fetched, so a pack is complete once it is made active.
package org.maplibre.android.offline

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.maplibre.geojson.Geometry

class OfflineManager private constructor(private val context: Context) {
    interface CreateOfflineRegionCallback {
        fun onCreate(offlineRegion: OfflineRegion)
        fun onError(error: String)
    }

    interface ListOfflineRegionsCallback {
        fun onList(offlineRegions: Array<OfflineRegion>?)
        fun onError(error: String)
    }

    internal val main = Handler(Looper.getMainLooper())
    internal val regions = mutableListOf<OfflineRegion>()
    private var nextId = 1L

    fun createOfflineRegion(definition: OfflineGeometryRegionDefinition, metadata: ByteArray, callback: CreateOfflineRegionCallback) {
        // Regions live only in this list, so a manager made for another application context starts
        // empty. The real MapLibre store keeps regions in its database across runs.
        val region = synchronized(regions) { OfflineRegion(this, nextId++, definition, metadata).also { regions += it } }
        main.post { callback.onCreate(region) }
    }

    fun listOfflineRegions(callback: ListOfflineRegionsCallback) {
        main.post { callback.onList(synchronized(regions) { regions.toTypedArray() }) }
    }

    companion object {
        private var instance: OfflineManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): OfflineManager =
            instance?.takeIf { it.context === context.applicationContext }
                ?: OfflineManager(context.applicationContext).also { instance = it }
    }
}

class OfflineRegion internal constructor(
    private val manager: OfflineManager,
    val id: Long,
    val definition: OfflineGeometryRegionDefinition,
    val metadata: ByteArray,
) {
    interface OfflineRegionObserver {
        fun onStatusChanged(status: OfflineRegionStatus)
        fun onError(error: OfflineRegionError)
        fun mapboxTileCountLimitExceeded(limit: Long)
    }

    interface OfflineRegionStatusCallback {
        fun onStatus(status: OfflineRegionStatus?)
        fun onError(error: String)
    }

    interface OfflineRegionDeleteCallback {
        fun onDelete()
        fun onError(error: String)
    }

    companion object {
        const val STATE_INACTIVE = 0
        const val STATE_ACTIVE = 1
    }

    private var observer: OfflineRegionObserver? = null
    @Volatile private var status = OfflineRegionStatus(STATE_INACTIVE, false)

    fun setObserver(observer: OfflineRegionObserver?) {
        this.observer = observer
    }

    /**
     * Only a change to active reaches the observer, once and with no progress. The real region
     * reports status repeatedly as tiles download.
     */
    fun setDownloadState(state: Int) {
        status = OfflineRegionStatus(state, status.isComplete || state == STATE_ACTIVE)
        val now = status
        if (state == STATE_ACTIVE) manager.main.post { observer?.onStatusChanged(now) }
    }

    fun getStatus(callback: OfflineRegionStatusCallback) {
        val now = status
        manager.main.post { callback.onStatus(now) }
    }

    fun delete(callback: OfflineRegionDeleteCallback) {
        synchronized(manager.regions) { manager.regions -= this }
        manager.main.post { callback.onDelete() }
    }
}

/**
 * Only state and completeness are kept. The real status also carries resource and tile counts.
 */
class OfflineRegionStatus(val downloadState: Int, val isComplete: Boolean)

class OfflineRegionError(val reason: String, val message: String)

class OfflineGeometryRegionDefinition(
    val styleURL: String,
    val geometry: Geometry,
    val minZoom: Double,
    val maxZoom: Double,
    val pixelRatio: Float,
)
