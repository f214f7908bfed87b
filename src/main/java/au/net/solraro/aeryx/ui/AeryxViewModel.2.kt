package au.net.solraro.aeryx.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import au.net.solraro.aeryx.PhoneSensorService
import au.net.solraro.aeryx.audio.NavAudioService
import au.net.solraro.aeryx.ble.AeryxBleManager
import au.net.solraro.aeryx.cloud.CloudSyncService
import au.net.solraro.aeryx.model.ChatMessage
import au.net.solraro.aeryx.model.DistressSignal
import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.model.Peer
import au.net.solraro.aeryx.routing.GeocodingResult
import au.net.solraro.aeryx.routing.RegionManager
import au.net.solraro.aeryx.service.AeryxForegroundService
import au.net.solraro.aeryx.settings.RoutingHighwayClass
import au.net.solraro.aeryx.settings.SettingsStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Holds a Context for its whole life; the Factory passes the application context so no Activity is
 * retained past a configuration change.
 */
class AeryxViewModel(
    private val context: Context,
) : ViewModel() {

    val settings: SettingsStore = SettingsStore(context)
    val regions:  RegionManager  = RegionManager(context)

    /** BLE manager reference, only available when the service is bound. */
    private var _ble: AeryxBleManager? = null
    val ble: AeryxBleManager? get() = _ble

    // ─── Primary mesh service ──────────────────────────────────────────────
    // Binds to AeryxForegroundService.
    private var serviceConn: ServiceConnection? = null

    /**
     * Starts the service before binding so it keeps running after onCleared unbinds; binding alone
     * with BIND_AUTO_CREATE would let it stop once the last client leaves.
     */
    fun bindService() {
        AeryxForegroundService.start(context)
        serviceConn = object : ServiceConnection {
            // The cast assumes the bound service returns a MeshBinder; any other binder type
            // throws ClassCastException here.
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                val binder = service as AeryxForegroundService.MeshBinder
                _ble = binder.bleManager
                // Each reconnect launches a new collector in viewModelScope; it is cancelled only
                // when the ViewModel is cleared.
                viewModelScope.launch { collectPeers(binder.bleManager, this@AeryxViewModel) }
            }
            override fun onServiceDisconnected(name: ComponentName) {
                // Only clears the reference; the peers collector launched on connect is not
                // cancelled, so the last peer map stays visible.
                _ble = null
            }
        }
        context.bindService(
            Intent(context, AeryxForegroundService::class.java),
            serviceConn!!,
            Context.BIND_AUTO_CREATE,
        )
    }

    // ─── Companion services ────────────────────────────────────────────────
    // These keep references for direct operations the UI needs (e.g. cancelDistress).

    private var cloud:      CloudSyncService? = null
    var navAudio:   NavAudioService?  = null
        private set
    val phoneSensor: PhoneSensorService  = PhoneSensorService(context)

    // ─── Core wrapper StateFlows ───────────────────────────────────────────

    internal val _peers            = MutableStateFlow<Map<UInt, Peer>>(emptyMap())
    val peers: StateFlow<Map<UInt, Peer>>             = _peers

    private val _peerDisplayNames  = MutableStateFlow<Map<UInt, String>>(emptyMap())
    val peerDisplayNames: StateFlow<Map<UInt, String>> = _peerDisplayNames

    private val _peerIcons         = MutableStateFlow<Map<UInt, String>>(emptyMap())
    val peerIcons: StateFlow<Map<UInt, String>>        = _peerIcons

    private val _peerDiscoveryOrder = MutableStateFlow<Set<UInt>>(emptySet())
    val peerDiscoveryOrder: StateFlow<Set<UInt>>      = _peerDiscoveryOrder

    internal val _messages         = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>>           = _messages

    private val _unreadCount       = MutableStateFlow(0)
    val unreadCount: StateFlow<Int>                      = _unreadCount

    private val _unreadByPeer      = MutableStateFlow<Map<UInt, Int>>(emptyMap())
    val unreadByPeer: StateFlow<Map<UInt, Int>>        = _unreadByPeer

    private val _connectionState = MutableStateFlow<AeryxBleManager.ConnectionState>(
        AeryxBleManager.ConnectionState.Scanning
    )
    val connectionState: StateFlow<AeryxBleManager.ConnectionState> = _connectionState

    private val _connectedModulePeerID = MutableStateFlow<UInt?>(null)
    val connectedModulePeerID: StateFlow<UInt?> = _connectedModulePeerID

    private val _effectiveSelfID = MutableStateFlow<UInt?>(null)
    val effectiveSelfID: StateFlow<UInt?> = _effectiveSelfID

    private val _preferredSelfModuleID = MutableStateFlow<UInt?>(null)
    val preferredSelfModuleID: StateFlow<UInt?> = _preferredSelfModuleID

    private val _myDeviceIDs = MutableStateFlow<Set<UInt>>(emptySet())

    private val _routingEnabledClasses = MutableStateFlow(RoutingHighwayClass.defaultEnabled)

    private val _lastSync       = MutableStateFlow<Long?>(null)
    val lastSync: StateFlow<Long?>         = _lastSync

    private val _hasInternet    = MutableStateFlow(false)
    val hasInternet: StateFlow<Boolean>    = _hasInternet

    // ─── Distress ─────────────────────────────────────────────────────────

    private val _distressSignals  = MutableStateFlow<List<DistressSignal>>(emptyList())
    val distressSignals: StateFlow<List<DistressSignal>> = _distressSignals

    // ─── Deep-link targets ────────────────────────────────────────────────

    private val _pendingDistressID     = MutableStateFlow<String?>(null)
    val pendingDistressID: StateFlow<String?> = _pendingDistressID

    private val _distressActive        = MutableStateFlow(false)
    val distressActive: StateFlow<Boolean>   = _distressActive

    private val _distressTrail         = MutableStateFlow<List<GeoPoint>>(emptyList())
    val distressTrail: StateFlow<List<GeoPoint>>       = _distressTrail

    private val _pendingDistressPin    = MutableStateFlow<GeoPoint?>(null)
    val pendingDistressPin: StateFlow<GeoPoint?> = _pendingDistressPin

    fun clearPendingDistressPin() { _pendingDistressPin.value = null }

    private val _pendingMessagePeerID  = MutableStateFlow<UInt?>(null)
    val pendingMessagePeerID: StateFlow<UInt?> = _pendingMessagePeerID

    fun clearPendingDistressDeepLink() { _pendingDistressID.value = null }
    fun clearPendingMessageDeepLink()  { _pendingMessagePeerID.value = null }

    // ─── Map / tiles ──────────────────────────────────────────────────────

    private val _selfLocation = MutableStateFlow<GeoPoint?>(null)
    val selfLocation: StateFlow<GeoPoint?>               = _selfLocation

    val regionStates get() = regions.states
    val releaseDate  get() = regions.releaseDate
    val isCheckingUpdates get() = regions.isCheckingForUpdates
    val tileChunksExpected get() = regions.tileChunksExpected
    val tileChunksCompleted get() = regions.tileChunksCompleted

    // ─── Cleanup ──────────────────────────────────────────────────────────

    override fun onCleared() {
        // Null if bindService was never called, so there is nothing to unbind.
        serviceConn?.let { context.unbindService(it) }
        navAudio?.shutdown()
        cloud?.stop()
        phoneSensor.stop()
    }

    // ─── Actions ──────────────────────────────────────────────────────────

    fun nearbyPOIs(
        types: Set<GeocodingResult.EntryType>,
        near: GeoPoint,
    ): List<GeocodingResult> {
        val r = regions
        return r.nearby(types, near)
    }

    fun reverseGeocode(coordinate: GeoPoint): GeocodingResult {
        val r = regions
        // Tries an address within 150 (unit as nearestAddress defines it), then the nearest road
        // name, then raw coordinates.
        r.nearestAddress(coordinate, 150.0)?.let { return it }
        r.nearestRoadName(coordinate)?.let { name ->
            return GeocodingResult("Dropped Pin", "Near $name",
                GeocodingResult.EntryType.POI, coordinate)
        }
        // Fallback subtitle shows four decimal places, e.g. -33.86882, 151.20929 becomes
        // "-33.8688, 151.2093".
        return GeocodingResult("Dropped Pin",
            "%.4f, %.4f".format(coordinate.lat, coordinate.lon),
            GeocodingResult.EntryType.POI, coordinate)
    }

    // Routing and search run against the local region data
    fun searchOffline(query: String)    = regions.search(query)

    /**
     * Reads the enabled road classes at call time; a later change does not affect a route already
     * computed.
     */
    fun routeTo(
        from: GeoPoint,
        to: GeoPoint,
        speedStart: Double? = null,
        speedEnd: Double? = null,
    ) = regions.route(from, to, speedStart, speedEnd, _routingEnabledClasses.value)

    /**
     * The end speed is always passed as null here.
     */
    fun routeToWithSpeeds(from: GeoPoint, to: GeoPoint, speedStart: Double? = null) =
        regions.routeWithSpeeds(from, to, speedStart, null, _routingEnabledClasses.value)

    fun openMessages(peerHex: String?, flagHex: String?) {
        // A flag of exactly "FFFFFFFF" (case-sensitive), a missing flag, or an unparsable peer hex
        // all yield 0u rather than null, so a message deep link is still pending.
        _pendingMessagePeerID.value = if (flagHex != null && flagHex != "FFFFFFFF") {
            peerHex?.toUIntOrNull(16) ?: 0u
        } else 0u
    }

    fun openDistress(distressId: String?, lat: Double? = null, lon: Double? = null, peerIdHex: String? = null) {
        _pendingDistressID.value = distressId
        // The peer ID is parsed as hex; the map pin is shown only when lat, lon and a valid peer
        // ID are all present, and it uses the current time as the signal time.
        val peerId = peerIdHex?.toUIntOrNull(16)
        if (lat != null && lon != null && peerId != null) {
            showSignalOnMap(GeoPoint(lat, lon), peerId, System.currentTimeMillis())
        }
    }

    fun showSignalOnMap(coordinate: GeoPoint, deviceId: UInt, timestampMs: Long) {
        // Marks distress active on the BLE side before the trail fetch, so it takes effect even
        // without the cloud service.
        setDistressActive(true)
        _pendingDistressPin.value = coordinate
        // Trail window is the 30 minutes (1800 s) before the signal, e.g. ts 1700000000 fetches
        // 1699998200..1700000000.
        val tsSec = timestampMs / 1000
        viewModelScope.launch {
            // Without the cloud service any earlier trail is cleared instead of being left in
            // place.
            val cloud = cloud ?: run { _distressTrail.value = emptyList(); return@launch }
            val points = cloud.fetchTrail(deviceId, tsSec - 1800, tsSec)
            _distressTrail.value = points ?: emptyList()
        }
    }

    suspend fun createDistress(
        kind: DistressSignal.Kind,
        note: String?,
        location: GeoPoint,
    ): String? {
        // Returns null when the cloud service is absent or creation returns no ID, yet distress is
        // still set active locally.
        val id = cloud?.createDistress(kind, note, location)
        setDistressActive(true)
        return id
    }

    suspend fun cancelDistress(id: String) {
        // Local distress is cleared even when the cloud service is absent.
        cloud?.cancelDistress(id)
        setDistressActive(false)
    }

    fun setDistressActive(active: Boolean) {
        // No-op while the mesh service is not bound.
        ble?.setDistressActive(active)
    }

    // ─── Factory ──────────────────────────────────────────────────────────

    class Factory(private val context: Context) : ViewModelProvider.Factory {
        /**
         * Always builds an AeryxViewModel whatever class is requested; the cast only holds when
         * that class is asked for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            AeryxViewModel(context.applicationContext) as T
    }
}
