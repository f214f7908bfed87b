package au.net.solraro.aeryx.cloud

import android.content.Context
import android.os.Handler
import android.os.Looper
import au.net.solraro.aeryx.model.AeryxPacket
import au.net.solraro.aeryx.model.DistressSignal
import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.model.GroupMembership
import au.net.solraro.aeryx.settings.SettingsStore
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Client of the Aeryx Cloud: JSON over HTTP to the server given by [setEndpoint], scoped to this
 * phone's PAN. Mirrors the messages sent over BLE, uploads the positions of the user's own devices
 * (as their last-known positions and as this phone's trail), brings back what other members
 * uploaded, and creates, lists and cancels distress signals. Messages, positions and trail crumbs
 * are encrypted with their group's key; distress signals reach everyone on the PAN, whatever
 * their group. The callbacks run on the main thread.
 */
class CloudSyncService(
    context: Context,
    private val onMessage: (senderID: UInt, destinationID: UInt, seq: UShort, text: String, timestampMs: Long) -> Unit,
    private val onLastKnown: (deviceID: UInt, lat: Double, lon: Double, groupID: UInt, name: String) -> Unit,
    private val snapshot: () -> CloudSnapshotState,
) {
    private val settings = SettingsStore(context)
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * With SupervisorJob, one failed upload coroutine does not cancel the sync loop or the other
     * uploads.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val syncLock = Mutex()
    /**
     * Conflated, so any number of prompts during a sync cause just one more sync.
     */
    private val wake = Channel<Unit>(Channel.CONFLATED)

    @Volatile private var enabled = false
    @Volatile private var endpoint: String? = null
    @Volatile private var phoneDeviceID: UInt = 0u
    @Volatile private var groupMemberships: List<GroupMembership> = emptyList()

    // Trail crumbs are encrypted under this phone's ID and the next of these numbers.
    private val crumbSeq = AeryxPacket.Counter()
    // Own devices as last uploaded, so an unchanged position is not sent again.
    private val uploaded = mutableMapOf<UInt, CloudMyDevicePosition>()
    // Server number of the newest message already fetched.
    private var lastMessageID = 0L

    private val _status = MutableStateFlow(CloudStatus.OFF)
    val status: StateFlow<CloudStatus> get() = _status
    private val _blocked = MutableStateFlow(false)
    /** True while the server refuses this phone (HTTP 403). */
    val blocked: StateFlow<Boolean> get() = _blocked
    private val _lastKnownPositions = MutableStateFlow<Map<UInt, CloudMyDevicePosition>>(emptyMap())
    /** Members' devices at the positions the cloud last reported, by device ID. */
    val lastKnownPositions: StateFlow<Map<UInt, CloudMyDevicePosition>> get() = _lastKnownPositions
    private val _distressSignals = MutableStateFlow<List<DistressSignal>>(emptyList())
    /** The distress signals on this PAN, active and cancelled. */
    val distressSignals: StateFlow<List<DistressSignal>> get() = _distressSignals

    init {
        // One sync at each prompt, and one every SYNC_INTERVAL_MS without a prompt.
        scope.launch {
            while (true) {
                // The first sync waits up to 15 s unless prompted. A timeout and a prompt both
                // lead to a sync.
                withTimeoutOrNull(SYNC_INTERVAL_MS) { wake.receive() }
                // A missing field or malformed answer throws JSONException. That sets ERROR and
                // the loop goes on.
                try { sync() } catch (_: JSONException) { setStatus(CloudStatus.ERROR, false) }
            }
        }
    }

    fun setEnabled(enabled: Boolean) {
        // A repeated call neither resets the status nor prompts a sync.
        if (this.enabled == enabled) return
        this.enabled = enabled
        // Set directly, because setStatus ignores calls while disabled. That also keeps late
        // answers from overwriting OFF.
        _status.value = if (enabled) CloudStatus.CONNECTING else CloudStatus.OFF
        _blocked.value = false
        wake.trySend(Unit)
    }

    /** The server's base URL, and this phone's device ID, which the server knows it by. */
    fun setEndpoint(endpoint: String, phoneDeviceID: UInt) {
        // An unchanged endpoint and ID do not prompt a sync.
        if (this.endpoint == endpoint && this.phoneDeviceID == phoneDeviceID) return
        this.endpoint = endpoint
        this.phoneDeviceID = phoneDeviceID
        wake.trySend(Unit)
    }

    fun updateGroupMemberships(memberships: List<GroupMembership>) {
        groupMemberships = memberships
        wake.trySend(Unit)
    }

    /** The state [snapshot] reads has changed: sync soon. */
    fun onLocalStateChanged() {
        wake.trySend(Unit)
    }

    fun stop() {
        scope.cancel()
    }

    /** Mirrors a message sent over BLE; [payload] is already encrypted when [encrypted]. */
    fun uploadMessage(senderID: UInt, seq: UShort, groupID: UInt, destinationID: UInt, payload: String, encrypted: Boolean) {
        if (!enabled) return
        scope.launch {
            // The timestamp here is in milliseconds, whereas positions use seconds.
            post("messages", JSONObject().put("pan", pan()).put("group", groupID.toLong())
                .put("sender", senderID.toLong()).put("to", destinationID.toLong()).put("seq", seq.toInt())
                .put("payload", payload).put("encrypted", encrypted).put("ts", System.currentTimeMillis()))
        }
    }

    /** The trail [deviceID] uploaded between the two times (seconds), oldest first; null without an answer. */
    suspend fun fetchTrail(deviceID: UInt, fromSec: Long, toSec: Long): List<GeoPoint>? {
        // Query values are sent as their toString, so UInt IDs go as unsigned decimals.
        val crumbs = get("trail", "pan" to pan(), "device" to deviceID, "from" to fromSec, "to" to toSec) ?: return null
        return crumbs.objects().mapNotNull { c ->
            val psk = pskFor(c.getLong("group").toUInt()) ?: return@mapNotNull null
            AeryxPacket.decryptCloudCrumb(c.getString("crumb"), psk, deviceID, c.getInt("seq").toUShort())
                ?.let { GeoPoint(it[0], it[1]) }
        }
    }

    /** Sends an SOS from this phone to everyone on the PAN; its ID, or null if it was not taken. */
    suspend fun createDistress(kind: DistressSignal.Kind, note: String?, location: GeoPoint): String? {
        // With a null note, put removes the key, so the answer's signal can have no message.
        val body = JSONObject().put("pan", pan()).put("device", phoneDeviceID.toLong())
            .put("group", snapshot().selfGroupID.toLong()).put("kind", kind.wireValue)
            .put("lat", location.lat).put("lon", location.lon).put("message", note)
        // Under the sync lock, so a sync's older list cannot replace the one with this signal.
        return syncLock.withLock {
            // A failed request or an unknown kind or status returns null, and the list is left as
            // it was.
            val signal = post("distress", body)?.let { distressSignal(JSONObject(it)) } ?: return@withLock null
            _distressSignals.value = _distressSignals.value + signal
            signal.id
        }
    }

    /** Cancels the signal [id]; the server cancels only a signal this phone sent. */
    suspend fun cancelDistress(id: String) {
        val body = JSONObject().put("pan", pan()).put("device", phoneDeviceID.toLong()).put("id", id)
        syncLock.withLock {
            val signal = post("distress/cancel", body)?.let { distressSignal(JSONObject(it)) } ?: return@withLock
            // Only the entry with this ID is replaced. An ID not in the list changes nothing.
            _distressSignals.value = _distressSignals.value.map { if (it.id == id) signal else it }
        }
    }

    /** Uploads the own devices that moved, then fetches messages, last-known positions and signals. */
    internal suspend fun sync() = syncLock.withLock {
        // With no endpoint, or while disabled, a sync does nothing.
        if (!enabled || endpoint == null) return@withLock
        val pan = pan()
        val snap = snapshot()
        for (device in snap.myDevices) {
            // A device equal to its last upload is not sent again.
            if (uploaded[device.deviceID] == device) continue
            // Without a key the device is neither sent nor recorded, so it is tried again at each
            // sync.
            val psk = pskFor(device.groupID) ?: continue
            val (lat, lon) = device.position
            // The number is taken even if the upload then fails.
            val seq = crumbSeq.next()
            // The snapshot has no speed or heading, so the crumb's last two values are 0.
            post("positions", JSONObject().put("pan", pan).put("group", device.groupID.toLong())
                .put("device", device.deviceID.toLong()).put("owner", snap.phoneDeviceID.toLong())
                .put("seq", seq.toInt()).put("ts", System.currentTimeMillis() / 1000)
                .put("position", AeryxPacket.encryptLastKnownPosition(lat, lon, device.name, psk))
                .put("crumb", AeryxPacket.encryptCloudCrumb(lat, lon, 0, 0, psk, snap.phoneDeviceID, seq)))
                ?: return@withLock
            uploaded[device.deviceID] = device
        }
        // Each membership bit becomes 1 shl bit, then the own group is added. Bits 0 and 3 with
        // own group 4 give "1,8,4".
        val groups = (groupMemberships.map { 1u shl it.bit } + snap.selfGroupID).joinToString(",")

        val messages = get("messages", "pan" to pan, "device" to phoneDeviceID, "groups" to groups, "after" to lastMessageID)
            ?: return@withLock
        for (m in messages.objects()) {
            // Raised for every message, even one that cannot be read, so it is not fetched again.
            lastMessageID = maxOf(lastMessageID, m.getLong("id"))
            val sender = m.getLong("sender").toUInt()
            val seq = m.getInt("seq").toUShort()
            val text = if (!m.getBoolean("encrypted")) m.getString("payload")
                else pskFor(m.getLong("group").toUInt())?.let { AeryxPacket.decryptCloudMessage(m.getString("payload"), it, sender, seq) }
            val to = m.getLong("to").toUInt()
            val ts = m.getLong("ts")
            if (text != null) mainHandler.post { onMessage(sender, to, seq, text, ts) }
        }

        val positions = get("positions", "pan" to pan, "groups" to groups) ?: return@withLock
        val known = positions.objects().mapNotNull { p ->
            val group = p.getLong("group").toUInt()
            val psk = pskFor(group) ?: return@mapNotNull null
            val last = AeryxPacket.decryptLastKnownPosition(p.getString("position"), psk) ?: return@mapNotNull null
            CloudMyDevicePosition(p.getLong("device").toUInt(), GeoPoint(last.lat, last.lon), group, last.name)
        }.associateBy { it.deviceID }
        // Only new or moved positions are handed on, so an old one is not taken as freshly seen.
        for (p in known.values) {
            // Compared with the previous map before that map is replaced.
            if (_lastKnownPositions.value[p.deviceID] != p) {
                mainHandler.post { onLastKnown(p.deviceID, p.position.lat, p.position.lon, p.groupID, p.name) }
            }
        }
        // Replaced as a whole, so devices missing from the answer drop out.
        _lastKnownPositions.value = known

        val signals = get("distress", "pan" to pan) ?: return@withLock
        // The server's list replaces the local one as a whole, signals created locally included.
        _distressSignals.value = signals.objects().mapNotNull { distressSignal(it) }
    }

    /**
     * Suspends until the settings flow gives its current PAN ID.
     */
    private suspend fun pan(): Int = settings.myPanID.first().toInt()

    // The key of the group [groupID] names, if this phone is one of its members.
    private fun pskFor(groupID: UInt): ByteArray? {
        // A group ID with no encryptable bit has no key.
        val bit = AeryxPacket.encryptableBit(groupID) ?: return null
        return groupMemberships.firstOrNull { it.bit == bit }?.psk
    }

    private fun distressSignal(o: JSONObject): DistressSignal? {
        val kind = DistressSignal.Kind.fromWire(o.getString("kind")) ?: return null
        val status = DistressSignal.Status.fromWire(o.getString("status")) ?: return null
        return DistressSignal(
            o.getString("id"), o.getLong("device").toUInt(), o.getLong("group").toUInt(), kind,
            GeoPoint(o.getDouble("lat"), o.getDouble("lon")), o.optString("message").takeIf { o.has("message") },
            status, o.getLong("createdAt"), o.getLong("updatedAt"),
        )
    }

    /**
     * Throws JSONException if an element is not an object.
     */
    private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }

    private suspend fun post(path: String, body: JSONObject): String? = request(path, emptyArray(), body)

    private suspend fun get(path: String, vararg query: Pair<String, Any>): JSONArray? =
        request(path, query, null)?.let { JSONArray(it) }

    // One exchange with the server: the body of a successful answer, else null. No answer or a
    // server fault sets ERROR; a refusal (403) sets ERROR and blocked; any other answer ONLINE.
    private suspend fun request(path: String, query: Array<out Pair<String, Any>>, body: JSONObject?): String? {
        // Disabled or unparseable-endpoint requests return null and leave the status untouched.
        if (!enabled) return null
        val url = endpoint?.toHttpUrlOrNull()?.newBuilder()?.addPathSegments(path) ?: return null
        for ((name, value) in query) url.addQueryParameter(name, value.toString())
        val request = Request.Builder().url(url.build())
        // A body makes this a POST, otherwise it is a GET.
        if (body != null) request.post(body.toString().toRequestBody(JSON))
        return withContext(Dispatchers.IO) {
            try {
                client.newCall(request.build()).execute().use { response ->
                    val refused = response.code == 403
                    // Other 4xx answers count as ONLINE but return null, so a 404 gives ONLINE and
                    // no body.
                    setStatus(if (refused || response.code >= 500) CloudStatus.ERROR else CloudStatus.ONLINE, refused)
                    // The body is read inside use, before the response is closed.
                    if (response.isSuccessful) response.body?.string() else null
                }
            } catch (_: IOException) {
                setStatus(CloudStatus.ERROR, false)
                null
            }
        }
    }

    private fun setStatus(status: CloudStatus, blocked: Boolean) {
        // Ignored while disabled, so an answer arriving after setEnabled(false) cannot replace
        // OFF.
        if (!enabled) return
        _status.value = status
        _blocked.value = blocked
    }

    companion object {
        private const val SYNC_INTERVAL_MS = 15_000L
        private val JSON = "application/json".toMediaType()
    }
}
