package au.net.solraro.aeryx.ui

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import au.net.solraro.aeryx.audio.NavAudioService
import au.net.solraro.aeryx.ble.AeryxBleManager
import au.net.solraro.aeryx.cloud.CloudMyDevicePosition
import au.net.solraro.aeryx.cloud.CloudSnapshotState
import au.net.solraro.aeryx.cloud.CloudSyncService
import au.net.solraro.aeryx.model.Peer
import au.net.solraro.aeryx.service.AeryxForegroundService
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class AeryxViewModel(application: Application) : AndroidViewModel(application) {

    /** The app's non-UI services container. */
    private val services: AppServices = (application as AeryxApplication).services

    /** App-scoped offline-maps handle. */
    val regions: RegionDownloadHandle = services.regions

    val settings = SettingsStore(application)

    private val context: Context = application

    /**
     * Holds the bound BLE service. null until the service connects.
     * Set in the ServiceConnection callback; all BLE operations should check
     * for null and no-op or show an error if the service is not yet bound.
     */
    private var _ble: AeryxBleManager? = null

    // ── Screen visibility ──────────────────────────────────────────────────

    /** True when the Activity is in the foreground (STARTED or RESUMED). */
    private var isAppVisible = false;

    // ── Service wiring ─────────────────────────────────────────────────────

    // Mirrors of the BLE manager's peer state, filled once the service connects.
    val peers = MutableStateFlow<Map<UInt, Peer>>(emptyMap());

    val peerDisplayNames = MutableStateFlow<Map<UInt, String?>>(emptyMap());

    /**
     * replayDeviceIDs = true so this handle receives the current device IDs on collection, not
     * only later changes.
     */
    val locationHandle: LocationSnapshotHandle = services.newLocationHandle(replayDeviceIDs = true)

    // This device's own modules, derived from the location snapshot.
    private val _effectiveSelfID = MutableStateFlow<UInt?>(null);
    val phoneID = MutableStateFlow<UInt?>(null);
    private val _myDeviceIDs = MutableStateFlow<Set<UInt>>(emptySet());

    // ── Cloud sync (Aeryx Cloud) ───────────────────────────────────────────
    private var navAudio: NavAudioService? = null;
    val activeAlert = MutableStateFlow<NavAlertResponse?>(null);
    val cloudStatus = MutableStateFlow<CloudStatus>(CloudStatus.OFF);
    val cloudBlocked = MutableStateFlow(false);
    private var cloud: CloudSyncService? = null;
    private var _cloudStatsJob: Job? = null;

    /** Bind to the BLE service and wire it into the ViewModel state. */
    fun bindService() {
        val conn = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                val bleManager = (service as AeryxForegroundService.LocalBinder).getService().bleManager
                _ble = bleManager

                // Configured module name for this device, falling back to the
                // name the BLE layer has seen for it.
                suspend fun selfModuleDisplayName(): String {
                    // Settings names win over names seen over BLE; if neither has an entry the
                    // result is "".
                    val selfID = _effectiveSelfID.value ?: return ""
                    return settings.moduleNames.first()[selfID]
                        ?: bleManager.peerDisplayNames.value[selfID]
                        ?: ""
                }

                viewModelScope.launch {
                    bleManager.peers.collect { peers.value = it }
                }
                // Last name pushed to the BLE manager, kept across emissions so setSelfDisplayName
                // runs only when the self ID or its resolved name changes, not on every peer-name
                // update.
                var lastSelfID: UInt? = null
                var lastSelfName: String? = null
                viewModelScope.launch {
                    bleManager.peerDisplayNames.collect { names ->
                        peerDisplayNames.value = names
                        val selfID = _effectiveSelfID.value
                        val selfName = selfModuleDisplayName()
                        // selfModuleDisplayName returns "" when no self ID is known yet, so a null
                        // ID and an unnamed module both resolve to "" and compare equal on later
                        // emissions.
                        if (selfID != lastSelfID || selfName != lastSelfName) {
                            lastSelfID = selfID
                            lastSelfName = selfName
                            bleManager.setSelfDisplayName(selfName)
                        }
                    }
                }
                viewModelScope.launch {
                    settings.moduleNames.collect { bleManager.setModuleNames(it) }
                }
                viewModelScope.launch {
                    locationHandle.snapshots.collect { snapshot ->
                        _effectiveSelfID.value = snapshot.effectiveSelfID
                        phoneID.value = snapshot.phoneID
                        _myDeviceIDs.value = snapshot.myDeviceIDs
                    }
                }
                viewModelScope.launch {
                    bleManager.activeAlert.collect { activeAlert.value = it }
                }
                viewModelScope.launch {
                    settings.armingTimeoutSeconds.collect { bleManager.setArmingTimeoutSeconds(it) }
                }
                viewModelScope.launch {
                    settings.maxDevicesPerGroup.collect { bleManager.setMaxDevicesPerGroup(it) }
                }
                viewModelScope.launch {
                    settings.currentGroupID.collect { bleManager.setCurrentGroupID(it) }
                }
                viewModelScope.launch {
                    settings.pairedDeviceIDs.collect { bleManager.setPairedDeviceIDs(it) }
                }
                viewModelScope.launch {
                    settings.carriedDeviceIDs.collect { bleManager.setCarriedDeviceIDs(it) }
                }
                viewModelScope.launch {
                    settings.displayName.collect { bleManager.setLocalDisplayName(it) }
                }
                viewModelScope.launch {
                    settings.broadcastIntervalSeconds.collect { bleManager.setBroadcastIntervalSeconds(it) }
                }
                viewModelScope.launch {
                    settings.relayEnabled.collect { bleManager.setRelayEnabled(it) }
                }
                viewModelScope.launch {
                    bleManager.connectionState.collect { locationHandle.onConnectionChanged(it) }
                }
                viewModelScope.launch {
                    settings.watchEnabled.collect { bleManager.setWatchEnabled(it) }
                }

                // navAudio and cloud are created here, so the cloud and audio collectors below,
                // and setCloudEnabled, do nothing before the service connects.
                navAudio = NavAudioService(context)
                cloud = CloudSyncService(
                    context,
                    { senderID: UInt, groupID: UInt, messageID: ULong, text: String, timestamp: Long ->
                        bleManager.processCloudMessage(senderID, groupID, messageID, text, timestamp)
                    },
                    { peerID: UInt, latitude: Double, longitude: Double, groupID: UInt, name: String ->
                        bleManager.applyCloudLastKnown(peerID, latitude, longitude, groupID, name)
                    },
                    {
                        // Coordinator snapshot built from the current local BLE state.
                        CloudSnapshotState(
                            bleManager.phoneDeviceID,
                            bleManager.currentGroupID,
                            _myDeviceIDs.value.mapNotNull { id ->
                                val peer = bleManager.peers.value[id] ?: return@mapNotNull null
                                CloudMyDevicePosition(
                                    id,
                                    peer.coordinate,
                                    peer.groupID,
                                    bleManager.peerDisplayNames.value[id] ?: ""
                                )
                            }
                        )
                    }
                )
                // Messages sent over BLE are mirrored to the cloud through the cloud service
                // current at send time; nothing is uploaded while it is null.
                bleManager.setMessageSentCallback { senderID: UInt, messageID: ULong, groupID: UInt, recipientID: UInt, text: String, isDirect: Boolean ->
                    cloud?.uploadMessage(senderID, messageID, groupID, recipientID, text, isDirect)
                }

                // cloud is assigned just above, so these safe calls reach the new instance; if it
                // were null the launched coroutine would finish immediately and never collect.
                viewModelScope.launch {
                    cloud?.status?.collect { cloudStatus.value = it }
                }
                viewModelScope.launch {
                    // The cloud service and the BLE bridge flag follow the same setting, so both
                    // change together on each emission.
                    settings.cloudEnabled.collect { enabled ->
                        cloud?.setEnabled(enabled)
                        bleManager.setCloudBridgeEnabled(enabled)
                    }
                }
                viewModelScope.launch {
                    // The endpoint is paired with the phone's device ID as read when each endpoint
                    // value arrives.
                    settings.cloudEndpoint.collect { cloud?.setEndpoint(it, bleManager.phoneDeviceID) }
                }
                viewModelScope.launch {
                    cloud?.blocked?.collect { cloudBlocked.value = it }
                }
                viewModelScope.launch {
                    // Any change to the peer map prompts the cloud service to refresh, since the
                    // snapshot lambda above reads peers on demand.
                    bleManager.peers.collect { cloud?.onLocalStateChanged() }
                }
                viewModelScope.launch {
                    _myDeviceIDs.collect { bleManager.setMyDeviceIDs(it) }
                }
                viewModelScope.launch {
                    // A null alert is ignored; each non-null alert is announced with the group ID
                    // current at that moment.
                    activeAlert.collect { alert -> if (alert != null) navAudio?.announce(alert, bleManager.currentGroupID) }
                }
                viewModelScope.launch {
                    // isConnected is read only when the setting emits, so audio is enabled only if
                    // the BLE link was up at that moment; later connection changes do not re-run
                    // this.
                    settings.navAudioEnabled.collect { enabled -> navAudio?.setEnabled(enabled && bleManager.isConnected) }
                }
                viewModelScope.launch {
                    cloud?.lastKnownPositions?.collect { bleManager.setCloudPositions(it) }
                }
                viewModelScope.launch {
                    bleManager.bridgeState.collect { cloud?.setBridgeState(it) }
                }
                viewModelScope.launch {
                    regions.installedRegions.collect { bleManager.setInstalledRegions(it) }
                }
                // Runs on every service connection, after installed regions are being forwarded to
                // the BLE manager.
                regions.checkForUpdatesIfNeeded()
            }

            override fun onServiceDisconnected(name: ComponentName) {
            }
        }
        // BIND_AUTO_CREATE starts the service if needed; the wiring above happens asynchronously
        // in onServiceConnected, not before this call returns.
        context.bindService(Intent(context, AeryxForegroundService::class.java), conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Rounds to three decimal places with Locale.US so the decimal separator is always '.',
     * keeping ',' free as the separator. For example 51.50735, -0.12776 gives "51.507,-0.128".
     */
    private fun naturalKey(lat: Double, lon: Double): String {
        // Three decimal places is ~110 m at the equator. Stored as "lat,lon"
        // so the two parts can be split on the comma.
        val la = String.format(Locale.US, "%.3f", lat)
        val lo = String.format(Locale.US, "%.3f", lon)
        return "$la,$lo"
    }

    /** Toggle Cloud on/off. */
    fun setCloudEnabled(enabled: Boolean) {
        // No-op until the BLE service has connected and cloud exists; the persisted setting is not
        // changed here.
        cloud?.setEnabled(enabled)
    }

    fun currentCompassBearingDegrees(): Double? = null;
}
