/*
 * Persists the app's user settings in a Preferences DataStore and exposes each one as a Flow,
 * paired with a suspend setter that writes it back. Most reads go through small Flow wrapper
 * classes built over dataStore.data, and most writes go through Preferences extension functions
 * called inside edit, all keyed by the names in Keys. List-valued settings such as groups,
 * waypoints, favourites and recents are updated read-then-write: the current list is taken with
 * first() from its Flow, changed in memory, and the result is handed to one edit call. Module
 * names, icons and owned device IDs are kept as JSON strings and rewritten inside the edit block
 * itself.
 */
package au.net.solraro.aeryx.settings

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import au.net.solraro.aeryx.model.FavouritePlace
import au.net.solraro.aeryx.model.GroupJoinCode
import au.net.solraro.aeryx.model.GroupMembership
import au.net.solraro.aeryx.model.Peer
import au.net.solraro.aeryx.model.Waypoint
import au.net.solraro.aeryx.routing.GeocodingResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject
import kotlin.random.Random

/**
 * DataStore-backed app preferences.
 */
class SettingsStore(context: Context) {

    /**
     * Every Flow and setter in this class reads and writes through this one instance, so each edit
     * call below is a single write to the same store.
     */
    private val dataStore = context.dataStore

    // ── Setting fields ──────────────────────────────────────────────────────────

    val myGroupName: Flow<String> = MyGroupNameFlow(dataStore.data)

    /** PAN ID derived from [myGroupName]. */
    val myPanID: Flow<UShort> = PanIdFlow(myGroupName)

    // ── Group memberships (multi-group) ─────────────────────────────────────────

    val groupMemberships: Flow<List<GroupMembership>> = GroupMembershipsFlow(dataStore.data)

    /** Mask combining the bits of all joined groups. */
    val myGroupMask: Flow<UInt> = GroupBitmaskFlow(groupMemberships)

    /**
     * Returns a random free group bit in 16..31, or null if every bit is
     * already taken.
     */
    suspend fun nextAvailableGroupBit(): Int? {
        // Takes one snapshot of the joined groups and collects only their bit numbers, so a bit
        // counts as taken no matter which group name or PSK uses it.
        val taken = groupMemberships.first().map { it.bit }.toSet()
        // The candidate range has 16 bits; for example, with 16 and 17 taken, 14 bits remain and
        // one of them is picked uniformly at random.
        val free = (16..31).filter { it !in taken }
        return if (free.isEmpty()) null else free[Random.nextInt(free.size)]
    }

    /**
     * Returns null without writing anything when all 16 group bits are taken; otherwise it stores
     * and returns the new membership with a freshly generated PSK.
     */
    suspend fun createGroup(name: String): GroupMembership? {
        val bit = nextAvailableGroupBit() ?: return null
        val membership = GroupMembership(bit, name, GroupMembership.generatePSK())
        // The list is read after the bit is chosen and passed into the edit, so the stored list is
        // built from this snapshot rather than from the preferences inside the edit.
        val current = groupMemberships.first()
        dataStore.edit { prefs -> prefs.createGroup(current, membership) }
        return membership
    }

    /**
     * Depends only on its arguments, not on stored state: your own ID always shows as "Me", then a
     * user-set module name, then a display name, then the peer's shortID.
     */
    fun peerLabel(
        peer: Peer,
        myId: UInt,
        displayNames: Map<UInt, String>,
        moduleNames: Map<UInt, String>,
    ): String = when {
        peer.id == myId        -> "Me"
        else -> moduleNames[peer.id]                       // User-named wins.
            ?: displayNames[peer.id]
            ?: peer.shortID                                // Last-resort fallback.
    }

    /**
     * Outcomes of joinGroup; only Joined means something was written.
     */
    sealed class JoinGroupResult {
        data class Joined(val membership: GroupMembership) : JoinGroupResult()
        object AlreadyMember  : JoinGroupResult()
        object BitCollision   : JoinGroupResult()
        object InvalidCode    : JoinGroupResult()
    }

