/*
 * Manages downloadable offline regions: it fetches each region's routing and geocoding files from
 * a release host, loads them into per-region OfflineRouter and GeocodingService instances, and
 * creates MapLibre offline tile packs for the same area. Work runs on an IO coroutine scope, and
 * progress is published through StateFlows: per-region RegionState, release date, update-check
 * flag, and expected versus completed tile-pack counts. Control flows from downloadAndLoad to
 * loadRegion to downloadTilesIfNeeded, each launching its own coroutine. Queries such as route,
 * search and nearby fan out over whichever regions are loaded. Tile progress is rebuilt from packs
 * already on the device at construction, and tile downloads wait for that listing before deciding
 * whether to create packs.
 */
package au.net.solraro.aeryx.routing

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.settings.RoutingHighwayClass

import java.io.File
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject
import org.maplibre.android.offline.OfflineManager
import org.maplibre.android.offline.OfflineRegion
import org.maplibre.android.offline.OfflineRegionError
import org.maplibre.android.offline.OfflineRegionStatus
import org.maplibre.android.offline.OfflineGeometryRegionDefinition
import org.maplibre.geojson.Feature

class RegionManager(private val context: Context) {

    companion object {
        private const val TAG = "RegionManager"

        // Tile-pack style and zoom range.
        internal const val TILE_STYLE_URL = "https://tiles.openfreemap.org/styles/liberty"
        private const val TILE_MIN_ZOOM = 4.0
        private const val TILE_MAX_ZOOM = 14.0
    }

    /**
     * SupervisorJob keeps one failed download or load from cancelling sibling coroutines launched
     * on the same scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val client = OkHttpClient()
    private val prefs = context.getSharedPreferences("aeryx_regions", Context.MODE_PRIVATE)
    // Hosts the release is looked up on and its files downloaded from; prefs "apiHost" and
    // "downloadHost" point them elsewhere (a local stand-in in tests and runs).
    private val apiHost get() = prefs.getString("apiHost", "https://api.github.com")
    private val downloadHost get() = prefs.getString("downloadHost", "https://github.com")

    /**
     * Keyed by region code; every code in AeryxRegion.all gets an entry at construction, and
     * setState adds or replaces one at a time.
     */
    private val _states = MutableStateFlow<Map<String, RegionState>>(emptyMap())
    private val _releaseDate = MutableStateFlow<String?>(null)
    private val _isCheckingForUpdates = MutableStateFlow(false)
    /**
     * Per region, the number of tile packs expected and the number finished (completed, failed or
     * over the tile limit); tilesReady compares the two.
     */
    private val _tileChunksExpected = MutableStateFlow<Map<String, Int>>(emptyMap())
    private val _tileChunksCompleted = MutableStateFlow<Map<String, Int>>(emptyMap())

    val releaseDate: StateFlow<String?> = _releaseDate
    val states: StateFlow<Map<String, RegionState>> = _states
    val tileChunksCompleted: StateFlow<Map<String, Int>> = _tileChunksCompleted
    val tileChunksExpected: StateFlow<Map<String, Int>> = _tileChunksExpected

    /**
     * Concurrent maps because coroutines on IO threads write them while callers on other threads
     * query them.
     */
    private val routers = ConcurrentHashMap<String, OfflineRouter>()
    val isCheckingForUpdates: StateFlow<Boolean> = _isCheckingForUpdates
    private val geocoders = ConcurrentHashMap<String, GeocodingService>()
    private val remoteDate = ConcurrentHashMap<String, Long>()
    /**
     * Codes whose load is in progress; add() returning false stops a second concurrent loadRegion
     * for the same code.
     */
    private val loading: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private val offlineManager: OfflineManager = OfflineManager.getInstance(context)
    // MapLibre tile-pack ids -> owning region code.
    private val tileRegionOwner = ConcurrentHashMap<Long, String>()
    // Completed once the packs already on the device have been listed, or the listing failed.
    private val existingPacksListed = CompletableDeferred<Unit>()

