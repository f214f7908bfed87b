/*
 * Connects the UI to a long-running foreground service and mirrors that service's BLE state into
 * StateFlows the screens observe. bindService starts and binds the service; when it connects, the
 * view model creates the cloud sync and navigation audio services and launches collectors in
 * viewModelScope. Those collectors copy mesh, peer, message and connection state in, and push
 * settings such as group mask, PAN and owned device IDs out. Later actions for distress, deep
 * links, cloud toggling, search and routing read from or call into those bound services and the
 * offline region data. The service must be connected before BLE, cloud or audio actions do
 * anything, since until then those references are null.
 */
package au.net.solraro.aeryx.ui

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.location.Location
import android.os.IBinder
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import au.net.solraro.aeryx.PhoneSensorService
import au.net.solraro.aeryx.audio.NavAudioService
import au.net.solraro.aeryx.ble.AeryxBleManager
import au.net.solraro.aeryx.cloud.CloudMyDevicePosition
import au.net.solraro.aeryx.cloud.CloudSnapshotState
import au.net.solraro.aeryx.cloud.CloudStatus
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
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Takes a Context that it keeps for its whole life; Factory passes the application context so no
 * Activity is held past its own lifetime.
 */
class AeryxViewModel(
    private val context: Context,
) : ViewModel() {

    /**
     * Created eagerly in the constructor, so settings flows can be collected as soon as the
     * service connects.
     */
    val settings: SettingsStore = SettingsStore(context)
    val regions:  RegionManager  = RegionManager(context)

    /**
     * Holds the bound BLE service. null until the service connects.
     * Set in the ServiceConnection callback; all BLE operations should check
     * for null and no-op or show an error if the service is not yet bound.
     */
    private var _ble: AeryxBleManager? = null
    /**
     * Read-only view for the UI; it turns null again when the service disconnects.
     */
    val ble: AeryxBleManager? get() = _ble

    // ── Screen visibility ──────────────────────────────────────────────────

    /** True when the Activity is in the foreground (STARTED or RESUMED). */
    private var isAppVisible = false;

    // ─── Primary mesh service ──────────────────────────────────────────────
    // Binds to AeryxForegroundService.
    private var serviceConn: ServiceConnection? = null

    // This device's own modules.
    internal val _effectiveSelfID = MutableStateFlow<UInt?>(null)
    /**
     * Filled by the combine launched in onServiceConnected: the module ID from settings wins, else
     * the currently connected module, else null.
     */
    val effectiveSelfID: StateFlow<UInt?> = _effectiveSelfID
    /**
     * Set once per service connection from the manager's phone device ID.
     */
    val phoneID = MutableStateFlow<UInt?>(null);
    /**
     * IDs of this user's own modules; the bind-time collector forwards every change to the BLE
     * manager, and buildCloudSnapshot reads the current value.
     */
    internal val _myDeviceIDs = MutableStateFlow<Set<UInt>>(emptySet())

    // ── Cloud sync (Aeryx Cloud) ───────────────────────────────────────────
    val cloudStatus = MutableStateFlow<CloudStatus>(CloudStatus.OFF);
    /**
     * Mirrors the cloud service's blocked flag once that service exists.
     */
    val cloudBlocked = MutableStateFlow(false);
    private var _cloudStatsJob: Job? = null;

    /**
     * Bind to the BLE service and wire it into the ViewModel state.
     *
     * Starts the service before binding so it keeps running after onCleared unbinds; binding alone
     * with BIND_AUTO_CREATE would let it stop once the last client leaves.
     */
    fun bindService() {
        AeryxForegroundService.start(context)
        val conn = object : ServiceConnection {
            // The cast assumes the bound service returns a LocalBinder; any other binder type
            // throws ClassCastException here.
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                val bleManager = (service as AeryxForegroundService.LocalBinder).service.bleManager
                _ble = bleManager
                phoneID.value = bleManager.phoneDeviceID

                // A fresh audio service and cloud service are made on every connection. The cloud
                // service gets three callbacks: one feeds incoming cloud messages to the BLE
                // manager, one applies cloud last-known positions, and one builds a snapshot of
                // local state on demand.
                navAudio = NavAudioService(context)
                cloud = CloudSyncService(
                    context,
                    { senderID: UInt, destinationID: UInt, seq: UShort, text: String, timestamp: Long ->
                        bleManager.processCloudMessage(senderID, destinationID, seq, text, timestamp)
                    },
                    { peerID: UInt, latitude: Double, longitude: Double, groupID: UInt, name: String ->
                        bleManager.applyCloudLastKnown(peerID, latitude, longitude, groupID, name)
                    },
                    { buildCloudSnapshot(bleManager) }
                )
                // Mirrors each message sent over BLE to the cloud. The callback supplies the
                // recipient before the group, while uploadMessage takes the group before the
                // recipient, so the two are swapped here on purpose.
                bleManager.setMessageSentCallback { senderID: UInt, seq: UShort, recipientID: UInt, groupID: UInt, text: String, encrypted: Boolean ->
                    cloud?.uploadMessage(senderID, seq, groupID, recipientID, text, encrypted)
                }

                // Each reconnect launches new collectors in viewModelScope; they are cancelled only
                // when the ViewModel is cleared.
                viewModelScope.launch { collectPeers(bleManager, this@AeryxViewModel) }
                viewModelScope.launch { observePeerDisplayNames(this@AeryxViewModel, bleManager) }
                viewModelScope.launch { bleManager.messages.collect(MessagesCollector(this@AeryxViewModel)) }
                viewModelScope.launch { bleManager.unreadCount.collect { _unreadCount.value = it } }
                viewModelScope.launch { bleManager.unreadByPeer.collect { _unreadByPeer.value = it } }
                viewModelScope.launch {
                    bleManager.connectionState.collect { _connectionState.value = it }
                }
                viewModelScope.launch { bleManager.connectedModulePeerID.collect { _connectedModulePeerID.value = it } }
                viewModelScope.launch { bleManager.hasInternet.collect { _hasInternet.value = it } }
                viewModelScope.launch { bleManager.distressActive.collect { _distressActive.value = it } }
                viewModelScope.launch { MirrorPeerIcons(this@AeryxViewModel, bleManager) }
                viewModelScope.launch { mirrorPeerDiscoveryOrder(this@AeryxViewModel, bleManager) }
                viewModelScope.launch { syncGroupMemberships(this@AeryxViewModel, bleManager) }
                viewModelScope.launch {
                    settings.myGroupMask.collect { bleManager.updateGroupID(it) }
                }
                viewModelScope.launch { settings.myPanID.collect { bleManager.updateGroupPAN(it) } }
                viewModelScope.launch { observeMyDeviceIds(this@AeryxViewModel, bleManager) }
                viewModelScope.launch { syncDebugPacketLogging(this@AeryxViewModel, bleManager) }
                viewModelScope.launch { observeLocation(this@AeryxViewModel, bleManager) }
                viewModelScope.launch { observeNavAudio(this@AeryxViewModel, bleManager) }
                viewModelScope.launch { syncPeerInfo(this@AeryxViewModel, bleManager) }
                viewModelScope.launch { watchConnectionState(bleManager, this@AeryxViewModel) }
                viewModelScope.launch { syncModuleNames(this@AeryxViewModel, bleManager) }
                viewModelScope.launch { syncModuleIcons(this@AeryxViewModel, bleManager) }
                viewModelScope.launch { observeRoutingClasses(this@AeryxViewModel) }
                // Self is the module chosen in settings, else the one the phone is connected to.
                viewModelScope.launch {
                    combine(settings.myModuleID, bleManager.connectedModulePeerID) { mine, connected -> mine ?: connected }
                        .collect { _effectiveSelfID.value = it }
                }

                // cloud was assigned a few lines above, so status is non-null here; the flow is
                // captured once, when this coroutine starts.
                viewModelScope.launch {
                    cloud?.status?.collect { cloudStatus.value = it }
                }
                viewModelScope.launch {
                    settings.cloudEnabled.collect { enabled ->
                        cloud?.setEnabled(enabled)
                    }
                }
                viewModelScope.launch {
                    // Each endpoint change also passes the phone device ID, which the cloud
                    // service needs along with the new endpoint.
                    settings.cloudEndpoint.collect { cloud?.setEndpoint(it, bleManager.phoneDeviceID) }
                }
                viewModelScope.launch {
                    cloud?.blocked?.collect { cloudBlocked.value = it }
                }
                viewModelScope.launch {
                    cloud?.distressSignals?.collect { _distressSignals.value = it }
                }
                viewModelScope.launch {
                    // Each peers emission only signals the cloud that local state changed; the
                    // peer map is not passed on, and the cloud pulls it later through the snapshot
                    // callback.
                    bleManager.peers.collect { cloud?.onLocalStateChanged() }
                }
                viewModelScope.launch {
                    _myDeviceIDs.collect { bleManager.updateMyDeviceIDs(it) }
                }
                viewModelScope.launch {
                    // Audio is on while the setting is on and the BLE link is up.
                    combine(settings.navAudioEnabled, bleManager.connectionState) { enabled, state -> enabled && state.isLive }
                        .collect { enabled -> navAudio?.setEnabled(enabled) }
                }
                // Runs on every service connection.
                regions.checkForUpdatesIfNeeded()
            }

            // Only the manager reference is cleared; the collectors, cloud service and audio
            // service made for the old connection stay in place.
            override fun onServiceDisconnected(name: ComponentName) {
                _ble = null
            }
        }
        // Kept so onCleared can unbind this connection.
        serviceConn = conn
        context.bindService(Intent(context, AeryxForegroundService::class.java), conn, Context.BIND_AUTO_CREATE);
    }

    /** Coordinator snapshot built from the current local BLE state, for the cloud service. */
    fun buildCloudSnapshot(bleManager: AeryxBleManager) =
        CloudSnapshotState(
            bleManager.phoneDeviceID,
            bleManager.currentGroupID,
            _myDeviceIDs.value.mapNotNull { id ->
                val peer = bleManager.peers.value[id] ?: return@mapNotNull null
                // Module IDs with no entry in the peer map are dropped. A module with no display
                // name is sent with an empty name.
                CloudMyDevicePosition(
                    id,
                    peer.coordinate,
                    peer.groupID,
                    bleManager.peerDisplayNames.value[id] ?: ""
                )
            }
        )

    // Configured module name for this device, falling back to the
    // name the BLE layer has seen for it.
    internal suspend fun selfModuleDisplayName(bleManager: AeryxBleManager): String {
        // With no effective self ID there is nothing to look up, so the result is an empty string.
        val selfID = _effectiveSelfID.value ?: return ""
        // first() suspends only until the settings flow yields its current map; the name set in
        // settings wins over the BLE-seen name.
        return settings.moduleNames.first()[selfID]
            ?: bleManager.peerDisplayNames.value[selfID]
            ?: ""
    }

    // ─── Companion services ────────────────────────────────────────────────
    // These keep references for direct operations the UI needs (e.g. cancelDistress).

    internal var cloud:      CloudSyncService? = null
    /**
     * Set only inside onServiceConnected, so it stays null until the first connection.
     */
    var navAudio:   NavAudioService?  = null
        private set
    /**
     * Unlike the other services, this one exists from construction, and onCleared stops it.
     */
    val phoneSensor: PhoneSensorService  = PhoneSensorService(context)

    // ─── Core wrapper StateFlows ───────────────────────────────────────────

    internal val _peers            = MutableStateFlow<Map<UInt, Peer>>(emptyMap())
    val peers: StateFlow<Map<UInt, Peer>>             = _peers

    internal val _peerDisplayNames  = MutableStateFlow<Map<UInt, String>>(emptyMap())
    val peerDisplayNames: StateFlow<Map<UInt, String>> = _peerDisplayNames

    internal val _peerIcons         = MutableStateFlow<Map<UInt, UByte>>(emptyMap())
    val peerIcons: StateFlow<Map<UInt, UByte>>        = _peerIcons

    internal val _peerDiscoveryOrder = MutableStateFlow<Set<UInt>>(emptySet())
    val peerDiscoveryOrder: StateFlow<Set<UInt>>      = _peerDiscoveryOrder

    internal val _messages         = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>>           = _messages

    private val _unreadCount       = MutableStateFlow(0)
    val unreadCount: StateFlow<Int>                      = _unreadCount

    private val _unreadByPeer      = MutableStateFlow<Map<UInt, Int>>(emptyMap())
    val unreadByPeer: StateFlow<Map<UInt, Int>>        = _unreadByPeer

    /**
     * Reports Scanning until the manager's connection state is first collected.
     */
    private val _connectionState = MutableStateFlow<AeryxBleManager.ConnectionState>(
        AeryxBleManager.ConnectionState.Scanning
    )
    val connectionState: StateFlow<AeryxBleManager.ConnectionState> = _connectionState

    private val _connectedModulePeerID = MutableStateFlow<UInt?>(null)
    val connectedModulePeerID: StateFlow<UInt?> = _connectedModulePeerID

    private val _preferredSelfModuleID = MutableStateFlow<UInt?>(null)
    val preferredSelfModuleID: StateFlow<UInt?> = _preferredSelfModuleID

    /**
     * Read at each routing call, so a change affects only routes requested after it.
     */
    internal val _routingEnabledClasses = MutableStateFlow(RoutingHighwayClass.defaultEnabled)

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

    /**
     * The UI clears the pin after it has used it, so it is not shown again.
     */
    fun clearPendingDistressPin() { _pendingDistressPin.value = null }

    private val _pendingMessagePeerID  = MutableStateFlow<UInt?>(null)
    val pendingMessagePeerID: StateFlow<UInt?> = _pendingMessagePeerID

    /**
     * Each deep-link target is a one-shot value: set by openDistress or openMessages, then cleared
     * by the UI after navigation.
     */
    fun clearPendingDistressDeepLink() { _pendingDistressID.value = null }
    fun clearPendingMessageDeepLink()  { _pendingMessagePeerID.value = null }

    // ─── Map / tiles ──────────────────────────────────────────────────────

    internal val _selfLocation = MutableStateFlow<Location?>(null)
    val selfLocation: StateFlow<Location?>               = _selfLocation

    /**
     * Delegating getters look up the region manager's flows on every access instead of copying
     * them.
     */
    val regionStates get() = regions.states
    val releaseDate  get() = regions.releaseDate
    val isCheckingUpdates get() = regions.isCheckingForUpdates
    val tileChunksExpected get() = regions.tileChunksExpected
    val tileChunksCompleted get() = regions.tileChunksCompleted

    // ─── Cleanup ──────────────────────────────────────────────────────────

    override fun onCleared() {
        // Unbinds only if bindService ran; the service was started separately, so it keeps running
        // after this.
        serviceConn?.let { context.unbindService(it) }
        navAudio?.shutdown()
        cloud?.stop()
        phoneSensor.stop()
    }

    // ─── Actions ──────────────────────────────────────────────────────────

    fun nearbyPOIs(
        types: List<GeocodingResult.EntryType>,
        near: GeoPoint,
    ): List<GeocodingResult> {
        // Converting to a set collapses duplicate entry types before the lookup.
        val r = regions
        return r.nearby(types.toSet(), near)
    }

    fun reverseGeocode(coordinate: GeoPoint): GeocodingResult {
        val r = regions
        // Lookup order: nearest address within the 150.0 limit, then nearest road name, then raw
        // coordinates. For example, lat -33.86785 and lon 151.20732 with neither match gives the
        // subtitle "-33.8679, 151.2073".
        r.nearestAddress(coordinate, 150.0)?.let { return it }
        r.nearestRoadName(coordinate)?.let { name ->
            return GeocodingResult("Dropped Pin", "Near $name",
                GeocodingResult.EntryType.POI, coordinate)
        }
        return GeocodingResult("Dropped Pin",
            "%.4f, %.4f".format(coordinate.lat, coordinate.lon),
            GeocodingResult.EntryType.POI, coordinate)
    }

    // Routing and search run against the local region data
    fun searchOffline(query: String)    = regions.search(query)

    /**
     * Uses the highway classes currently enabled; the optional bearings are passed through
     * unchanged.
     */
    fun routeTo(
        from: GeoPoint,
        to: GeoPoint,
        bearingFrom: Double? = null,
        bearingTo: Double? = null,
    ) = regions.route(from, to, bearingFrom, bearingTo, _routingEnabledClasses.value)

    /**
     * The end bearing is always passed as null here.
     */
    fun routeToWithSpeeds(from: GeoPoint, to: GeoPoint, bearingFrom: Double? = null) =
        regions.routeWithSpeeds(from, to, bearingFrom, null, _routingEnabledClasses.value)

    fun openMessages(peerHex: String?, flagHex: String?) {
        // The pending peer is 0u when flagHex is null or equals "FFFFFFFF", and also when peerHex
        // is null or not valid hex. Otherwise peerHex is parsed as base 16: "1A2B" gives 6699.
        _pendingMessagePeerID.value = if (flagHex != null && flagHex != "FFFFFFFF") {
            peerHex?.toUIntOrNull(16) ?: 0u
        } else 0u
    }

    /**
     * The map pin and trail are shown only when lat, lon and a valid hex peer ID are all present.
     * The current time, not the signal's own time, sets the trail window.
     */
    fun openDistress(distressId: String?, lat: Double? = null, lon: Double? = null, peerIdHex: String? = null) {
        _pendingDistressID.value = distressId
        val peerId = peerIdHex?.toUIntOrNull(16)
        if (lat != null && lon != null && peerId != null) {
            showSignalOnMap(GeoPoint(lat, lon), peerId, System.currentTimeMillis())
        }
    }

    /**
     * Flags distress on the BLE side and sets the pin right away; the trail is filled later, in
     * the background.
     */
    fun showSignalOnMap(coordinate: GeoPoint, deviceId: UInt, timestampMs: Long) {
        setDistressActive(true)
        _pendingDistressPin.value = coordinate
        // Integer division truncates to whole seconds. For timestampMs 5000000, tsSec is 5000 and
        // the trail window runs from 3200 to 5000, i.e. the 1800 seconds before the signal.
        val tsSec = timestampMs / 1000
        viewModelScope.launch {
            // With no cloud service there is nowhere to fetch a trail from, so any previous trail
            // is cleared.
            val cloud = cloud ?: run { _distressTrail.value = emptyList(); return@launch }
            val points = cloud.fetchTrail(deviceId, tsSec - 1800, tsSec)
            // A null fetch result is shown as an empty trail rather than keeping the old one.
            _distressTrail.value = points ?: emptyList()
        }
    }

    /**
     * Returns the cloud's ID for the new signal, or null when there is no cloud service. Distress
     * is flagged on the BLE side either way.
     */
    suspend fun createDistress(
        kind: DistressSignal.Kind,
        note: String?,
        location: GeoPoint,
    ): String? {
        val id = cloud?.createDistress(kind, note, location)
        setDistressActive(true)
        return id
    }

    /**
     * BLE distress is turned off only after the cloud cancel call returns; if that call throws,
     * the flag stays on.
     */
    suspend fun cancelDistress(id: String) {
        cloud?.cancelDistress(id)
        setDistressActive(false)
    }

    /**
     * No-op while the BLE service is not bound.
     */
    fun setDistressActive(active: Boolean) {
        ble?.setDistressActive(active)
    }

    private fun naturalKey(lat: Double, lon: Double): String {
        // Three decimal places is ~110 m at the equator. Stored as "lat,lon"
        // so the two parts can be split on the comma.
        val la = String.format(Locale.US, "%.3f", lat)
        val lo = String.format(Locale.US, "%.3f", lon)
        return "$la,$lo"
    }

    /** Toggle Cloud on/off. */
    fun setCloudEnabled(enabled: Boolean) {
        // Goes straight to the cloud service and does not write settings.cloudEnabled, so a later
        // change to that setting overrides it; before the first connection this does nothing.
        cloud?.setEnabled(enabled)
    }

    fun currentCompassBearingDegrees(): Double? = null;

    // ─── Factory ──────────────────────────────────────────────────────────

    class Factory(private val context: Context) : ViewModelProvider.Factory {
        /**
         * Always builds an AeryxViewModel, whatever modelClass is asked for; the unchecked cast
         * relies on callers requesting only this class.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            AeryxViewModel(context.applicationContext) as T
    }
}