    suspend fun joinGroup(encoded: String): JoinGroupResult {
        // A code that fails to decode is reported as InvalidCode before any stored state is read.
        val decoded = GroupJoinCode.decode(encoded) ?: return JoinGroupResult.InvalidCode
        val (bit, psk, name) = decoded

        val current = groupMemberships.first()
        val existing = current.firstOrNull { it.bit == bit }
        // A bit already in use is never overwritten: the same PSK, compared by content, means the
        // group is already joined, and a different PSK is a collision. The group name plays no
        // part in this check.
        if (existing != null) {
            return if (existing.psk.contentEquals(psk)) JoinGroupResult.AlreadyMember
                   else                                   JoinGroupResult.BitCollision
        }

        // The name and PSK come straight from the decoded code, so every member who joins with the
        // same code holds the same bit, name and PSK.
        val membership = GroupMembership(bit, name, psk)
        dataStore.edit { prefs -> prefs.joinGroup(current, membership) }
        return JoinGroupResult.Joined(membership)
    }

    /** Leave a single group by bit. */
    suspend fun leaveGroup(bit: Int) {
        // The snapshot and the bit are both handed to the edit; a bit that is not joined is passed
        // through just the same.
        val current = groupMemberships.first()
        dataStore.edit { prefs -> prefs.leaveGroup(current, bit) }
    }

    /**
     * One-time migration: if the groupMemberships key isn't set yet, seed the
     * list with a single group on bit 16, named from the legacy group key
     * (or "AERYX" when that is unset). No-op once the key exists.
     */
    suspend fun migrateGroupMembershipsIfNeeded() {
        // Reads the raw preferences rather than groupMemberships, because only the raw key shows
        // whether the list was ever saved, as opposed to being empty.
        val snapshot = dataStore.data.first()
        if (snapshot[Keys.GROUP_MEMBERSHIPS_JSON] != null) return
        // The legacy name is read from MY_GROUP_ID_NAME, not MY_GROUP_NAME.
        val legacyName = snapshot[Keys.MY_GROUP_ID_NAME] ?: "AERYX"
        val seeded = listOf(
            GroupMembership(16, legacyName, GroupMembership.generatePSK())
        )
        // The seeded group always takes bit 16 and a new PSK, so running this on two devices gives
        // them different keys even when the names match.
        dataStore.edit { prefs -> prefs.migrateGroupMembershipsIfNeeded(seeded) }
    }

    suspend fun setMyGroupName(value: String) = dataStore.edit { prefs -> prefs.putMyGroupName(value) }

    // ── Waypoints ───────────────────────────────────────────────────────────────

    val waypoints: Flow<List<Waypoint>> = WaypointsFlow(dataStore.data)

    /**
     * The new waypoint and the current list are both passed to the extension, which builds the
     * stored list from them.
     */
    suspend fun addWaypoint(wp: Waypoint) {
        val current = waypoints.first()
        dataStore.edit { prefs -> prefs.addWaypoint(current, wp) }
    }

    suspend fun removeWaypoints(ids: Set<Int>) {
        // The IDs are taken as list positions, not waypoint fields: for example, ids {0, 2} on [A,
        // B, C, D] leaves [B, D]. Positions out of range are ignored.
        val remaining = waypoints.first().filterIndexed { index, _ -> index !in ids }
        dataStore.edit { prefs -> prefs.removeWaypoints(remaining) }
    }

    suspend fun moveWaypoint(from: Int, to: Int) {
        val list = waypoints.first().toMutableList()
        // Both indices are checked against the original size. After removeAt the list has one item
        // fewer, and add at that size appends at the end, so to = size - 1 stays valid.
        if (from !in list.indices || to !in list.indices) return
        // For example, moving 0 to 2 in [A, B, C] removes A to give [B, C], then inserts it at 2
        // to give [B, C, A].
        val item = list.removeAt(from)
        list.add(to, item)
        dataStore.edit { prefs -> prefs.moveWaypoint(list) }
    }

    /**
     * Advances the route by one waypoint in a single DataStore write.
     * No-op on an empty route.
     */
    suspend fun advanceWaypoint() {
        // The list is read before the edit, so an empty route skips the write altogether.
        val current = waypoints.first()
        if (current.isEmpty()) return
        dataStore.edit { prefs -> prefs.advanceWaypoint(current) }
    }