    /**
     * A region counts as Downloaded when its router file exists; the geocoder file is not checked
     * here, and loadRegion treats it as optional.
     */
    init {
        // Restore downloaded state from disk
        val restored = AeryxRegion.all.associate { region ->
            region.code to if (routerFile(region.code).exists()) RegionState.Downloaded
                           else RegionState.NotDownloaded
        }
        _states.value = restored
        // Rebuild tile progress from packs already on the device.
        seedTileChunkStateFromExistingPacks()
    }

    /**
     * Reads the release's published_at, and when it parses stores it both in releaseDate and in
     * prefs as epoch milliseconds, which updateAvailable compares against file times.
     */
    fun checkForUpdates() {
        _isCheckingForUpdates.value = true
        scope.launch {
            try {
                val request = Request.Builder()
                    .url("$apiHost/repos/example-org/aeryx-data/releases/tags/osm-data")
                    .header("Accept", "application/vnd.github+json")
                    .build()
                val body = client.newCall(request).execute().use { response ->
                    response.body?.string()
                } ?: return@launch
                val publishedAt = JSONObject(body).optString("published_at")
                val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                formatter.timeZone = TimeZone.getTimeZone("UTC")
                // An unparseable or missing date leaves the previous release date in place, but
                // the check time below is still recorded.
                runCatching { formatter.parse(publishedAt) }.getOrNull()?.let { parsed ->
                    _releaseDate.value = publishedAt
                    prefs.edit().putLong("remoteReleaseMs", parsed.time).apply()
                }
                prefs.edit().putLong("lastUpdateCheck", System.currentTimeMillis()).apply()
            } catch (_: Exception) {
            } finally {
                _isCheckingForUpdates.value = false
            }
        }
    }

    fun checkForUpdatesIfNeeded() {
        val last = prefs.getLong("lastUpdateCheck", 0L)
        // The threshold is 86,400,000 ms (24 hours); with no stored check the default 0 makes the
        // difference huge, so the first call always checks.
        if (System.currentTimeMillis() - last > 24 * 60 * 60 * 1000L) {
            checkForUpdates()
        }
    }

    /**
     * The overall progress splits 90/10 between the two files: the router file maps 0..1 to 0..0.9
     * and the geocoder file to 0.9..1.0, so a geocoder half done reads 0.95.
     */
    fun downloadAndLoad(code: String) {
        scope.launch {
            setState(code, RegionState.Downloading(0f))
            try {
                val base = "$downloadHost/example-org/aeryx-data/releases/download/osm-data"
                // If this succeeds but the geocoder download throws, the router file stays on disk
                // while the state becomes Error.
                downloadFile("$base/$code.aerx", routerFile(code)) { p ->
                    setState(code, RegionState.Downloading(p * 0.9f))
                }
                downloadFile("$base/$code.aerxg", geocoderFile(code)) { p ->
                    setState(code, RegionState.Downloading(0.9f + p * 0.1f))
                }
                // loadRegion launches its own coroutine, so the Ready state and tile packs follow
                // asynchronously after this returns.
                loadRegion(code)
            } catch (e: Exception) {
                Log.e(TAG, "downloadAndLoad $code failed", e)
                setState(code, RegionState.Error(e.message ?: "Download failed"))
            }
        }
    }

    fun loadRegion(code: String) {
        scope.launch {
            // Returns early when the region is already loaded or another load holds the code in
            // the loading set.
            if (routers.containsKey(code) || !loading.add(code)) return@launch
            setState(code, RegionState.Loading)
            try {
                val router = OfflineRouter(routerFile(code), code, regionName(code))
                // The geocoder is optional; without its file the region routes but contributes
                // nothing to search, nearby or nearestAddress.
                val geocoder = if (geocoderFile(code).exists())
                    GeocodingService(geocoderFile(code)) else null
                // Published only after both objects are built, so a constructor failure leaves
                // neither map holding a half-loaded region.
                routers[code] = router
                geocoder?.let { geocoders[code] = it }
                loading.remove(code)
                setState(code, RegionState.Ready)
                // Start the offline tile packs for this region.
                downloadTilesIfNeeded(code)
            } catch (e: Exception) {
                loading.remove(code)
                setState(code, RegionState.Error(e.message ?: "Load failed"))
            }
        }
    }

