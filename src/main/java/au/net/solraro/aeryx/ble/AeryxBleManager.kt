/*
 * Runs the phone's side of a BLE link to a mesh radio module and keeps the app's picture of the
 * mesh in StateFlows. startScan scans continuously at first and then switches to backoff bursts.
 * It looks for the service UUID of the current PAN. Outgoing packets go through writeToModule into
 * a queue, and drainWriteQueue sends them one at a time. A packet is only written after
 * notificationsReady is set, and the write callback or a timeout moves the queue on. Incoming
 * bytes go through handleIncoming, which decrypts group traffic and then updates peers, names,
 * icons, the module roster or chat. Peers, trails and messages are saved and reloaded at startup,
 * and handleDisconnect clears all per-connection state before scanning again.
 */
package au.net.solraro.aeryx.ble

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log
import androidx.core.content.ContextCompat
import au.net.solraro.aeryx.model.AeryxPacket
import au.net.solraro.aeryx.model.ChatMessage
import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.model.GroupMembership
import au.net.solraro.aeryx.model.MessageStore
import au.net.solraro.aeryx.model.Peer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The groupID parameter only seeds the private groupID property declared further down.
 * updateGroupID changes it later.
 */
@SuppressLint("MissingPermission")
class AeryxBleManager(
    internal val context: Context,
    groupID: UInt = 0u
) {

    /**
     * Called by upsertPeer each time a non-Cloud fix lays down a new crumb on a peer's trail.
     */
    private var _crumbCallback: ((AeryxPacket.GPSPos) -> Unit)? = null
    /**
     * Called by sendTextMessage after each send. For encrypted groups the payload is the
     * ciphertext from encryptCloudMessage and the last flag is true; otherwise it is the plain
     * text and false.
     */
    private var _messageSentCallback: ((senderID: UInt, seq: UShort, destinationID: UInt, groupID: UInt, payload: String, encrypted: Boolean) -> Unit)? = null
    private var debugPacketLogging: Boolean = false
    /**
     * Null whenever no GATT connection exists. enterBackoffScanning tests this to decide whether
     * scanning may continue.
     */
    internal var gatt: BluetoothGatt? = null
    /**
     * Counts the tries of the packet now in flight. drainWriteQueue raises it and
     * writeTimeoutRunnable reads it: a value of 1 allows one retry, and 2 or more drops the
     * packet.
     */
    internal var inFlightAttempts = 0
    /**
     * The packet whose write callback is awaited. It is compared by reference (===) with
     * pendingAckData, so only that exact array can complete an ack wait.
     */
    internal var inFlightData: ByteArray? = null
    /**
     * Time of the last phone GPS correction sent. maybeSubmitGpsCorrection uses it to keep
     * submissions at least 5 s apart.
     */
    private var lastGpsCorrectionSubmitAtMs = 0L
    /**
     * Updated on every incoming packet. checkRxWatchdog forces a reconnect when it falls more than
     * 45 s behind while Live.
     */
    internal var lastPacketReceivedAtMs = 0L
    /**
     * drainWriteQueue returns at once while this is false, so queued packets wait until
     * notifications are enabled. handleDisconnect resets it.
     */
    internal var notificationsReady = false

    // pendingAckData: set while awaiting confirmation of a config broadcast;
    // pendingAckCallback receives the result (false on timeout).
    internal var pendingAckCallback: ((Boolean) -> Unit)? = null
    internal var pendingAckData: ByteArray? = null
    /**
     * The backoff runnable now posted, kept so cancelScanBackoff can remove it from mainHandler.
     */
    private var scanBackoffRunnable: Runnable? = null
    internal var scanner: BluetoothLeScanner? = null
    /**
     * Stays true after the first successful service setup until handleDisconnect clears it.
     */
    internal var servicesDiscovered = false
    internal var txChar: BluetoothGattCharacteristic? = null
    /**
     * Counts consecutive times writeCharacteristic refused to start. It reaches
     * MAX_WRITE_FAILURE_STREAK (3) before a forced reconnect, and any started write resets it to
     * 0.
     */
    private var writeFailureStreak = 0
    /**
     * True while a write is awaiting its callback or timeout. writeToModule only starts a drain
     * when this is false, which keeps writes strictly one at a time.
     */
    internal var writeInFlight = false

    private val messageStore = MessageStore(context)
    /**
     * Runs on the main thread, so store results update the StateFlows on the same thread as the
     * BLE handlers. SupervisorJob stops one failed store call from cancelling the others.
     */
    private val messageScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private val _peers            = MutableStateFlow<Map<UInt, Peer>>(emptyMap())
    private val _peerDisplayNames = MutableStateFlow<Map<UInt, String>>(emptyMap())
    private val _peerIcons        = MutableStateFlow<Map<UInt, UByte>>(emptyMap())
    private val _messages         = MutableStateFlow<List<ChatMessage>>(emptyList())
    /**
     * Total unread incoming messages. markMessagesRead resets this count but leaves the per-peer
     * counts alone.
     */
    private val _unreadCount      = MutableStateFlow(0)
    /**
     * Unread counts keyed by chatChipKey, so broadcast chat is counted under 0.
     */
    private val _unreadByPeer     = MutableStateFlow<Map<UInt, Int>>(emptyMap())
    /**
     * The connection state, internal so the scan and GATT helper classes can set it.
     */
    internal val _connectionState = MutableStateFlow<ConnectionState>(ConnectionState.Scanning)
    private val _connectedModulePeerID = MutableStateFlow<UInt?>(null)
    private val _moduleRoster = MutableStateFlow<List<AeryxPacket.RosterEntry>>(emptyList())
    /**
     * Set.plus in Kotlin builds a LinkedHashSet, so this keeps device IDs in the order they were
     * first seen.
     */
    private val _peerDiscoveryOrder = MutableStateFlow<Set<UInt>>(emptySet())

    private val bluetoothManager =
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    /**
     * Null on a device without Bluetooth. startScan then reports BluetoothUnavailable.
     */
    private val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter
    /**
     * Most of the state in this class is read and written on the main looper. BLE callbacks,
     * timers and writeToModule all post here.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Raw packets waiting to be written. It is only touched from mainHandler tasks and from
     * handleDisconnect.
     */
    private val writeQueue = ArrayDeque<ByteArray>()

    // Persisted random ID identifying this phone on the mesh.
    val phoneDeviceID: UInt = run {
        val devicePrefs = context.getSharedPreferences("aeryx_device", Context.MODE_PRIVATE)
        // A stored value of 0 counts as "not yet generated", so the first launch creates and saves
        // an ID.
        val stored = devicePrefs.getLong("phone_id", 0L)
        if (stored != 0L) {
            stored.toUInt()
        } else {
            // Picks a value in the range 0 to just under 2^32 and keeps it as a Long in
            // preferences. toUInt then keeps its full unsigned value.
            val generated = (Math.random() * 4294967295L).toLong()
            devicePrefs.edit().putLong("phone_id", generated).apply()
            generated.toUInt()
        }
    }
    /**
     * One sequence counter shared by every packet this phone builds. Text messages also use its
     * value in their dedup key.
     */
    private val phoneSeq = AeryxPacket.Counter()
    /**
     * The PAN whose service UUID is scanned for first. updateGroupPAN changes it and restarts
     * scanning.
     */
    internal var scanPanID: Int = DEFAULT_PAN

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * Tracks whether the phone has validated internet. The value is sent to the module through
     * sendInternetStatus.
     */
    private val _hasInternet = MutableStateFlow(false)
    val hasInternet: StateFlow<Boolean> get() = _hasInternet

    init {
        // Only networks with both INTERNET and VALIDATED capabilities report here, so an
        // unvalidated connection does not count as online.
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .build(),
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    updateInternetStatus(true)
                }

                override fun onLost(network: Network) {
                    updateInternetStatus(false)
                }
            }
        )

        val adapterStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                    // Bluetooth turning on goes through handleDisconnect, which clears old
                    // connection state and starts a fresh scan.
                    BluetoothAdapter.STATE_ON -> handleDisconnect()
                    // When the adapter goes down, scanning and the GATT connection are stopped
                    // without a restart. The state stays BluetoothUnavailable until the adapter
                    // comes back.
                    BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF -> {
                        cancelScanBackoff()
                        scanner?.stopScan(scanCallback)
                        gatt?.close()
                        gatt = null
                        _connectionState.value = ConnectionState.BluetoothUnavailable
                    }
                }
            }
        }
        // Registered as not exported, so only system broadcasts of the adapter state reach this
        // receiver.
        ContextCompat.registerReceiver(
            context,
            adapterStateReceiver,
            IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    // Keys (sender-seq) of messages already seen, for deduplication
    private var seenMsgKeys = HashSet<String>()
    /**
     * The load runs asynchronously on messageScope. Messages added before it finishes are kept and
     * placed after the stored ones.
     */
    init {
        // Populate from the store so restarts don't re-notify previously seen messages
        messageScope.launch {
            val loaded = messageStore.loadAllMessages()
            // Messages sent or received while the load ran stay, after the stored ones.
            _messages.value = loaded + _messages.value.filter { m -> loaded.none { it.id == m.id } }
            // Puts stored messages into the dedup set, so repeated deliveries after a restart are
            // not counted as unread.
            for (message in loaded) {
                seenMsgKeys.add(msgKey(message.senderID, message.seq))
            }
        }
    }

    /**
     * The plain group ID used in outgoing headers. effectiveGroupID adds the distress bit where it
     * applies.
     */
    private var groupID: UInt = groupID

    // distressActive sets bit 0 of the group ID in outgoing packets.
    private val _distressActive = MutableStateFlow(false)
    /**
     * For example, group 0x0100 with distress on gives 0x0101. With distress off the ID goes out
     * unchanged.
     */
    private fun effectiveGroupID(): UInt = if (_distressActive.value) groupID or DISTRESS_BIT.toUInt() else groupID

    @Volatile private var groupMemberships: List<GroupMembership> = emptyList()
    /**
     * The modules this user owns. Used to decide whether to claim or submit GPS corrections to the
     * connected module.
     */
    @Volatile private var myDeviceIDs: Set<UInt> = emptySet()
    /**
     * Holds saved trails and the last-known peer JSON. Device identity uses a separate preferences
     * file.
     */
    private val prefs             = context.getSharedPreferences("aeryx_trails", Context.MODE_PRIVATE)

    init {
        // Restore last-known peers (except this phone) together with their saved trails
        val restored = loadLastKnownPeers()
            .filter { it.key != phoneDeviceID }
            .mapValues { (deviceID, snapshot) ->
                val trail = loadTrail(deviceID)
                // The crumb anchor resumes at the end of the saved trail, or at the snapshot
                // position when no trail survived loadTrail.
                Peer(
                    id = deviceID,
                    coordinate = GeoPoint(snapshot.lat, snapshot.lon),
                    speedCms = snapshot.speedCms,
                    headingDeg = snapshot.headingDeg,
                    altitudeM = snapshot.altitudeM,
                    hdop = snapshot.hdop,
                    fixType = snapshot.fixType,
                    gpsSource = snapshot.gpsSource,
                    groupID = snapshot.groupID,
                    lastSeen = snapshot.lastSeen,
                    crumbAnchor = trail.lastOrNull() ?: GeoPoint(snapshot.lat, snapshot.lon)
                ).also { it.trail.addAll(trail) }
            }
        // Restored peers are also marked discovered, so they keep a place in peerDiscoveryOrder
        // before any live packet arrives.
        if (restored.isNotEmpty()) {
            _peers.value = _peers.value + restored
            for (deviceID in restored.keys) {
                markDiscovered(deviceID)
            }
        }
    }

    /**
     * The name last passed to sendPeerInfo. The periodic resend repeats it.
     */
    private var lastDisplayName   = ""
    /**
     * Every 15 s this resends PeerInfo and checks the RX watchdog. It reposts itself only while
     * Live, so it stops after a disconnect even if nothing removes it.
     */
    private val peerInfoRunnable  = object : Runnable {
        override fun run() {
            sendPeerInfo(lastDisplayName)
            checkRxWatchdog()
            // Because the watchdog is only checked on these ticks, a silent link is noticed 45 to
            // 60 s after its last packet.
            if (connectionState.value.isLive) mainHandler.postDelayed(this, PEER_INFO_RESEND_INTERVAL_MS)
        }
    }
    /**
     * The phone fix must be at least 20% better than the module's. A module at 10 m needs a phone
     * accuracy of 8 m or less.
     */
    private val gpsCorrectionAccuracyMargin = 0.8
    private val gpsCorrectionMinSubmitIntervalMs = 5_000L
    /**
     * The current gap between backoff scan bursts. startScan resets it to SCAN_BACKOFF_START_MS.
     */
    internal var scanBackoffDelayMs = SCAN_BACKOFF_START_MS

    /**
     * The scan callback passed to every startScan and stopScan call. It must be this same
     * instance, or stopScan will not stop the scan.
     */
    internal val scanCallback = BleScanCallback(this)
    private val inlineScanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            mainHandler.post {
                if (gatt != null) return@post
                scanner?.stopScan(this)
                _connectionState.value = ConnectionState.Connecting
                gatt = result.device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
            }
        }
    }

    internal val gattCallback = GattCallback(this)
    private val inlineGattCallback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            mainHandler.post {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices()
                } else {
                    handleDisconnect()
                }
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            mainHandler.post {
                if (servicesDiscovered) return@post
                val svc = g.getService(serviceUUID(scanPanID)) ?: g.getService(serviceUUID(DEFAULT_PAN))
                val rx = svc?.getCharacteristic(RX_NOTIFY_UUID)
                val tx = svc?.getCharacteristic(TX_WRITE_UUID)
                if (rx == null || tx == null) {
                    g.disconnect(); return@post
                }
                servicesDiscovered = true
                txChar = tx
                g.setCharacteristicNotification(rx, true)
                val ccc = rx.getDescriptor(CCC_DESCRIPTOR) ?: return@post
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    g.writeDescriptor(ccc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                } else {
                    @Suppress("DEPRECATION")
                    ccc.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    @Suppress("DEPRECATION")
                    g.writeDescriptor(ccc)
                }
            }
        }

        override fun onCharacteristicChanged(
            g: BluetoothGatt,
            char: BluetoothGattCharacteristic,
            value: ByteArray
        ) {
            mainHandler.post { handleIncoming(value) }
        }

        @Deprecated("Deprecated in Java")
        @Suppress("DEPRECATION")
        override fun onCharacteristicChanged(
            g: BluetoothGatt,
            char: BluetoothGattCharacteristic
        ) {
            val value = char.value ?: return
            mainHandler.post { handleIncoming(value) }
        }

        // The write callback clears the in-flight write and continues with the queue.
        override fun onCharacteristicWrite(
            g: BluetoothGatt,
            char: BluetoothGattCharacteristic,
            status: Int
        ) {
            mainHandler.post {
                mainHandler.removeCallbacks(writeTimeoutRunnable)
                val written = inFlightData
                inFlightData = null
                inFlightAttempts = 0
                if (written != null && written === pendingAckData) {
                    pendingAckData = null
                    val callback = pendingAckCallback
                    pendingAckCallback = null
                    callback?.invoke(status == BluetoothGatt.GATT_SUCCESS)
                }
                drainWriteQueue()
            }
        }

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            if (d.uuid != CCC_DESCRIPTOR) return
            mainHandler.post {
                notificationsReady = true
                lastPacketReceivedAtMs = System.currentTimeMillis()
                _connectionState.value = ConnectionState.Live(g.device.name ?: g.device.address)
                sendInternetStatus()
                startPeerInfoTimer()
                drainWriteQueue()
            }
        }
    }

    /**
     * Timestamp of the last accepted position per device, used by the impossible-travel check in
     * upsertPeer. It only moves forward.
     */
    private val lastPositionUpdateAtMs = mutableMapOf<UInt, Long>()
    /**
     * Time of the last last-known snapshot saved per device, used to limit saves to one every 30
     * s.
     */
    private val lastSnapshotSavedAtMs = mutableMapOf<UInt, Long>()

    // A write whose callback never arrives is retried once, then dropped.
    val writeTimeoutRunnable = Runnable {
        val timedOut = inFlightData
        inFlightData = null
        writeInFlight = false
        if (timedOut != null) {
            // Trace: the first try sets inFlightAttempts to 1, so the packet goes back to the
            // front of the queue. The retry raises it to 2, and a second timeout drops the packet
            // and resets the count.
            if (inFlightAttempts <= 1) {
                Log.w("AeryxBLE", "writeCharacteristic callback timed out — retrying once, type=${timedOut[1].toInt() and 0xFF}")
                writeQueue.addFirst(timedOut)
            } else {
                Log.e("AeryxBLE", "writeCharacteristic callback timed out twice — dropping packet, type=${timedOut[1].toInt() and 0xFF}")
                inFlightAttempts = 0
            }
        }
        // Draining here frees the queue after a lost callback, so later packets are not stuck
        // behind it.
        drainWriteQueue()
    }

    /**
     * Live is the only state that carries data: the name shown for the connected module.
     */
    sealed class ConnectionState {
        object BluetoothUnavailable : ConnectionState()
        object Scanning : ConnectionState()
        object Connecting : ConnectionState()
        data class Live(val name: String) : ConnectionState()

        val description: String
            get() = when (this) {
                is BluetoothUnavailable -> "Bluetooth unavailable"
                is Scanning             -> "Scanning…"
                is Connecting           -> "Connecting…"
                is Live                 -> "Live — $name"
            }

        /**
         * Shorter text for tight UI: just the module name when Live, otherwise the full
         * description.
         */
        val shortDescription: String
            get() = when (this) {
                is Live   -> name
                else      -> description
            }

        /**
         * Gates text sending, the PeerInfo resend and the watchdog.
         */
        val isLive: Boolean get() = this is Live
    }

    /**
     * The fields saved to JSON per peer so restored peers can be rebuilt at startup. The trail is
     * saved separately under its own key.
     */
    data class LastKnownPeerSnapshot(
        val lat: Double,
        val lon: Double,
        val speedCms: Int,
        val headingDeg: Double,
        val altitudeM: Short,
        val hdop: Double,
        val fixType: Int,
        val gpsSource: Int,
        val groupID: UInt,
        val lastSeen: Long
    )

    companion object {
        /**
         * Bit 0 of the group ID. It is set in outgoing headers while distress is active.
         */
        const val DISTRESS_BIT = 0x0001
        /**
         * How long a started write may wait for its callback before writeTimeoutRunnable retries
         * or drops it.
         */
        private const val WRITE_TIMEOUT_MS = 4_000L
        /**
         * How long each backoff scan burst lasts.
         */
        internal const val SCAN_BURST_MS = 4_000L
        // Initial period of continuous scanning before switching to periodic bursts
        private const val SCAN_AGGRESSIVE_WINDOW_MS = 30_000L
        /**
         * The starting gap between backoff bursts.
         */
        private const val SCAN_BACKOFF_START_MS = 30_000L
        /**
         * The largest allowed gap between backoff bursts.
         */
        internal const val SCAN_BACKOFF_MAX_MS = 120_000L
        // Force reconnect if no packet is received for this long while Live
        private const val RX_WATCHDOG_TIMEOUT_MS = 45_000L
        private const val LAST_KNOWN_PEERS_KEY = "last_known_peers"
        // Resend PeerInfo every 15s while Live
        private const val PEER_INFO_RESEND_INTERVAL_MS = 15_000L
        /**
         * The PAN scanned for when no group PAN is set. buildScanFilters always adds it as a
         * fallback filter.
         */
        internal const val DEFAULT_PAN = 0xCAFE
        /**
         * Byte 1 of a packet holds its type. writeToModule matches this value to collapse queued
         * GPS positions.
         */
        private const val GPS_POS_PACKET_TYPE = 0x01.toByte()
        /**
         * The highest speed upsertPeer accepts between two fixes of the same peer.
         */
        private const val IMPOSSIBLE_TRAVEL_SPEED_KPH = 250.0
        /**
         * How many writeCharacteristic refusals in a row force a reconnect.
         */
        private const val MAX_WRITE_FAILURE_STREAK = 3

        internal val RX_NOTIFY_UUID: UUID = UUID.fromString("AE000002-DEAD-BEEF-CAFE-000000000000")
        internal val TX_WRITE_UUID:  UUID = UUID.fromString("AE000003-DEAD-BEEF-CAFE-000000000000")
        /**
         * The standard Client Characteristic Configuration descriptor, which is written to turn on
         * notifications for the RX characteristic.
         */
        internal val CCC_DESCRIPTOR: UUID = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB")

        // The service UUID carries the PAN in its fourth group so scans can filter on it
        internal fun serviceUUID(pan: Int): UUID =
            UUID.fromString("AE000001-DEAD-BEEF-%04X-000000000000".format(pan))
    }

    /**
     * Read-only views of the private MutableStateFlows, so only this class can change them.
     */
    val connectionState: StateFlow<ConnectionState> get() = _connectionState
    val connectedModulePeerID: StateFlow<UInt?> get() = _connectedModulePeerID
    val currentGroupID: UInt get() = groupID
    val distressActive: StateFlow<Boolean> get() = _distressActive
    val messages: StateFlow<List<ChatMessage>> get() = _messages
    val moduleRoster: StateFlow<List<AeryxPacket.RosterEntry>> get() = _moduleRoster
    /**
     * Exposes the crumb callback set through setCrumbCallback, or null if none has been set.
     */
    val onCrumb: ((AeryxPacket.GPSPos) -> Unit)? get() = _crumbCallback
    val peerDiscoveryOrder: StateFlow<Set<UInt>> get() = _peerDiscoveryOrder
    val peerDisplayNames: StateFlow<Map<UInt, String>> get() = _peerDisplayNames
    val peerIcons: StateFlow<Map<UInt, UByte>> get() = _peerIcons
    val peers: StateFlow<Map<UInt, Peer>> get() = _peers
    val unreadByPeer: StateFlow<Map<UInt, Int>> get() = _unreadByPeer
    val unreadCount: StateFlow<Int> get() = _unreadCount

    /** Returns the peer ID used as the chat chip key for a message. Broadcast = 0. */
    internal fun chatChipKey(destID: UInt, senderID: UInt) = when {
        // Examples with this phone as 7: destination 0 gives chip 0; destination 7 from sender 9
        // gives chip 9; destination 9 from this phone gives chip 9. Both sides of a direct chat
        // share one key.
        destID == 0u            -> 0u
        destID == phoneDeviceID -> senderID
        else                    -> destID
    }

    /**
     * From Android 12 (S) scanning and connecting need separate runtime permissions. Older
     * versions check only the legacy BLUETOOTH permission.
     */
    private fun hasBluetoothPermission(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
        }

    /**
     * Every call starts a fresh cycle: any earlier backoff is cancelled, the delay is reset, a
     * low-latency scan runs, and the switch to bursts is scheduled 30 s later.
     */
    fun startScan() {
        if (!hasBluetoothPermission()) {
            _connectionState.value = ConnectionState.BluetoothUnavailable
            return
        }
        val adapter = bluetoothAdapter
        if (adapter == null) {
            _connectionState.value = ConnectionState.BluetoothUnavailable
            return
        }
        // If the adapter has no LE scanner (for example while Bluetooth is off), this returns
        // without changing the connection state.
        scanner = adapter.bluetoothLeScanner ?: return
        // Clear any stale backoff state and start with a fresh aggressive window.
        cancelScanBackoff()
        scanBackoffDelayMs = SCAN_BACKOFF_START_MS
        beginScanning(ScanSettings.SCAN_MODE_LOW_LATENCY)
        _connectionState.value = ConnectionState.Scanning
        // After the aggressive window, switch to periodic burst scanning.
        mainHandler.postDelayed(enterBackoffRunnable, SCAN_AGGRESSIVE_WINDOW_MS)
    }

    /**
     * Uses the PAN filters and scanCallback, so results only come from modules advertising one of
     * the filtered service UUIDs.
     */
    internal fun beginScanning(mode: Int) {
        val scanFilters = buildScanFilters()
        val settings = ScanSettings.Builder().setScanMode(mode).build()
        scanner?.startScan(scanFilters, settings, scanCallback)
    }

    /**
     * Filters on the current PAN's UUID and also on the default PAN's. For scanPanID 0x1234 that
     * gives two filters; for DEFAULT_PAN only one.
     */
    private fun buildScanFilters(): List<ScanFilter> {
        val filters = mutableListOf(
            ScanFilter.Builder().setServiceUuid(ParcelUuid(serviceUUID(scanPanID))).build()
        )
        if (scanPanID != DEFAULT_PAN) {
            filters += ScanFilter.Builder().setServiceUuid(ParcelUuid(serviceUUID(DEFAULT_PAN))).build()
        }
        return filters
    }

    /**
     * Stops the continuous scan and hands over to BackoffScanRunnable after the current
     * scanBackoffDelayMs. It does nothing if a GATT connection already exists.
     */
    fun enterBackoffScanning() {
        // Only back off while no GATT connection exists.
        if (gatt != null) return
        scanner?.stopScan(scanCallback)
        val inlineRunnable = object : Runnable {
            override fun run() {
                if (gatt != null) return
                beginScanning(ScanSettings.SCAN_MODE_LOW_LATENCY)
                mainHandler.postDelayed({ if (gatt == null) scanner?.stopScan(scanCallback) }, SCAN_BURST_MS)
                scanBackoffDelayMs = minOf(scanBackoffDelayMs * 2, SCAN_BACKOFF_MAX_MS)
                mainHandler.postDelayed(this, scanBackoffDelayMs)
            }
        }
        // Kept in scanBackoffRunnable so cancelScanBackoff and stopScan can remove it before it
        // runs.
        val runnable = BackoffScanRunnable(this)
        scanBackoffRunnable = runnable
        mainHandler.postDelayed(runnable, scanBackoffDelayMs)
    }

    // One instance, so a new scan cancels the pending switch of an earlier one.
    private val enterBackoffRunnable = Runnable { enterBackoffScanning() }

    /**
     * Removes both the pending switch to backoff and any posted backoff runnable, so no burst
     * restarts a scan after this call.
     */
    private fun cancelScanBackoff() {
        mainHandler.removeCallbacks(enterBackoffRunnable)
        scanBackoffRunnable?.let { mainHandler.removeCallbacks(it) }
        scanBackoffRunnable = null
    }

    /**
     * Stops any active scan and all backoff scheduling. A later startScan begins again from the
     * aggressive window.
     */
    fun stopScan() {
        cancelScanBackoff()
        scanner?.stopScan(scanCallback)
    }

    /**
     * Takes effect with the next packet built. There is no reconnect, unlike updateGroupPAN.
     */
    fun updateGroupID(groupID: UInt) {
        this.groupID = groupID
    }

    fun updateDebugPacketLogging(debugPacketLogging: Boolean) {
        this.debugPacketLogging = debugPacketLogging
    }

    fun updateGroupMemberships(memberships: List<GroupMembership>) {
        groupMemberships = memberships
    }

    fun updateMyDeviceIDs(ids: Set<UInt>) {
        myDeviceIDs = ids
    }

    /**
     * Does nothing if the PAN is unchanged. Otherwise it drops the current connection and restarts
     * scanning, so the new PAN's filters are used.
     */
    fun updateGroupPAN(pan: UShort) {
        val panID = pan.toInt()
        if (panID == scanPanID) return
        scanPanID = panID
        gatt?.disconnect()
        stopScan()
        startScan()
    }

    fun setCrumbCallback(cb: (AeryxPacket.GPSPos) -> Unit) {
        _crumbCallback = cb
    }

    fun setMessageSentCallback(cb: (UInt, UShort, UInt, UInt, String, Boolean) -> Unit) {
        _messageSentCallback = cb
    }

    /**
     * Read by effectiveGroupID each time, so the next PeerInfo or text message carries or drops
     * the distress bit.
     */
    fun setDistressActive(active: Boolean) {
        _distressActive.value = active
    }

    /**
     * Removes the peer from the map and from saved last-known peers. Its display name, icon and
     * saved trail stay.
     */
    fun forgetPeer(deviceID: UInt) {
        _peers.value = _peers.value - deviceID
        removeLastKnownPeer(deviceID)
        lastSnapshotSavedAtMs.remove(deviceID)
    }

    /**
     * Removes everything held for the device: map entry, name, icon, travel timestamp, snapshot
     * throttle and last-known entry. Its saved trail is overwritten with an empty list.
     */
    fun forgetDevice(deviceID: UInt) {
        _peers.value = _peers.value - deviceID
        _peerDisplayNames.value = _peerDisplayNames.value - deviceID
        _peerIcons.value = _peerIcons.value - deviceID
        lastPositionUpdateAtMs.remove(deviceID)
        lastSnapshotSavedAtMs.remove(deviceID)
        removeLastKnownPeer(deviceID)
        saveTrail(deviceID, emptyList())
    }

    /** Merge a Cloud last-known position into the peer map if the peer is unknown, Cloud-sourced or stale. */
    fun applyCloudLastKnown(senderID: UInt, lat: Double, lon: Double, groupID: UInt, name: String) {
        if (senderID == phoneDeviceID) return
        val existing = _peers.value[senderID]
        // A live peer that is not stale and not Cloud-sourced keeps its position. Cloud data only
        // fills gaps.
        if (!(existing == null || existing.gpsSource == 2 || existing.isStale)) return
        val coord = GeoPoint(lat, lon)
        if (existing != null) {
            // gpsSource 2 is the value this method writes for Cloud entries, so a later Cloud
            // update can replace this one.
            val updated = existing.copy(
                coordinate = coord,
                gpsSource = 2,
                groupID = groupID,
                lastSeen = System.currentTimeMillis(),
                disconnected = false
            )
            _peers.value = _peers.value + (senderID to updated)
        } else {
            // A Cloud-only peer gets just an ID, position, group and timestamp, with the other
            // Peer fields at their defaults.
            val newPeer = Peer(
                id = senderID, coordinate = coord, gpsSource = 2,
                groupID = groupID, lastSeen = System.currentTimeMillis()
            )
            _peers.value = _peers.value + (senderID to newPeer)
        }
        // The name is only added if none is known yet. See mergeCloudDisplayName.
        mergeCloudDisplayName(senderID, name)
    }

    /**
     * Blank names are ignored and existing names are never replaced, so names from the mesh take
     * priority over Cloud ones.
     */
    fun mergeCloudDisplayName(deviceID: UInt, name: String) {
        if (!name.isBlank() && !_peerDisplayNames.value.containsKey(deviceID)) {
            _peerDisplayNames.value = _peerDisplayNames.value + (deviceID to name)
        }
    }

    /**
     * Example: sender 42 with seq 7 gives the key "42-7". Duplicate checks for BLE, Cloud and own
     * messages share this format.
     */
    private fun msgKey(senderID: UInt, seq: UShort) = "$senderID-$seq"

    fun isUploadEligible(): Boolean {
        // Returns true only when this phone has the lowest device ID among roster entries with
        // internet. An empty roster returns false.
        val lowest = _moduleRoster.value.filter { it.hasInternet }.minOfOrNull { it.deviceID }
        return lowest != null && lowest == phoneDeviceID
    }

    fun maybeSubmitGpsCorrection(location: Location) {
        // Nothing is sent unless a module is connected, the module belongs to this user, and the
        // location has an accuracy value.
        val moduleID = _connectedModulePeerID.value ?: return
        if (!myDeviceIDs.contains(moduleID) || !location.hasAccuracy()) return
        val peer = _peers.value[moduleID] ?: return
        // Without the module peer's own horizontal accuracy there is nothing to compare against,
        // so nothing is sent.
        val moduleAccuracyM = peer.hAccM?.toDouble() ?: return
        val phoneAccuracyM = location.accuracy.toDouble()
        // Only submit when the phone fix is clearly better than the module's own
        if (phoneAccuracyM > moduleAccuracyM * gpsCorrectionAccuracyMargin) return
        val nowMs = System.currentTimeMillis()
        // Submissions are limited to one every 5 s. The timestamp is updated before sending, so a
        // failed write still counts.
        if (nowMs - lastGpsCorrectionSubmitAtMs < gpsCorrectionMinSubmitIntervalMs) return
        lastGpsCorrectionSubmitAtMs = nowMs
        // Clamped to the packet field ranges: speed 0 to 65535 cm/s, altitude a signed 16-bit
        // value, accuracy 0 to 255 m. Missing values become 0.
        val speedCms = if (location.hasSpeed()) (location.speed * 100.0f).roundToInt().coerceIn(0, 65535) else 0
        val altitudeM = if (location.hasAltitude()) location.altitude.roundToInt().coerceIn(-32768, 32767).toShort() else 0.toShort()
        val hAccM = phoneAccuracyM.roundToInt().coerceIn(0, 255)
        writeToModule(
            AeryxPacket.makePhoneGPSSubmit(
                phoneDeviceID, phoneSeq, groupID, location.latitude, location.longitude,
                speedCms, 0.0, altitudeM, 0.0, 1, hAccM
            )
        )
    }

    /**
     * Shares seenMsgKeys with the BLE path, so a message that arrives from both sources is stored
     * and counted only once.
     */
    fun processCloudMessage(senderID: UInt, destinationID: UInt, seq: UShort, text: String, timestampMs: Long) {
        val key = msgKey(senderID, seq)
        if (seenMsgKeys.contains(key)) return
        seenMsgKeys.add(key)
        persistMessage(ChatMessage(senderID, destinationID, seq, text, timestampMs))
        _unreadCount.value = _unreadCount.value + 1
        val peerKey = chatChipKey(destinationID, senderID)
        val currentPeerCount = _unreadByPeer.value[peerKey] ?: 0
        _unreadByPeer.value = _unreadByPeer.value + (peerKey to (currentPeerCount + 1))
    }

    /**
     * Adopting is a reconfiguration from current group 0.
     */
    fun sendAdoptModule(moduleID: UInt, pan: UShort, newGroupID: UInt, name: String, icon: UByte = 0u) {
        sendReconfigureModule(moduleID, 0u, pan, newGroupID, name, icon)
    }

    fun sendMoveModule(moduleID: UInt, currentGroupID: UInt, pan: UShort, newGroupID: UInt, name: String, icon: UByte = 0u) {
        sendReconfigureModule(moduleID, currentGroupID, pan, newGroupID, name, icon)
    }

    /**
     * The config broadcast goes first, addressed with the module's current group. The group key
     * follows 1.5 s later, and only if the new group is encryptable and its PSK is held.
     */
    fun sendReconfigureModule(moduleID: UInt, currentGroupID: UInt, pan: UShort, newGroupID: UInt, name: String, icon: UByte = 0u) {
        writeToModule(
            AeryxPacket.makeConfigBroadcast(
                phoneDeviceID, phoneSeq, currentGroupID, moduleID, pan, newGroupID,
                mapOf(moduleID to name), mapOf(moduleID to icon)
            )
        )
        val bit = AeryxPacket.encryptableBit(newGroupID)
        // The PSK is looked up from the membership whose bit matches the new group's encryptable
        // bit. No match means no key is sent.
        val psk = if (bit != null) groupMemberships.firstOrNull { it.bit == bit }?.psk else null
        if (bit != null && psk != null) {
            // Send the group key once the module has had time to apply the new config
            mainHandler.postDelayed({ sendModuleGroupKey(moduleID, newGroupID, bit, psk) }, 1500L)
        }
    }

    fun sendModuleGroupKey(moduleID: UInt, groupID: UInt, bit: Int, psk: ByteArray) {
        writeToModule(AeryxPacket.makeModuleGroupKey(phoneDeviceID, phoneSeq, groupID, moduleID, bit, psk))
    }

    /**
     * Keeps the group and only changes name and icon. onResult gets true on a successful write
     * callback, and false on a failed write or after 5 s.
     */
    fun sendRenameAwaitingAck(moduleID: UInt, groupID: UInt, pan: UShort, name: String, icon: UByte, onResult: (Boolean) -> Unit) {
        writeToModuleAwaitingAck(
            AeryxPacket.makeConfigBroadcast(
                phoneDeviceID, phoneSeq, groupID, moduleID, pan, groupID,
                mapOf(moduleID to name), mapOf(moduleID to icon)
            ),
            onResult = onResult
        )
    }

    fun sendFactoryReset(targetID: UInt) {
        writeToModule(AeryxPacket.makeFactoryReset(phoneDeviceID, phoneSeq, groupID, targetID))
    }

    fun sendIdentify(targetID: UInt) {
        writeToModule(AeryxPacket.makeIdentify(phoneDeviceID, phoneSeq, groupID, targetID))
    }

    fun sendIdentifyStop(targetID: UInt) {
        writeToModule(AeryxPacket.makeIdentifyStop(phoneDeviceID, phoneSeq, groupID, targetID))
    }

    /**
     * Saves the name for the periodic resend. In an encrypted group with no PSK, encryptIfNeeded
     * returns null and nothing is sent.
     */
    fun sendPeerInfo(displayName: String) {
        lastDisplayName = displayName
        encryptIfNeeded(AeryxPacket.makePeerInfo(phoneDeviceID, phoneSeq, effectiveGroupID(), displayName, 0u))?.let { writeToModule(it) }
    }

    fun sendTextMessage(text: String, destinationID: UInt = 0u) {
        // Read before makeTextMsg builds the packet, so the stored message, its dedup key and the
        // sent callback all use this seq.
        val seq = phoneSeq.peek()
        val packet = AeryxPacket.makeTextMsg(phoneDeviceID, phoneSeq, effectiveGroupID(), destinationID, text)
        val live = _connectionState.value.isLive
        // When not Live the packet is not queued. The message is still stored and still handed to
        // the sent callback.
        if (live) {
            encryptIfNeeded(packet)?.let { writeToModule(it) }
        }
        // Adding its own key makes an echo of this message from the mesh count as seen, not as a
        // new unread message.
        seenMsgKeys.add(msgKey(phoneDeviceID, seq))
        // Stored whether or not it went over BLE. The last argument, !live, records that no BLE
        // write happened.
        persistMessage(ChatMessage(phoneDeviceID, destinationID, seq, text, System.currentTimeMillis(), true, !live))
        // With an encryptable group, the callback only gets ciphertext. If there is no PSK or
        // encryption fails, it is not called at all.
        val bit = AeryxPacket.encryptableBit(effectiveGroupID())
        if (bit != null) {
            // Encrypted groups only hand the message on when it can be encrypted
            val psk = groupMemberships.firstOrNull { it.bit == bit }?.psk
            val encrypted = if (psk != null) AeryxPacket.encryptCloudMessage(text, psk, phoneDeviceID, seq) else null
            if (encrypted != null) {
                _messageSentCallback?.invoke(phoneDeviceID, seq, destinationID, effectiveGroupID(), encrypted, true)
            }
            return
        }
        _messageSentCallback?.invoke(phoneDeviceID, seq, destinationID, effectiveGroupID(), text, false)
    }

    /**
     * Claims GPS correction only for modules in myDeviceIDs. Called when a module says hello.
     */
    private fun sendGpsCorrectionClaimIfMyDevice(deviceID: UInt) {
        if (!myDeviceIDs.contains(deviceID)) return
        writeToModule(AeryxPacket.makeGPSCorrectionClaim(phoneDeviceID, phoneSeq, groupID))
    }

    /**
     * Sends the current _hasInternet value, both on changes and after a new connection.
     */
    internal fun sendInternetStatus() {
        writeToModule(AeryxPacket.makeInternetStatus(phoneDeviceID, phoneSeq, groupID, _hasInternet.value))
    }

    /**
     * Posted to the main thread, where repeats of the same value are ignored. Only real changes
     * are sent to the module.
     */
    fun updateInternetStatus(available: Boolean) {
        mainHandler.post {
            if (_hasInternet.value == available) return@post
            _hasInternet.value = available
            sendInternetStatus()
        }
    }

    /**
     * Removes the runnable before posting, so repeated calls never leave two resend loops running.
     */
    internal fun startPeerInfoTimer() {
        mainHandler.removeCallbacks(peerInfoRunnable)
        mainHandler.postDelayed(peerInfoRunnable, PEER_INFO_RESEND_INTERVAL_MS)
    }

    private fun stopPeerInfoTimer() {
        mainHandler.removeCallbacks(peerInfoRunnable)
    }

    /**
     * A link that is Live but silent for more than 45 s is treated as dead, and handleDisconnect
     * reconnects it.
     */
    private fun checkRxWatchdog() {
        if (!connectionState.value.isLive) return
        val elapsed = System.currentTimeMillis() - lastPacketReceivedAtMs
        if (elapsed > RX_WATCHDOG_TIMEOUT_MS) {
            Log.e("AeryxBLE", "No packet received in ${elapsed}ms while Live — GATT likely deaf, forcing reconnect")
            handleDisconnect()
        }
    }

    /**
     * May be called from any thread. Logging happens on the caller's thread, and the queue is
     * changed only inside the posted task.
     */
    fun writeToModule(data: ByteArray) {
        if (debugPacketLogging) Log.i("AeryxPacket", AeryxPacket.debugJson("tx", data))
        mainHandler.post {
            // A newer GPS position supersedes any that are still queued
            if (data.size > 1 && data[1] == GPS_POS_PACKET_TYPE) {
                // Example: with two queued GPS positions and a text, a new GPS position removes
                // both older positions and is queued after the text.
                writeQueue.removeAll { it.size > 1 && it[1] == GPS_POS_PACKET_TYPE }
            }
            writeQueue.addLast(data)
            // If a write is already in flight, its callback or timeout drains the queue, so this
            // only starts a drain when the link is idle.
            if (!writeInFlight) drainWriteQueue()
        }
    }

    /**
     * Only one ack wait can be open. A later call replaces both fields, after which the earlier
     * packet's timeout finds no match and reports nothing.
     */
    private fun writeToModuleAwaitingAck(data: ByteArray, timeoutMs: Long = 5000L, onResult: (Boolean) -> Unit) {
        pendingAckData = data; pendingAckCallback = onResult
        mainHandler.postDelayed({ expirePendingAck(data) }, timeoutMs)
        writeToModule(data)
    }

    // An ack wait still open for this packet when its timeout fires reports false.
    fun expirePendingAck(data: ByteArray) {
        // Matched by reference. If the write callback has already settled this packet, or another
        // packet has replaced it, the timeout does nothing.
        if (pendingAckData === data) {
            pendingAckData = null
            val callback = pendingAckCallback
            pendingAckCallback = null
            callback?.invoke(false)
        }
    }

    /**
     * Sends the head of the queue if the link is ready and nothing is in flight. Each completed or
     * timed-out write calls this again, so packets go out in order, one at a time.
     */
    internal fun drainWriteQueue() {
        // Before notifications are ready, packets stay queued. They are not dropped.
        if (!notificationsReady) return
        val characteristic = txChar
        // Without a TX characteristic or a GATT handle, nothing in the queue can be sent, so it is
        // cleared.
        if (characteristic == null) {
            writeQueue.clear(); writeInFlight = false
            return
        }
        val g = gatt
        if (g == null) {
            writeQueue.clear(); writeInFlight = false
            return
        }
        if (writeQueue.isEmpty()) {
            writeInFlight = false
            return
        }
        // The packet leaves the queue before the write starts. A timeout puts it back through
        // writeTimeoutRunnable.
        val data = writeQueue.removeFirst()
        writeInFlight = true
        inFlightData = data
        // Counts tries across timeout retries. The write callback and the failure path below reset
        // it.
        inFlightAttempts++
        val started = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 (TIRAMISU) the value is passed directly and success is a status
            // code. Older versions set the value on the characteristic and return a Boolean.
            g.writeCharacteristic(characteristic, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT) == BluetoothStatusCodes.SUCCESS
        } else {
            characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            @Suppress("DEPRECATION")
            characteristic.value = data
            @Suppress("DEPRECATION")
            g.writeCharacteristic(characteristic)
        }
        // A started write arms a 4 s timeout, replacing any earlier one. The write callback is
        // expected to remove it.
        if (started) {
            writeFailureStreak = 0
            mainHandler.removeCallbacks(writeTimeoutRunnable)
            mainHandler.postDelayed(writeTimeoutRunnable, WRITE_TIMEOUT_MS)
            return
        }
        // A write that never started is dropped, not retried. The third refusal in a row forces a
        // full reconnect.
        val streak = ++writeFailureStreak
        Log.e("AeryxBLE", "writeCharacteristic returned false — type=${data[1].toInt() and 0xFF}, len=${data.size}, streak=$streak")
        inFlightData = null; inFlightAttempts = 0; writeInFlight = false
        if (writeFailureStreak >= MAX_WRITE_FAILURE_STREAK) {
            Log.e("AeryxBLE", "writeCharacteristic failed $writeFailureStreak times in a row — GATT likely dead, forcing reconnect")
            writeFailureStreak = 0
            handleDisconnect()
        }
    }

    /**
     * Clears everything tied to one connection: GATT handle, queue, in-flight write, flags,
     * PeerInfo timer, module ID and roster. Then it scans again, so every disconnect path leads to
     * a new search.
     */
    internal fun handleDisconnect() {
        gatt?.close(); gatt = null; txChar = null
        mainHandler.removeCallbacks(writeTimeoutRunnable)
        inFlightData = null; inFlightAttempts = 0; writeFailureStreak = 0
        writeQueue.clear(); writeInFlight = false; notificationsReady = false
        servicesDiscovered = false
        stopPeerInfoTimer()
        _connectedModulePeerID.value = null
        _moduleRoster.value = emptyList()
        _connectionState.value = ConnectionState.Scanning
        startScan()
    }

    fun markMessagesRead() {
        _unreadCount.value = 0
    }

    /**
     * Sets the peer's count to 0 rather than removing it. The total in unreadCount is not changed.
     */
    fun markPeerRead(peerID: UInt) {
        _unreadByPeer.value = _unreadByPeer.value + (peerID to 0)
    }

    /**
     * Shows the message in memory at once. The insert into the store runs later on messageScope,
     * filed under its chat chip key.
     */
    private fun persistMessage(message: ChatMessage) {
        _messages.value = _messages.value + message
        val key = chatChipKey(message.destinationID, message.senderID)
        messageScope.launch { messageStore.insert(message, key) }
    }

    fun deleteAllMessages() {
        _messages.value = emptyList()
        messageScope.launch { messageStore.deleteAll() }
    }

    /**
     * Uses the same chatChipKey rule as persistMessage, so the memory view and the store remove
     * the same messages.
     */
    fun deleteConversation(chipKey: UInt) {
        _messages.value = _messages.value.filter { chatChipKey(it.destinationID, it.senderID) != chipKey }
        messageScope.launch { messageStore.deleteConversation(chipKey) }
    }

    fun deleteMessage(message: ChatMessage) {
        _messages.value = _messages.value.filter { it.id != message.id }
        messageScope.launch { messageStore.deleteMessage(message.id) }
    }

    /**
     * Tries the parsers in a fixed order and stops at the first that matches. Each packet updates
     * one kind of state.
     */
    internal fun handleIncoming(data: ByteArray) {
        lastPacketReceivedAtMs = System.currentTimeMillis()
        // A packet shorter than 2 bytes has no type byte and is logged as type -1.
        val typeInt = if (data.size >= 2) data[1].toInt() and 0xFF else -1
        Log.i("AeryxBLE", "handleIncoming: ${data.size}B type=0x${typeInt.toString(16)}")
        if (debugPacketLogging) Log.i("AeryxPacket", AeryxPacket.debugJson("ble_rx", data))
        // Packets in an encrypted group whose PSK this phone does not hold are dropped here.
        val plain = decryptIfNeeded(data) ?: return

        AeryxPacket.parseGPSPos(plain)?.let {
            // The reported accuracy (hAccM) becomes the minimum crumb spacing, which upsertPeer
            // raises to at least 15 m.
            upsertPeer(it, "BLE", it.hAccM?.toDouble())
            return
        }

        AeryxPacket.parseModuleHello(plain)?.let {
            _connectedModulePeerID.value = it.deviceID
            // Claims GPS correction when the connected module belongs to this user. The hello also
            // sets the connected module ID used by maybeSubmitGpsCorrection and the text filter.
            sendGpsCorrectionClaimIfMyDevice(it.deviceID)
            if (it.displayName.isNotEmpty())
                _peerDisplayNames.value = _peerDisplayNames.value + (it.deviceID to it.displayName)
            _peerIcons.value = _peerIcons.value + (it.deviceID to it.icon)
            return
        }

        // The whole roster is replaced on each packet. isUploadEligible reads it.
        AeryxPacket.parseModuleRoster(plain)?.let {
            _moduleRoster.value = it
            return
        }

        // An unknown device is ignored. A known one keeps its position and is flagged as
        // disconnected until a new position or PeerInfo arrives.
        AeryxPacket.parsePeerDisconnect(plain)?.let { deviceID ->
            val existing = _peers.value[deviceID] ?: return
            val updated = existing.copy(disconnected = true)
            _peers.value = _peers.value + (deviceID to updated)
            return
        }

        // PeerInfo clears the disconnected flag and refreshes lastSeen, but only for peers already
        // in the map. Names are only changed when not empty.
        AeryxPacket.parsePeerInfo(plain)?.let {
            markPeerReconnected(it.deviceID)
            markDiscovered(it.deviceID)
            _peerIcons.value = _peerIcons.value + (it.deviceID to it.icon)
            if (it.displayName.isNotEmpty()) {
                _peerDisplayNames.value = _peerDisplayNames.value + (it.deviceID to it.displayName)
            }
            return
        }

        AeryxPacket.parseTextMsg(plain)?.let { msg ->
            val isForUs = msg.destinationID == 0u || msg.destinationID == phoneDeviceID
                    || _connectedModulePeerID.value == msg.destinationID
            // Accepts broadcasts, messages to this phone and messages to the connected module.
            // Everything else is ignored.
            if (!isForUs) return
            val key = msgKey(msg.senderID, msg.seq)
            // Duplicates are dropped here, before the message is stored or counted.
            if (seenMsgKeys.contains(key)) return
            seenMsgKeys.add(key)
            persistMessage(
                ChatMessage(
                    msg.senderID,
                    msg.destinationID,
                    msg.seq,
                    msg.text,
                    System.currentTimeMillis(),
                    false
                )
            )
            // Each new incoming message raises both the total and the count under its chat chip
            // key.
            _unreadCount.value = _unreadCount.value + 1
            val peerKey = chatChipKey(msg.destinationID, msg.senderID)
            val currentPeerCount = _unreadByPeer.value[peerKey] ?: 0
            _unreadByPeer.value = _unreadByPeer.value + (peerKey to (currentPeerCount + 1))
        }
    }

    private fun decryptIfNeeded(data: ByteArray): ByteArray? {
        // Packets shorter than the header are passed on unchanged, and the parsers then deal with
        // them.
        if (data.size < AeryxPacket.HEADER_SIZE) return data
        val type = data[1].toInt()
        // Only types 1, 2 and 7 are decrypted, and only when the header's group has an encryptable
        // bit. Every other packet passes unchanged.
        val bit = if (type == 1 || type == 2 || type == 7)
            AeryxPacket.headerGroupID(data).let { AeryxPacket.encryptableBit(it) }
        else null
        if (bit == null) return data
        // No matching PSK returns null, so handleIncoming drops the packet.
        val psk = groupMemberships.firstOrNull { it.bit == bit }?.psk ?: return null
        return AeryxPacket.decryptPacketPayload(data, psk)
    }

    private fun encryptIfNeeded(data: ByteArray): ByteArray? {
        // Groups with no encryptable bit are sent as they are.
        val bit = AeryxPacket.encryptableBit(effectiveGroupID()) ?: return data
        // If encryption fails or no PSK is held, nothing is sent: the group is never sent plaintext.
        val psk = groupMemberships.firstOrNull { it.bit == bit }?.psk ?: return null
        return AeryxPacket.encryptPacketPayload(data, psk)
    }

    /**
     * Merges one position fix into the peer map. It handles sequence restarts, rejects impossible
     * jumps, lays trail crumbs and saves last-known state. Only the "Cloud" source changes the
     * rules on freshness and merging.
     */
    private fun upsertPeer(
        pos: AeryxPacket.GPSPos,
        source: String,
        crumbMinDistanceMeters: Double? = null
    ) {
        val coord = GeoPoint(pos.lat, pos.lon)
        // Eight-digit hex device ID, used only in log lines.
        val shortID = "%08X".format(pos.deviceID.toLong())
        val nowMs = System.currentTimeMillis()

        // Works on a copy and publishes it once at the end, so observers never see half an update.
        val map = _peers.value.toMutableMap()
        val existing = map[pos.deviceID]

        if (existing != null) {
            var peer = existing

            // Epoch break: a backward seq jump (>32768 modulo 2^16) to a seq nearer 0 than the last
            // one means the sequence restarted; a smaller step back is a late fix.
            var epochBreakDetected = false
            // The sequence is 16 bits, so "newer" means a forward distance of 1..32768 modulo
            // 65536. For example, last 65530 and new 4 gives (4-65530) and 0xFFFF = 10, which
            // counts as newer. Last 100 and new 3 gives 65439, which is treated as a restart; last
            // 100 and new 98 is a late fix.
            // Cloud positions never trigger this check.
            if (source != "Cloud" && peer.lastSeq >= 0) {
                val seqDelta = (pos.seq - peer.lastSeq) and 0xFFFF
                if (seqDelta > 32768 && pos.seq < 65536 - seqDelta) {
                    epochBreakDetected = true
                    peer = peer.copy(lastSeq = -1, lastTrailSeq = -1)
                    // Distance approximation with about 111,111 m per degree, with longitude
                    // scaled by the cosine of the mean latitude. Example: a shift of 0.005° in
                    // latitude is about 556 m.
                    val dLatM = (coord.lat - peer.coordinate.lat) * 111_111.0
                    val dLonM = cos((peer.coordinate.lat + coord.lat) * 0.5 * Math.PI / 180.0) *
                        ((coord.lon - peer.coordinate.lon) * 111_111.0)
                    val jumpM = sqrt(dLonM * dLonM + dLatM * dLatM)
                    // A restart more than 500 m from the last fix clears the trail, so no line is
                    // drawn across the gap. A smaller restart keeps it.
                    if (jumpM > 500.0) {
                        peer.trail.clear()
                        saveTrail(pos.deviceID, peer.trail.toList())
                    }
                    // The restart point becomes the new anchor, so the next crumb is measured from
                    // here.
                    peer = peer.copy(crumbAnchor = coord)
                }
            }

            // Physical sanity check: reject if implied speed exceeds 250 kph.
            val effectiveTimestampMs = pos.timestampMs ?: nowMs
            // Skipped after a sequence restart, because its timestamps need not follow the earlier
            // ones.
            if (!epochBreakDetected) {
                val lastMs = lastPositionUpdateAtMs[pos.deviceID]
                if (lastMs != null) {
                    // Example: 1,000 m in 10 s is 100 m/s, or 360 kph, which is rejected. Gaps of
                    // 0.5 s or less are not checked, which keeps tiny time gaps from producing
                    // huge speeds.
                    val deltaSeconds = (effectiveTimestampMs - lastMs) / 1000.0
                    if (deltaSeconds > 0.5) {
                        val distM = peer.coordinate.distanceTo(coord)
                        val impliedSpeedKph = (distM / deltaSeconds) * 3.6
                        if (impliedSpeedKph > IMPOSSIBLE_TRAVEL_SPEED_KPH) {
                            Log.w("AeryxBLE", "upsertPeer: $shortID seq=${pos.seq} REJECTED — implied ${impliedSpeedKph.toInt()}kph over ${distM.toInt()}m/${"%.1f".format(deltaSeconds)}s (impossible travel)")
                            return
                        }
                    }
                }
            }
            // Only moves the timestamp forward, so a late fix cannot make the next speed check use
            // an older time.
            val lastMs = lastPositionUpdateAtMs[pos.deviceID]
            if (effectiveTimestampMs > lastMs ?: Long.MIN_VALUE) {
                lastPositionUpdateAtMs[pos.deviceID] = effectiveTimestampMs
            }

            // A negative lastSeq, set by a restart, accepts any seq. Otherwise seq must be 1 to
            // 32768 ahead: last 100 and new 100 gives delta 0, which is a duplicate.
            val isNewSeq = if (peer.lastSeq < 0) true else {
                val delta = (pos.seq - peer.lastSeq) and 0xFFFF
                delta > 0 && delta <= 32768
            }
            // Checked apart from isNewSeq, so a late fix can still add to the trail when it is
            // newer than the last crumb.
            val isNewTrailSeq = if (peer.lastTrailSeq < 0) true else {
                val delta = (pos.seq - peer.lastTrailSeq) and 0xFFFF
                delta > 0 && delta <= 32768
            }

            // Cloud data is not counted as a fresh sighting.
            if (source != "Cloud") {
                peer = peer.copy(lastSeen = nowMs)
            }

            // A duplicate or stale fix only refreshes lastSeen. It skips discovery tracking and
            // last-known saving.
            if (!isNewSeq && !isNewTrailSeq) {
                map[pos.deviceID] = peer
                _peers.value = map
                return
            }

            if (isNewTrailSeq) {
                // Spacing is the reported accuracy, or 20 m if none, but at least 15 m. For
                // example, hAccM 8 gives 15 m and hAccM 30 gives 30 m.
                val effectiveMinDist = (crumbMinDistanceMeters ?: 20.0).coerceAtLeast(15.0)
                val dist = (peer.crumbAnchor ?: peer.coordinate).distanceTo(coord)
                if (dist >= effectiveMinDist) {
                    // For a new fix the previous position becomes the crumb.
                    val crumb = if (isNewSeq) peer.coordinate else coord
                    val newTrail = ArrayDeque(peer.trail)
                    newTrail.addLast(crumb)
                    // The trail keeps at most 300 points, and the oldest is dropped first.
                    if (newTrail.size > 300) newTrail.removeFirst()
                    peer = peer.copy(trail = newTrail, crumbAnchor = coord)
                    saveTrail(pos.deviceID, newTrail.toList())
                    // Cloud replays do not feed the crumb callback.
                    if (source != "Cloud") _crumbCallback?.invoke(pos)
                }
                peer = peer.copy(lastTrailSeq = pos.seq)
            }

            // Cloud payloads must never overwrite a live peer position;
            // Cloud may only update stale peers.
            val shouldMergeLatestPosition = if (epochBreakDetected) true else isNewSeq
            // Merges the new fix only for a restart or a newer seq. Cloud fixes merge only into a
            // stale peer.
            val shouldAllowCloudMerge = source != "Cloud" || peer.isStale
            if (shouldMergeLatestPosition && shouldAllowCloudMerge) {
                // Cloud fixes keep the peer's group ID. Other sources take it from the packet.
                val resolvedGroupID = if (source == "Cloud") peer.groupID else pos.groupID
                peer = peer.copy(
                    coordinate = coord,
                    speedCms = pos.speedCms,
                    headingDeg = pos.headingDeg,
                    altitudeM = pos.altitudeM,
                    hdop = pos.hdop,
                    fixType = pos.fixType,
                    gpsSource = pos.gpsSource,
                    groupID = resolvedGroupID,
                    lastSeq = pos.seq,
                    disconnected = false,
                    hAccM = pos.hAccM
                )
            }

            map[pos.deviceID] = peer
        } else {
            // A peer first seen through Cloud starts with lastSeen 0 rather than now.
            val seededLastSeen = if (source == "Cloud") 0L else nowMs
            val persistedTrailPoints = loadTrail(pos.deviceID)
            // A saved trail whose last point is more than 5 km from the first new fix is dropped,
            // so no line joins two distant sessions.
            val refreshedTrail = if (persistedTrailPoints.isNotEmpty() &&
                persistedTrailPoints.last().distanceTo(coord) > 5000.0) {
                emptyList()
            } else {
                persistedTrailPoints
            }
            // With a saved trail, crumbs continue from its end. Without one, from the first fix.
            val seededAnchor = refreshedTrail.lastOrNull() ?: coord
            val peer = Peer(
                id = pos.deviceID,
                coordinate = coord,
                speedCms = pos.speedCms,
                headingDeg = pos.headingDeg,
                altitudeM = pos.altitudeM,
                hdop = pos.hdop,
                fixType = pos.fixType,
                gpsSource = pos.gpsSource,
                groupID = pos.groupID,
                lastSeen = seededLastSeen,
                lastSeq = pos.seq,
                lastTrailSeq = -1,
                crumbAnchor = seededAnchor,
                hAccM = pos.hAccM
            )
            peer.trail.addAll(refreshedTrail)
            // Seeds the travel-check timestamp, so the second fix of a new peer is already
            // speed-checked.
            lastPositionUpdateAtMs[pos.deviceID] = pos.timestampMs ?: nowMs
            map[pos.deviceID] = peer
        }

        // Published before the snapshot is saved, so observers do not wait on the preferences
        // write.
        _peers.value = map
        markDiscovered(pos.deviceID)
        // Persist as last-known (throttled) so a restart can restore the peer.
        map[pos.deviceID]?.let { maybeSaveLastKnown(pos.deviceID, it) }
    }

    /**
     * Adds a device only once, keeping its first place in the order.
     */
    private fun markDiscovered(deviceID: UInt) {
        if (deviceID !in _peerDiscoveryOrder.value) {
            _peerDiscoveryOrder.value = _peerDiscoveryOrder.value + deviceID
        }
    }

    /**
     * Does nothing for unknown peers, so PeerInfo alone never creates a map entry.
     */
    private fun markPeerReconnected(peerID: UInt) {
        val existing = _peers.value[peerID] ?: return
        val updated = existing.copy(
            lastSeen = System.currentTimeMillis(),
            disconnected = false
        )
        _peers.value = _peers.value + (peerID to updated)
    }

    /**
     * Saves at most once every 30 s per device, and never for this phone. The first save per
     * device in a session happens at once.
     */
    private fun maybeSaveLastKnown(deviceID: UInt, peer: Peer) {
        // Never persist the phone itself
        if (deviceID == phoneDeviceID) return
        val nowMs = System.currentTimeMillis()
        val lastSavedAt = lastSnapshotSavedAtMs[deviceID]
        if (lastSavedAt != null && nowMs - lastSavedAt < 30_000L) return
        lastSnapshotSavedAtMs[deviceID] = nowMs
        saveLastKnownPeer(
            deviceID = deviceID,
            peer = LastKnownPeerSnapshot(
                lat = peer.coordinate.lat,
                lon = peer.coordinate.lon,
                speedCms = peer.speedCms,
                headingDeg = peer.headingDeg,
                altitudeM = peer.altitudeM,
                hdop = peer.hdop,
                fixType = peer.fixType,
                gpsSource = peer.gpsSource,
                groupID = peer.groupID,
                lastSeen = peer.lastSeen
            )
        )
    }

    private fun loadLastKnownPeers(): Map<UInt, LastKnownPeerSnapshot> {
        val raw = prefs.getString(LAST_KNOWN_PEERS_KEY, null) ?: return emptyMap()
        // Unparseable stored JSON is treated as having no saved peers.
        val json = runCatching { JSONObject(raw) }.getOrNull() ?: return emptyMap()
        val result = LinkedHashMap<UInt, LastKnownPeerSnapshot>()
        for (key in json.keys()) {
            // Entries whose key is not an unsigned integer are skipped.
            val deviceID = key.toUIntOrNull() ?: continue
            val entry = json.getJSONObject(key)
            result[deviceID] = LastKnownPeerSnapshot(
                entry.getDouble("lat"),
                entry.getDouble("lon"),
                entry.getInt("speedCms"),
                entry.getDouble("headingDeg"),
                entry.getInt("altitudeM").toShort(),
                entry.getDouble("hdop"),
                entry.getInt("fixType"),
                entry.getInt("gpsSource"),
                entry.getLong("groupID").toUInt(),
                entry.getLong("lastSeen")
            )
        }
        return result
    }

    /**
     * Rewrites the whole JSON object with this entry added or replaced. If the stored text cannot
     * be parsed, it starts from an empty object and only this entry is kept.
     */
    private fun saveLastKnownPeer(deviceID: UInt, peer: LastKnownPeerSnapshot) {
        val json = runCatching { JSONObject(prefs.getString(LAST_KNOWN_PEERS_KEY, null) ?: "{}") }
            .getOrElse { JSONObject() }
        json.put(
            deviceID.toString(),
            JSONObject().apply {
                put("lat", peer.lat)
                put("lon", peer.lon)
                put("speedCms", peer.speedCms)
                put("headingDeg", peer.headingDeg)
                put("altitudeM", peer.altitudeM.toInt())
                put("hdop", peer.hdop)
                put("fixType", peer.fixType)
                put("gpsSource", peer.gpsSource)
                // Stored as a Long so group IDs at or above 2^31 keep their unsigned value. They
                // are read back with getLong and toUInt.
                put("groupID", peer.groupID.toLong())
                put("lastSeen", peer.lastSeen)
            }
        )
        prefs.edit().putString(LAST_KNOWN_PEERS_KEY, json.toString()).apply()
    }

    /**
     * Does nothing if the stored JSON cannot be parsed or has no entry for this device.
     */
    private fun removeLastKnownPeer(deviceID: UInt) {
        val json = runCatching { JSONObject(prefs.getString(LAST_KNOWN_PEERS_KEY, null) ?: "{}") }
            .getOrNull() ?: return
        val key = deviceID.toString()
        if (!json.has(key)) return
        json.remove(key)
        prefs.edit().putString(LAST_KNOWN_PEERS_KEY, json.toString()).apply()
    }

    /**
     * Stored as one flat list of comma-separated numbers, lat then lon for each point, together
     * with the save time that loadTrail checks for expiry.
     */
    private fun saveTrail(peerID: UInt, points: List<GeoPoint>) {
        val flat = points.flatMap { listOf(it.lat, it.lon) }
        prefs.edit()
            .putString("trail.$peerID", flat.joinToString(","))
            .putLong("trail.$peerID.date", System.currentTimeMillis())
            .apply()
    }

    // Saved trails expire after 6 hours and are discarded when longer than 10 km.
    private fun loadTrail(peerID: UInt): List<GeoPoint> {
        // A missing save time (0) or one older than 21,600,000 ms (6 hours) means no trail.
        val savedAt = prefs.getLong("trail.$peerID.date", 0L)
        if (savedAt == 0L || System.currentTimeMillis() - savedAt > 21_600_000L) return emptyList()
        val raw = prefs.getString("trail.$peerID", null) ?: return emptyList()
        // Pieces that are not numbers are skipped. Fewer than two numbers cannot form a point.
        val flat = raw.split(",").mapNotNull { it.toDoubleOrNull() }
        if (flat.size < 2) return emptyList()
        // Pairs the numbers into points, dropping an unpaired last number. The trail is discarded
        // if the summed distance between points is over 10,000 m.
        return flat.chunked(2).filter { it.size == 2 }.map { GeoPoint(it[0], it[1]) }
            .takeIf { it.zipWithNext().sumOf { (a, b) -> a.distanceTo(b) } <= 10_000.0 }
            ?: emptyList()
    }
}