    /** Clears the current trip. */
    suspend fun clearTrip() { dataStore.edit { prefs -> prefs.clearTrip() } }

    /** Starts a trip with [route] in a single DataStore write. */
    suspend fun startTrip(route: List<Waypoint>) {
        // The route is saved whole, replacing whatever waypoints were stored before.
        dataStore.edit { prefs -> prefs.saveWaypoints(route) }
    }

    // ── Module names ────────────────────────────────────────────────────────────

    val moduleNames: Flow<Map<UInt, String>> = ModuleNamesFlow(dataStore.data)

    /**
     * Removes the ID from the names object, the icons object and the "mine" array in one write.
     * Each is keyed by the decimal string of the UInt.
     */
    suspend fun forgetModule(id: UInt) {
        dataStore.edit { prefs ->
            runCatching { JSONObject(prefs[Keys.MODULE_NAMES_JSON] ?: "{}") }.getOrNull()?.let { root ->
                root.remove(id.toString())
                prefs[Keys.MODULE_NAMES_JSON] = root.toString()
            }
            // Icons get the same handling as names: remove the entry if it parses, keep the stored
            // text if it does not.
            runCatching { JSONObject(prefs[Keys.MODULE_ICONS_JSON] ?: "{}") }.getOrNull()?.let { root ->
                root.remove(id.toString())
                prefs[Keys.MODULE_ICONS_JSON] = root.toString()
            }
            // Drop the device from the user's "mine" set.
            runCatching { JSONArray(prefs[Keys.MY_DEVICE_IDS_JSON] ?: "[]") }.getOrNull()?.let { arr ->
                val target = id.toString()
                // Copies every entry except the target, so any duplicates of this ID are dropped
                // as well.
                val pruned = mutableListOf<String>()
                for (i in 0 until arr.length()) {
                    val s = arr.getString(i); if (s != target) pruned.add(s)
                }
                prefs[Keys.MY_DEVICE_IDS_JSON] = JSONArray(pruned).toString()
            }
        }
    }

    /**
     * Unlike forgetModule, a stored value that does not parse is replaced by a new object, so any
     * earlier names in it are lost on this write.
     */
    suspend fun setModuleName(name: String, forID: UInt) {
        dataStore.edit { prefs ->
            val dict = prefs[Keys.MODULE_NAMES_JSON]
                ?.let { runCatching { JSONObject(it) }.getOrNull() }
                ?: JSONObject()
            // put replaces any existing name for this ID, so each module has at most one name.
            dict.put(forID.toString(), name)
            prefs[Keys.MODULE_NAMES_JSON] = dict.toString()
        }
    }

    /**
     * Per-module icon byte, stored as an unsigned int in the MODULE_ICONS
     * dict.
     */
    suspend fun setModuleIcon(icon: UByte, forID: UInt) {
        dataStore.edit { prefs ->
            val dict = prefs[Keys.MODULE_ICONS_JSON]
                ?.let { runCatching { JSONObject(it) }.getOrNull() }
                ?: JSONObject()
            // Stores the icon as a number from 0 to 255, never as a negative byte; for example,
            // 0xC8 is saved as 200.
            dict.put(forID.toString(), icon.toInt() and 0xFF)
            prefs[Keys.MODULE_ICONS_JSON] = dict.toString()
        }
    }

    /**
     * Read side of setModuleIcon, keyed by the same decimal ID strings.
     */
    val moduleIcons: Flow<Map<UInt, UByte>> = ModuleIconsFlow(dataStore.data)

    suspend fun setDebugPacketLogging(enabled: Boolean) = dataStore.edit { it.putDebugPacketLogging(enabled) }

    // ── Bonus icon set unlock ─────────────────────────────────────────────

    val hasUnlockedBonusIcons: Flow<Boolean> = HasUnlockedBonusIconsFlow(dataStore.data)

    /**
     * There is no matching call here that locks the icons again.
     */
    suspend fun unlockBonusIcons() = dataStore.edit { it.unlockBonusIcons() }