    /**
     * Dropping the router and geocoder from the maps takes the region out of every query;
     * deleteFiles also clears its tile packs and progress counts.
     */
    fun unload(code: String, deleteFiles: Boolean) {
        routers.remove(code)
        geocoders.remove(code)
        if (deleteFiles) {
            routerFile(code).delete()
            geocoderFile(code).delete()
            setState(code, RegionState.NotDownloaded)
            // Also remove the offline tile pack so it stops auto-downloading.
            removeTilePacks(code)
        } else {
            setState(code, RegionState.Downloaded)
        }
    }

    /**
     * Removing the router first matters: loadRegion skips codes already in routers, so without
     * this the fresh files would never be loaded.
     */
    fun update(code: String) {
        routers.remove(code)
        geocoders.remove(code)
        downloadAndLoad(code)
    }

    val hasAnyRouter: Boolean get() = routers.isNotEmpty()

    /**
     * Asks loaded regions in map iteration order and returns the first non-null name, not the
     * closest across regions.
     */
    fun nearestRoadName(coordinate: GeoPoint): String? =
        routers.values.firstNotNullOfOrNull { it.nearestRoadName(coordinate) }

    fun route(
        from: GeoPoint,
        to: GeoPoint,
        bearingFrom: Double? = null,
        bearingTo: Double? = null,
        allowedClasses: Set<RoutingHighwayClass> = RoutingHighwayClass.defaultEnabled,
    ): List<GeoPoint>? {
        // The first router that returns a route wins; regions are not combined, so a trip spanning
        // two regions yields null unless one router covers both ends.
        for (router in routers.values) {
            router.route(from, to, bearingFrom, bearingTo, allowedClasses)?.let { return it }
        }
        return null
    }

    fun routeWithSpeeds(
        from: GeoPoint,
        to: GeoPoint,
        bearingFrom: Double? = null,
        bearingTo: Double? = null,
        allowedClasses: Set<RoutingHighwayClass> = RoutingHighwayClass.defaultEnabled,
    ): RouteWithSpeeds? {
        for (router in routers.values) {
            // The second component's Int values are widened to Double to build the RouteWithSpeeds
            // result.
            router.routeWithSpeeds(from, to, bearingFrom, bearingTo, allowedClasses)?.let { return it.first to it.second.map(Int::toDouble) }
        }
        return null
    }

    /**
     * Each geocoder returns up to limit hits; duplicates are dropped by the concatenation of name
     * and latitude, so identical names at the same latitude in two regions keep only the first.
     */
    fun search(query: String, limit: Int = 20) =
        geocoders.values.flatMap { it.search(query, limit) }
            .distinctBy { it.name + it.coordinate.lat }
            .take(limit)

    /**
     * Results from all regions are merged and re-sorted by distance to near before trimming, so
     * the closest limit entries win regardless of region.
     */
    fun nearby(types: Set<GeocodingResult.EntryType>, near: GeoPoint, limit: Int = 10) =
        geocoders.values.flatMap { it.nearby(types, near, limit) }
            .sortedBy { it.coordinate.distanceTo(near) }
            .take(limit)

    fun nearestAddress(coordinate: GeoPoint, radius: Double): GeocodingResult? =
        geocoders.values.mapNotNull { it.nearestAddress(coordinate, radius) }
            .minByOrNull { it.coordinate.distanceTo(coordinate) }

