/*
 * Exercises SettingsStore on the app's preferences DataStore. Values are written through one store
 * and read back through a fresh instance from reopened(), showing they persist rather than only
 * sit in memory. clear() empties the DataStore before each test. The tests cover group bit
 * allocation, join codes and one-time migration, favourites and recents, trip waypoints,
 * per-module names, icons and ownership, nullable IDs, and preference defaults and round-trips,
 * plus the admin PIN and bonus icons.
 */
package au.net.solraro.aeryx.settings

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import au.net.solraro.aeryx.model.AeryxPacket
import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.model.GroupJoinCode
import au.net.solraro.aeryx.model.GroupMembership
import au.net.solraro.aeryx.model.Waypoint
import au.net.solraro.aeryx.routing.GeocodingResult
import au.net.solraro.aeryx.routing.GeocodingResult.EntryType
import au.net.solraro.aeryx.settings.SettingsStore.JoinGroupResult
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** Each test starts empty: the one DataStore outlives a test's application. */
    @Before
    fun clear() = runBlocking<Unit> { context.dataStore.edit { it.clear() } }

    /** A fresh store on the same context, to read back what was kept. */
    private fun reopened() = SettingsStore(context)

    /**
     * Latitude is -30 - n, so each place differs; place(1) lies at -31.0.
     */
    private fun place(n: Int) = GeocodingResult("P$n", "d$n", EntryType.TOWN, GeoPoint(-30.0 - n, 140.5))

    @Test
    fun groupsTakeFreeBitsUntilNoneIsLeftAndCanBeLeft() = runBlocking {
        val store = SettingsStore(context)
        // Sixteen groups take bits 16..31, each once, with sixteen distinct keys.
        val made = (1..16).map { store.createGroup("G$it")!! }
        assertEquals((16..31).toSet(), made.map { it.bit }.toSet())
        assertEquals(16, made.map { it.psk.toList() }.toSet().size)
        // With every bit taken, a seventeenth group is refused with null.
        assertNull(store.createGroup("full"))
        assertEquals(made, reopened().groupMemberships.first())
        // Bits 16..31 all set give mask 0xFFFF0000.
        assertEquals(0xFFFF0000u, reopened().myGroupMask.first())

        store.leaveGroup(made[3].bit)
        assertEquals(made - made[3], reopened().groupMemberships.first())
        // Leaving frees a bit, and the only free bit is the one the next group takes.
        assertEquals(made[3].bit, store.createGroup("again")!!.bit)
    }

    @Test
    fun joinCodeJoinsOnceAndRejectsCollisionsAndBadCodes() = runBlocking {
        val store = SettingsStore(context)
        val psk = GroupMembership.generatePSK()
        val code = GroupJoinCode.encode(20, psk, "Trek")!!
        // The cast fails the test unless the result is Joined.
        val joined = store.joinGroup(code) as JoinGroupResult.Joined
        assertEquals(GroupMembership(20, "Trek", psk), joined.membership)
        assertSame(JoinGroupResult.AlreadyMember, store.joinGroup(code))
        val other = GroupJoinCode.encode(20, GroupMembership.generatePSK(), "Trek")!!
        // Same bit with a different key gives BitCollision.
        assertSame(JoinGroupResult.BitCollision, store.joinGroup(other))
        // Dropping two characters breaks the code.
        assertSame(JoinGroupResult.InvalidCode, store.joinGroup(code.dropLast(2)))
        // Only the first join was stored.
        assertEquals(listOf(joined.membership), reopened().groupMemberships.first())
    }

    @Test
    fun migrationSeedsOneGroupOnlyOnce() = runBlocking {
        val store = SettingsStore(context)
        store.migrateGroupMembershipsIfNeeded()
        val seeded = reopened().groupMemberships.first().single()
        assertEquals(16 to "AERYX", seeded.bit to seeded.name)
        store.leaveGroup(16)
        // A second migration after leaving the group does not seed it again.
        reopened().migrateGroupMembershipsIfNeeded()
        assertEquals(emptyList<GroupMembership>(), reopened().groupMemberships.first())
    }

    @Test
    fun favouritesToggleAndAreKept() = runBlocking {
        val store = SettingsStore(context)
        store.toggleFavourite(place(1))
        store.toggleFavourite(place(2))
        // A copy of place(1) whose latitude is 0.00005 off still matches, so this toggle removes
        // it.
        store.toggleFavourite(place(1).copy(coordinate = GeoPoint(-31.00005, 140.5)))
        assertEquals(listOf(place(2)), reopened().favourites.first().map { it.asGeocodingResult })
    }

    @Test
    fun recentsKeepTheNewestTwentyOnce() = runBlocking {
        val store = SettingsStore(context)
        (1..21).forEach { store.recordRecent(place(it)) }
        // Recording P5 again moves it to the front without a duplicate.
        store.recordRecent(place(5))
        val newestFirst = listOf(5) + (21 downTo 2).filter { it != 5 }
        assertEquals(newestFirst.map { "P$it" }, reopened().recents.first().map { it.name })
        // Indexes 0 and 19 remove the first and last of the twenty.
        store.removeRecents(setOf(0, 19))
        assertEquals(newestFirst.drop(1).dropLast(1).map { "P$it" }, reopened().recents.first().map { it.name })
    }

    @Test
    fun tripWaypointsAreAddedMovedRemovedAdvancedAndCleared() = runBlocking {
        val store = SettingsStore(context)
        val (a, b, c, d) = (1..4).map { Waypoint.of(place(it)) }
        store.startTrip(listOf(a))
        store.addWaypoint(b)
        store.addWaypoint(c)
        store.addWaypoint(d)
        store.moveWaypoint(0, 2)
        store.moveWaypoint(0, 4)
        // The expected [b, c, a, d] means move(0, 2) put a at index 2, and move(0, 4), with 4 past
        // the last index, left the list unchanged.
        assertEquals(listOf(b, c, a, d), reopened().waypoints.first())
        // Index 9 is out of range and ignored, so only c (index 1) goes, leaving [b, a, d];
        // advancing then drops b.
        store.removeWaypoints(setOf(1, 9))
        store.advanceWaypoint()
        assertEquals(listOf(a, d), reopened().waypoints.first())
        store.clearTrip()
        // Advancing an empty trip leaves it empty.
        store.advanceWaypoint()
        assertEquals(emptyList<Waypoint>(), reopened().waypoints.first())
    }

    @Test
    fun moduleNamesIconsAndMyDevicesAreKeptAndForgotten() = runBlocking {
        val store = SettingsStore(context)
        store.setModuleName("Truck", 7u)
        store.setModuleName("Bike", 0xFFFFFFFFu)
        store.setModuleIcon(200u, 7u)
        store.setModuleIcon(3u, 0xFFFFFFFFu)
        store.setIsMyDevice(7u, true)
        store.setIsMyDevice(0xFFFFFFFFu, true)
        // Setting false removes 7 from the set, while 0xFFFFFFFF stays as a full UInt key.
        store.setIsMyDevice(7u, false)
        assertEquals(mapOf(7u to "Truck", 0xFFFFFFFFu to "Bike"), reopened().moduleNames.first())
        assertEquals(mapOf(7u to 200.toUByte(), 0xFFFFFFFFu to 3.toUByte()), reopened().moduleIcons.first())
        assertEquals(setOf(0xFFFFFFFFu), reopened().myDeviceIDs.first())
        // Forgetting one module removes its name, icon and ownership, and leaves the others.
        store.forgetModule(0xFFFFFFFFu)
        assertEquals(mapOf(7u to "Truck"), reopened().moduleNames.first())
        assertEquals(mapOf(7u to 200.toUByte()), reopened().moduleIcons.first())
        assertEquals(emptySet<UInt>(), reopened().myDeviceIDs.first())
    }

    /** Both are written as Long: a full UInt reads back, and null means unset. */
    @Test
    fun followTargetAndMyModuleReadBackAsWritten() = runBlocking {
        val store = SettingsStore(context)
        assertNull(store.followTargetID.first())
        assertNull(store.myModuleID.first())
        store.setFollowTargetID(0xFFFFFFFFu)
        store.setMyModuleID(42u)
        assertEquals(0xFFFFFFFFu, reopened().followTargetID.first())
        assertEquals(42u, reopened().myModuleID.first())
        store.setFollowTargetID(null)
        store.setMyModuleID(null)
        assertNull(reopened().followTargetID.first())
        assertNull(reopened().myModuleID.first())
    }

    /**
     * Gathers each preference's current value in a fixed order, so one assertEquals compares them
     * all.
     */
    private suspend fun prefs(s: SettingsStore): List<Any> = listOf(
        s.myGroupName.first(), s.myPanID.first(), s.defaultZoom.first(), s.followMode.first(),
        s.closeRangeSuppressMeters.first(), s.peerSourceDisplayMode.first(), s.trailDisplayMode.first(),
        s.wazePaletteEnabled.first(), s.screenOrientationMode.first(), s.crumbColorHex.first(),
        s.followTrailColorHex.first(), s.recentreOnlyWhenMoving.first(), s.panLockSeconds.first(),
        s.debugPacketLogging.first(), s.navAudioEnabled.first(), s.navAudioNavEnabled.first(),
        s.navAudioBtOnly.first(), s.navAudioAnnounceMembers.first(), s.navAudioGreeting.first(),
        s.routingEnabledClasses.first(), s.searchEnabledKinds.first(),
    )

    @Test
    fun mapAudioRoutingAndSearchPreferencesAreKept() = runBlocking {
        val store = SettingsStore(context)
        assertEquals(listOf(
            "AERYX", AeryxPacket.panIDFromGroupName("AERYX"), 14f, FollowMode.ROUTE, 80f,
            PeerSourceDisplayMode.BOTH, TrailDisplayMode.FOLLOWED_ONLY, false, ScreenOrientationMode.PORTRAIT,
            "#FF9500", "#007AFF", true, 20f, false, true, true, true, true, true,
            RoutingHighwayClass.defaultEnabled, EntryType.entries.toSet(),
        ), prefs(store))
        store.setMyGroupName("Convoy")
        store.setDefaultZoom(11f)
        store.setFollowMode(FollowMode.CAMERA)
        store.setCloseRangeSuppressMeters(30f)
        store.setPeerSourceDisplayMode(PeerSourceDisplayMode.PHONES_ONLY)
        store.setTrailDisplayMode(TrailDisplayMode.ALL)
        store.setWazePaletteEnabled(true)
        store.setScreenOrientationMode(ScreenOrientationMode.LANDSCAPE_LEFT)
        store.setCrumbColorHex("#112233")
        store.setFollowTrailColorHex("#445566")
        store.setRecentreOnlyWhenMoving(false)
        store.setPanLockSeconds(5f)
        store.setDebugPacketLogging(true)
        store.setNavAudioEnabled(false)
        store.setNavAudioNavEnabled(false)
        store.setNavAudioBtOnly(false)
        store.setNavAudioAnnounceMembers(false)
        store.setNavAudioGreeting(false)
        store.setRoutingEnabledClasses(setOf(RoutingHighwayClass.FOOTPATH, RoutingHighwayClass.CYCLEWAY))
        // An empty set is kept as empty and reads back as such, not as the default of every kind.
        store.setSearchEnabledKinds(emptySet())
        assertEquals(listOf(
            "Convoy", AeryxPacket.panIDFromGroupName("Convoy"), 11f, FollowMode.CAMERA, 30f,
            PeerSourceDisplayMode.PHONES_ONLY, TrailDisplayMode.ALL, true, ScreenOrientationMode.LANDSCAPE_LEFT,
            "#112233", "#445566", false, 5f, true, false, false, false, false, false,
            setOf(RoutingHighwayClass.FOOTPATH, RoutingHighwayClass.CYCLEWAY), emptySet<EntryType>(),
        ), prefs(reopened()))
    }

    @Test
    fun adminPinDefaultsTo1234UntilSet() = runBlocking {
        // Unset, the PIN reads back as "1234".
        assertEquals("1234", SettingsStore(context).adminPIN.first())
        SettingsStore(context).setAdminPIN("9876")
        assertEquals("9876", reopened().adminPIN.first())
    }

    @Test
    fun bonusIconsStayLockedUntilUnlocked() = runBlocking {
        // False until unlockBonusIcons is called.
        assertFalse(SettingsStore(context).hasUnlockedBonusIcons.first())
        SettingsStore(context).unlockBonusIcons()
        assertTrue(reopened().hasUnlockedBonusIcons.first())
    }
}