    // ── Screen orientation ────────────────────────────────────────────────

    val screenOrientationMode: Flow<ScreenOrientationMode> = ScreenOrientationFlow(dataStore.data)

    /**
     * The mode setter is built first and then applied to the preferences inside the same edit.
     */
    suspend fun setScreenOrientationMode(mode: ScreenOrientationMode) =
        dataStore.edit { SettingsStoreSetScreenOrientationMode(mode)(it) }

    // ── My Devices (which mesh peers belong to me) ──────────────────────

    /**
     * Set of unsigned module IDs the user has tagged as "mine".
     * Stored as a JSON array of strings.
     */
    val myDeviceIDs: Flow<Set<UInt>> = MyDeviceIdsFlow(dataStore.data).map { it.toSet() }

    /** Sets whether [id] is in the user's "mine" set. */
    suspend fun setIsMyDevice(id: UInt, isMyDevice: Boolean) {
        // The set removes duplicates. Adding an ID that is already present or removing one that is
        // absent still rewrites the array, with the same contents.
        dataStore.edit { prefs ->
            val current = runCatching {
                val arr = JSONArray(prefs[Keys.MY_DEVICE_IDS_JSON] ?: "[]")
                buildSet { for (i in 0 until arr.length()) add(arr.getString(i)) }
            }.getOrElse { emptySet() }
            val next = if (isMyDevice) current + id.toString() else current - id.toString()
            // buildSet keeps insertion order, so an added ID lands at the end of the saved array.
            prefs[Keys.MY_DEVICE_IDS_JSON] = JSONArray(next.toList()).toString()
        }
    }

    // ── Packet logging + trail breadcrumbs ──────────────────────────────

    val debugPacketLogging: Flow<Boolean> = DebugPacketLoggingFlow(dataStore.data)

    /**
     * Hex colour strings are stored as given; nothing here checks their format.
     */
    val crumbColorHex: Flow<String> = CrumbColorFlow(dataStore.data)

    suspend fun setCrumbColorHex(hex: String) = dataStore.edit { it.putCrumbColorHex(hex) }

    // ── Follow trail color ──────────────────────────────────────────────

    val followTrailColorHex: Flow<String> = FollowTrailColorFlow(dataStore.data)

    suspend fun setFollowTrailColorHex(hex: String) = dataStore.edit { it.putFollowTrailColorHex(hex) }

    // ── Followed peer ───────────────────────────────────────────────────────────

    val followTargetID: Flow<UInt?> = FollowTargetIdFlow(dataStore.data)

    /**
     * A null value is handed to the extension, which stores it in the long key scheme described in
     * Keys.
     */
    suspend fun setFollowTargetID(value: UInt?) = dataStore.edit { prefs -> prefs.putFollowTargetID(value) }

    // ── My Module ID ────────────────────────────────────────────────────────────

    val myModuleID: Flow<UInt?> = MyModuleIdFlow(dataStore.data)

    /**
     * Uses the same long-key scheme as the follow target.
     */
    suspend fun setMyModuleID(value: UInt?) = dataStore.edit { prefs -> prefs.putMyModuleID(value) }

    // ── Admin PIN ───────────────────────────────────────────────────────────

    val adminPIN: Flow<String> = AdminPinFlow(dataStore.data)

    /**
     * The PIN is handed over as a plain string; nothing here checks its length or format.
     */
    suspend fun setAdminPIN(pin: String) = dataStore.edit { prefs -> prefs.setAdminPIN(pin) }

    // ── Auto-recentre zoom preset ──────────────────────────────────────────

    val defaultZoom: Flow<Float> = DefaultZoomFlow(dataStore.data)

    suspend fun setDefaultZoom(value: Float) = dataStore.edit { prefs -> prefs.putDefaultZoom(value) }

    // ── Follow mode ─────────────────────────────────────────────────────────

    val followMode: Flow<FollowMode> = FollowModeFlow(dataStore.data)

    suspend fun setFollowMode(value: FollowMode) = dataStore.edit { prefs -> prefs.putFollowMode(value) }