    /**
     * Only regions in Downloaded state are loaded; Ready, Loading, Downloading and NotDownloaded
     * regions containing the point are left alone.
     */
    fun autoLoadIfNeeded(point: GeoPoint) {
        for (region in AeryxRegion.all) {
            if (region.contains(point.lat, point.lon) && _states.value[region.code] is RegionState.Downloaded) {
                loadRegion(region.code)
            }
        }
    }

    /**
     * Compares the release time from checkForUpdates with the router file's modification time,
     * which is when its download finished, so a release published after the download reports true.
     */
    fun updateAvailable(code: String): Boolean {
        val remote = prefs.getLong("remoteReleaseMs", 0L)
        if (remote == 0L) return false // no release info yet
        val file = routerFile(code)
        if (!file.exists()) return false
        // Newer release than the downloaded file.
        return remote > file.lastModified()
    }

    /**
     * Runs synchronously on the calling coroutine's thread and throws on a non-success status,
     * missing body or failed rename, which downloadAndLoad turns into an Error state.
     */
    private fun downloadFile(url: String, file: File, onProgress: (Float) -> Unit) {
        Log.d(TAG, "downloadFile: GET $url")
        val request = Request.Builder().url(url).build()
        client.newCall(request).execute().use { response ->
            val redirected = response.priorResponse?.request?.url ?: "none"
            Log.d(TAG, "downloadFile: ${response.code} ${response.message} (redirected=$redirected) → $url")
            if (!response.isSuccessful) throw Exception("HTTP ${response.code} for $url")
            val body = response.body ?: throw Exception("Empty response for $url")
            // A content length of zero or less (unknown) becomes null, so no intermediate progress
            // is reported and only the final 1f arrives.
            val total = body.contentLength().takeIf { it > 0 }
            Log.d(TAG, "downloadFile: content-length=$total dest=${file.absolutePath}")
            var downloaded = 0L
            var lastUpdate = 0L
            // Written beside the file and moved into place once whole, so a download cut off
            // midway leaves the file it would replace (or none) as it was.
            val part = File(file.path + ".part")
            part.outputStream().use { out ->
                body.source().inputStream().use { input ->
                    val buf = ByteArray(8192)
                    var bytes = input.read(buf)
                    while (bytes != -1) {
                        out.write(buf, 0, bytes)
                        downloaded += bytes
                        total?.let {
                            val now = System.currentTimeMillis()
                            // Throttled to at most one callback per 100 ms so setState is not
                            // flooded; e.g. 4 MB of 16 MB reports 0.25.
                            if (now - lastUpdate > 100) { onProgress(downloaded.toFloat() / it); lastUpdate = now }
                        }
                        bytes = input.read(buf)
                    }
                }
            }
            // renameTo replaces the target in one step; if the copy above throws, the .part file
            // is left behind and the target untouched.
            if (!part.renameTo(file)) throw Exception("Could not save ${file.name}")
            onProgress(1f) // guarantee final value
            Log.d(TAG, "downloadFile: done, wrote $downloaded bytes to ${file.absolutePath}")
        }
    }