    // ── Close-range follow-target suppression ──────────────────────────────

    val closeRangeSuppressMeters: Flow<Float> = CloseRangeSuppressFlow(dataStore.data)

    suspend fun setCloseRangeSuppressMeters(value: Float) =
        dataStore.edit { prefs -> prefs.putCloseRangeSuppressMeters(value) }

    // ── Peer source display mode ────────────────────────────────────────────

    val peerSourceDisplayMode: Flow<PeerSourceDisplayMode> = PeerSourceDisplayModeFlow(dataStore.data)

    /**
     * Built and applied the same way as the orientation setter.
     */
    suspend fun setPeerSourceDisplayMode(value: PeerSourceDisplayMode) =
        dataStore.edit { prefs -> SettingsStoreSetPeerSourceDisplayMode(value)(prefs) }

    // ── Trail display mode ──────────────────────────────────────────────────

    val trailDisplayMode: Flow<TrailDisplayMode> = TrailDisplayModeFlow(dataStore.data)

    suspend fun setTrailDisplayMode(value: TrailDisplayMode) =
        dataStore.edit { prefs -> SettingsStoreSetTrailDisplayMode(value)(prefs) }

    // ── Waze-palette navigation UI ──────────────────────────────────────────

    val wazePaletteEnabled: Flow<Boolean> = WazePaletteEnabledFlow(dataStore.data)

    suspend fun setWazePaletteEnabled(value: Boolean) =
        dataStore.edit { prefs -> SettingsStoreSetWazePaletteEnabled(value)(prefs) }

    // ── Routing highway-class allowances ───────────────────────────────────
    //
    // Stored under a single key as a comma-separated list.

    val routingEnabledClasses: Flow<Set<RoutingHighwayClass>> = RoutingEnabledClassesFlow(dataStore.data)

    /**
     * The set is handed to the setter, which writes the single CSV key described above.
     */
    suspend fun setRoutingEnabledClasses(value: Set<RoutingHighwayClass>) =
        dataStore.edit { prefs -> SettingsStoreSetRoutingEnabledClasses(value)(prefs) }

    // ── Search kind-filter toggles ─────────────────────────────────────────
    //
    // Comma-separated list, like `routingEnabledClasses` above.

    val searchEnabledKinds: Flow<Set<GeocodingResult.EntryType>> = SearchEnabledKindsFlow(dataStore.data)

    /**
     * Uses the same single-key CSV storage as the routing classes.
     */
    suspend fun setSearchEnabledKinds(value: Set<GeocodingResult.EntryType>) =
        dataStore.edit { prefs -> SettingsStoreSetSearchEnabledKinds(value)(prefs) }

    // ── Navigation audio alerts ─────────────────────────────────────────────

    val navAudioEnabled: Flow<Boolean> = NavAudioEnabledFlow(dataStore.data)

    suspend fun setNavAudioEnabled(value: Boolean) = dataStore.edit { prefs -> prefs.putNavAudioEnabled(value) }

    val navAudioNavEnabled: Flow<Boolean> = NavAudioNavEnabledFlow(dataStore.data)

    /**
     * Separate from the master audio switch above; both are stored independently, and nothing here
     * makes one depend on the other.
     */
    suspend fun setNavAudioNavEnabled(value: Boolean) = dataStore.edit { prefs -> SettingsStoreSetNavAudioNavEnabled(value)(prefs) }

    val navAudioBtOnly: Flow<Boolean> = NavAudioBtOnlyFlow(dataStore.data)

    suspend fun setNavAudioBtOnly(value: Boolean) = dataStore.edit { prefs -> prefs.putNavAudioBtOnly(value) }

    val navAudioAnnounceMembers: Flow<Boolean> = NavAudioAnnounceMembersFlow(dataStore.data)

    suspend fun setNavAudioAnnounceMembers(value: Boolean) = dataStore.edit { prefs -> prefs.putNavAudioAnnounceMembers(value) }

    val navAudioGreeting: Flow<Boolean> = NavAudioGreetingFlow(dataStore.data)

    suspend fun setNavAudioGreeting(value: Boolean) = dataStore.edit { prefs -> prefs.putNavAudioGreeting(value) }

    // ── Auto-recentre behaviour ─────────────────────────────────────────────

    val recentreOnlyWhenMoving: Flow<Boolean> = RecentreOnlyWhenMovingFlow(dataStore.data)

    /**
     * Like the other mode setters, this builds a setter object and applies it inside the edit.
     */
    suspend fun setRecentreOnlyWhenMoving(value: Boolean) =
        dataStore.edit { prefs -> SettingsStoreSetRecentreOnlyWhenMoving(value)(prefs) }

    // ── Pan-lock window ─────────────────────────────────────────────────────

    val panLockSeconds: Flow<Float> = PanLockSecondsFlow(dataStore.data)

    suspend fun setPanLockSeconds(value: Float) = dataStore.edit { prefs -> SettingsStoreSetPanLockSeconds(value)(prefs) }

    // ── Cloud sync ─────────────────────────────────────────────────────────
    //
    // On unless turned off: the Help screen tells of cloud fallback and distress with no switch.

    val cloudEnabled: Flow<Boolean> = dataStore.data.map { it[Keys.CLOUD_ENABLED] ?: true }

    /**
     * Writing false is the only way this turns off; clearing the key would restore the default of
     * on.
     */
    suspend fun setCloudEnabled(value: Boolean) = dataStore.edit { prefs -> prefs[Keys.CLOUD_ENABLED] = value }

    /** Base URL of the cloud server; the default is a placeholder (an .invalid host never resolves). */
    val cloudEndpoint: Flow<String> = dataStore.data.map { it[Keys.CLOUD_ENDPOINT] ?: "https://cloud.aeryx.invalid" }

    /**
     * Any string is stored. The placeholder default applies only while the key is missing.
     */
    suspend fun setCloudEndpoint(value: String) = dataStore.edit { prefs -> prefs[Keys.CLOUD_ENDPOINT] = value }

    // ── Favourites + recents ───────────────────────────────────────────────

    val favourites: Flow<List<FavouritePlace>> = FavouritesFlow(dataStore.data)

    /**
     * Matching uses FavouritePlace.matches, so an entry counts as present even if its fields
     * differ in other ways.
     */
    suspend fun toggleFavourite(entry: GeocodingResult) {
        val current = favourites.first()
        val idx = current.indexOfFirst { it.matches(entry) }
        // Only the first match is removed. With no match, the new favourite is added at the end of
        // the list.
        val next = if (idx >= 0) {
            current.filterIndexed { i, _ -> i != idx }
        } else {
            current + FavouritePlace.from(entry)
        }
        dataStore.edit { prefs -> prefs.saveFavourites(next) }
    }

    val recents: Flow<List<FavouritePlace>> = RecentsFlow(dataStore.data)

    /**
     * Recents are most-recent-first with no repeats: a match already in the list moves to the
     * front rather than appearing twice.
     */
    suspend fun recordRecent(entry: GeocodingResult) {
        val cur = recents.first()
        val filtered = cur.filterNot { it.matches(entry) }
        // The cap is applied after prepending, so with 20 stored entries a new one pushes out the
        // oldest and the list stays at 20.
        val next = (listOf(FavouritePlace.from(entry)) + filtered).take(maxRecents)
        dataStore.edit { prefs -> prefs.recordRecent(next) }
    }

    suspend fun removeRecents(offsets: Set<Int>) {
        // Offsets are list positions in the current most-recent-first order, as with
        // removeWaypoints.
        val remaining = recents.first().filterIndexed { index, _ -> index !in offsets }
        dataStore.edit { prefs -> prefs.removeRecents(remaining) }
    }

    /**
     * Read only inside recordRecent, which runs after construction, so its place after that
     * function makes no difference.
     */
    private val maxRecents: Int = 20