    // Kick off offline tile packs for a loaded region, one per GeoJSON feature.
    // Skips if packs for `code` are already tracked.
    private fun downloadTilesIfNeeded(code: String) {
        scope.launch {
            // Packs already on the device are counted first, so none is made again.
            existingPacksListed.await()
            // Packs listed from the device already set an expected count for this code, so a
            // reload does not create a second set.
            if (_tileChunksExpected.value.containsKey(code)) return@launch
            try {
                val url = "$downloadHost/example-org/aeryx-data/releases/download/tile-regions/$code.geojson"
                val request = Request.Builder()
                    .url(url)
                    .build()
                val json = client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw Exception("HTTP ${response.code} for $url")
                    response.body?.string() ?: throw Exception("Empty response for $url")
                }
                val features = JSONObject(json).optJSONArray("features") ?: return@launch
                if (features.length() == 0) return@launch

                // Counts are set before any pack is created, so tilesReady stays false until every
                // feature has been accounted for.
                _tileChunksExpected.value = _tileChunksExpected.value + (code to features.length())
                _tileChunksCompleted.value = _tileChunksCompleted.value + (code to 0)

                for (i in 0 until features.length()) {
                    // Wrap the bare geometry in a Feature with empty properties so it can be parsed.
                    val geometryJson = features.getJSONObject(i).optJSONObject("geometry") ?: run {
                        // A feature without geometry still counts as finished, so the completed
                        // count can reach the expected count.
                        incrementTileCompleted(code); continue
                    }
                    val geometry = try {
                        Feature.fromJson(JSONObject().apply {
                            put("type", "Feature")
                            put("properties", JSONObject())
                            put("geometry", geometryJson)
                        }.toString()).geometry()
                            ?: throw IllegalStateException("null geometry")
                    } catch (e: Exception) {
                        incrementTileCompleted(code)
                        continue
                    }
                    // Tile pixel density follows the device screen, with zoom limited to the
                    // companion's range of 4 to 14.
                    val definition = OfflineGeometryRegionDefinition(
                        TILE_STYLE_URL,
                        geometry,
                        TILE_MIN_ZOOM,
                        TILE_MAX_ZOOM,
                        context.resources.displayMetrics.density,
                    )
                    // The region code is stored as the pack's metadata bytes; removeTilePacks and
                    // the startup listing read it back with String(metadata) to find each pack's
                    // owner.
                    offlineManager.createOfflineRegion(definition, code.toByteArray(), object : OfflineManager.CreateOfflineRegionCallback {
                        override fun onCreate(offlineRegion: OfflineRegion) {
                            tileRegionOwner[offlineRegion.id] = code
                            offlineRegion.setObserver(object : OfflineRegion.OfflineRegionObserver {
                                override fun onStatusChanged(status: OfflineRegionStatus) {
                                    // Fires on each status change, so the count rises whenever a
                                    // status reports complete.
                                    if (status.isComplete) incrementTileCompleted(code)
                                }
                                override fun onError(error: OfflineRegionError) {
                                    Log.e(TAG, "tile pack error for $code: ${error.reason} ${error.message}")
                                    incrementTileCompleted(code)
                                }
                                override fun mapboxTileCountLimitExceeded(limit: Long) {
                                    // Count this chunk as done so "tiles ready" can still complete.
                                    Log.e(TAG, "tile pack for $code hit the tile-count limit ($limit)")
                                    incrementTileCompleted(code)
                                }
                            })
                            // Packs start inactive after creation; setting ACTIVE begins the tile
                            // download.
                            offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE)
                        }
                        override fun onError(error: String) {
                            Log.e(TAG, "createOfflineRegion failed for $code: $error")
                            incrementTileCompleted(code)
                        }
                    })
                }
            } catch (e: Exception) {
                Log.e(TAG, "downloadTilesIfNeeded $code failed", e)
            }
        }
    }

    // True once every expected tile pack for the region has finished.
    fun tilesReady(code: String): Boolean {
        // A region with no tracked packs, or an expected count of zero, is never ready; e.g.
        // expected 3 and completed 3 gives true.
        val expected = _tileChunksExpected.value[code] ?: return false
        if (expected <= 0) return false
        return (_tileChunksCompleted.value[code] ?: 0) >= expected
    }

    private fun incrementTileCompleted(code: String) {
        // update() retries on a concurrent change, so increments from the main and IO threads
        // are not lost.
        _tileChunksCompleted.update { current -> current + (code to (current[code] ?: 0) + 1) }
    }

    /**
     * Deletion runs in MapLibre callbacks, while the progress entries are dropped at once, so
     * downloadTilesIfNeeded will recreate packs on the next load.
     */
    private fun removeTilePacks(code: String) {
        offlineManager.listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<OfflineRegion>?) {
                offlineRegions?.forEach { region ->
                    val regionCode = String(region.metadata)
                    // Packs are matched by their metadata bytes read as the region code.
                    if (regionCode == code) {
                        region.delete(object : OfflineRegion.OfflineRegionDeleteCallback {
                            override fun onDelete() = Unit
                            override fun onError(error: String) {
                                Log.e(TAG, "removeTilePacks: delete failed for $code: $error")
                            }
                        })
                    }
                }
            }
            override fun onError(error: String) {
                Log.e(TAG, "removeTilePacks: listOfflineRegions failed: $error")
            }
        })
        _tileChunksExpected.value = _tileChunksExpected.value - code
        _tileChunksCompleted.value = _tileChunksCompleted.value - code
    }

    // Rebuild the progress maps from tile packs already on the device, so "tiles: N of M"
    // survives process death. Counts every pack per region as expected; completed = packs
    // that read back COMPLETE, or that finish after being resumed.
    private fun seedTileChunkStateFromExistingPacks() {
        // Runs from init; every path through both callbacks completes existingPacksListed, which
        // downloadTilesIfNeeded waits on.
        offlineManager.listOfflineRegions(object : OfflineManager.ListOfflineRegionsCallback {
            override fun onList(offlineRegions: Array<OfflineRegion>?) {
                val expectedMap = LinkedHashMap<String, Int>()
                val completedMap = LinkedHashMap<String, Int>()
                offlineRegions?.forEach { region ->
                    val code = String(region.metadata)
                    tileRegionOwner[region.id] = code
                    // Counts packs per region, so two packs whose metadata reads "xx" give an
                    // expected count of 2.
                    expectedMap[code] = (expectedMap[code] ?: 0) + 1
                    region.getStatus(object : OfflineRegion.OfflineRegionStatusCallback {
                        override fun onStatus(status: OfflineRegionStatus?) {
                            if (status?.isComplete == true) {
                                incrementTileCompleted(code)
                            } else {
                                // Partial or unknown: resume the download.
                                region.setDownloadState(OfflineRegion.STATE_ACTIVE)
                            }
                        }

                        override fun onError(error: String) = Unit
                    })
                    // Observe the seeded packs too, so a resumed pack still advances
                    // "tiles: N of M" when MapLibre finishes it.
                    region.setObserver(object : OfflineRegion.OfflineRegionObserver {
                        override fun onStatusChanged(status: OfflineRegionStatus) {
                            if (status.isComplete) incrementTileCompleted(code)
                        }

                        override fun onError(error: OfflineRegionError) {
                            incrementTileCompleted(code)
                        }

                        override fun mapboxTileCountLimitExceeded(limit: Long) {
                            incrementTileCompleted(code)
                        }
                    })
                }
                // Both maps are replaced wholesale, discarding any counts held before the listing
                // arrived.
                _tileChunksExpected.value = expectedMap
                _tileChunksCompleted.value = completedMap
                existingPacksListed.complete(Unit)
            }

            override fun onError(error: String) {
                Log.e(TAG, "listOfflineRegions failed: $error")
                existingPacksListed.complete(Unit)
            }
        })
    }

    /**
     * Falls back to the code itself when no AeryxRegion has that code.
     */
    private fun regionName(code: String) =
        AeryxRegion.all.firstOrNull { it.code == code }?.name ?: code
    /**
     * Both files live in the app's private files directory, named by region code; their existence
     * drives init and updateAvailable.
     */
    private fun routerFile(code: String) = File(context.filesDir, "$code.aerx")
    private fun geocoderFile(code: String) = File(context.filesDir, "$code.aerxg")
    private fun setState(code: String, state: RegionState) {
        // A new map is built each time, so the StateFlow sees a changed value and emits it; update()
        // retries on a concurrent change, so regions set from two threads keep both states.
        _states.update { it.toMutableMap().apply { put(code, state) } }
    }
}