    /**
     * These string names are the keys written to disk; renaming one leaves its old value unread.
     * The group, waypoint, module, device, favourite and recent keys hold JSON text.
     */
    object Keys {
        // Group bookmarks
        val MY_GROUP_NAME      = stringPreferencesKey("ae_myGroup")
        /**
         * Read only by migrateGroupMembershipsIfNeeded, as the source of the first group's name.
         */
        val MY_GROUP_ID_NAME   = stringPreferencesKey("ae_myGroupID")
        /**
         * Its presence, not its contents, marks the migration as done.
         */
        val GROUP_MEMBERSHIPS_JSON = stringPreferencesKey("ae_groupMemberships")
        val WAYPOINTS_JSON     = stringPreferencesKey("ae_waypoints")
        val CRUMB_COLOR_HEX    = stringPreferencesKey("ae_color")
        val FOLLOW_TRAIL_COLOR_HEX = stringPreferencesKey("ae_followColor")
        /**
         * Unsigned module IDs are stored in long keys, so every UInt stays positive and -1 means
         * unset.
         */
        val FOLLOW_TARGET_ID   = longPreferencesKey("ae_follow")
        /**
         * A long key, like FOLLOW_TARGET_ID, so a UInt above Int.MAX_VALUE keeps its value.
         */
        val MY_MODULE_ID       = longPreferencesKey("ae_myModule")
        val ADMIN_PIN          = stringPreferencesKey("ae_pin")
        val MODULE_NAMES_JSON  = stringPreferencesKey("ae_modules")
        val MODULE_ICONS_JSON  = stringPreferencesKey("ae_moduleIcons")
        val DEFAULT_ZOOM       = floatPreferencesKey("ae_zoom")
        val PAN_LOCK_SECONDS   = floatPreferencesKey("ae_panLock")
        val RECENTRE_ONLY_WHEN_MOVING = booleanPreferencesKey("ae_recentreWhenMoving")
        val NAV_AUDIO_ENABLED  = booleanPreferencesKey("ae_navAudio")
        val NAV_AUDIO_NAV_ENABLED = booleanPreferencesKey("ae_navAudioNav")
        val NAV_AUDIO_BT_ONLY  = booleanPreferencesKey("ae_navBTOnly")
        val NAV_AUDIO_ANNOUNCE_MEMBERS = booleanPreferencesKey("ae_navAnnounce")
        val NAV_AUDIO_GREETING = booleanPreferencesKey("ae_navGreeting")
        val DEBUG_PACKET_LOGGING = booleanPreferencesKey("ae_debugPacketLogging")
        val HAS_UNLOCKED_BONUS_ICONS = booleanPreferencesKey("ae_bonusIconsUnlocked")
        val SCREEN_ORIENTATION = stringPreferencesKey("ae_screenOrientation")
        val FOLLOW_MODE        = stringPreferencesKey("ae_followMode")
        val CLOSE_RANGE_SUPPRESS_METERS = floatPreferencesKey("ae_closeRangeSuppressMeters")
        /**
         * Int keys hold the display modes; their mapping to enum values happens in the Flow and
         * setter classes.
         */
        val PEER_SOURCE_DISPLAY_MODE = intPreferencesKey("ae_peerSourceDisplay")
        val TRAIL_DISPLAY_MODE = intPreferencesKey("ae_trailDisplay")
        val ROUTING_ENABLED_CLASSES_CSV = stringPreferencesKey("ae_routingEnabledClasses")
        val SEARCH_ENABLED_KINDS_CSV = stringPreferencesKey("ae_searchEnabledKinds")
        val WAZE_PALETTE_ENABLED = booleanPreferencesKey("ae_wazePalette")
        /**
         * Holds a JSON array of decimal ID strings, written by setIsMyDevice and pruned by
         * forgetModule.
         */
        val MY_DEVICE_IDS_JSON = stringPreferencesKey("ae_myDeviceIDs")
        val FAVOURITES_JSON    = stringPreferencesKey("ae_favourites")
        val RECENTS_JSON       = stringPreferencesKey("ae_recents")
        /**
         * Read with a default of true when the key is missing.
         */
        val CLOUD_ENABLED      = booleanPreferencesKey("ae_cloudEnabled")
        val CLOUD_ENDPOINT     = stringPreferencesKey("ae_cloudEndpoint")
    }
}
