/*
 * Runs several CloudSyncService instances against one in-process CloudServer, each wrapped as a
 * Member that collects messages and last-known positions from its callbacks and reports its
 * devices as the snapshot. All members share the app context's DataStore, which is cleared before
 * each test; every member and the server are stopped after it. sync runs one pass and then idles
 * the main looper, so callbacks posted there have run before assertions. The tests cover distress
 * signals and who may cancel them, trail fetches over a time window, and a member whose key for
 * the same group differs.
 */
package au.net.solraro.aeryx.cloud

import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import au.net.solraro.aeryx.model.AeryxPacket
import au.net.solraro.aeryx.model.DistressSignal.Kind
import au.net.solraro.aeryx.model.DistressSignal.Status
import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.model.GroupMembership
import au.net.solraro.aeryx.settings.dataStore
import cloud.CloudServer
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CloudSyncServiceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val server = CloudServer()
    private val trek = GroupMembership(20, "Trek", GroupMembership.generatePSK())
    /**
     * The group ID is the bit for group number 20, matching trek.
     */
    private val trekID = 1u shl 20
    /**
     * Every Member adds itself here so stop() can stop each service.
     */
    private val members = mutableListOf<Member>()

    /** One phone as the view model wires it: callbacks into lists, the snapshot from [devices]. */
    private inner class Member(val id: UInt, group: GroupMembership = trek) {
        var devices = listOf<CloudMyDevicePosition>()
        val messages = mutableListOf<String>()
        val lastKnown = mutableListOf<CloudMyDevicePosition>()
        val cloud = CloudSyncService(
            context,
            { sender, to, seq, text, _ -> messages += "$sender>$to#$seq $text" },
            { device, lat, lon, groupID, name -> lastKnown += CloudMyDevicePosition(device, GeoPoint(lat, lon), groupID, name) },
            { CloudSnapshotState(id, trekID, devices) },
        )
        // The endpoint, device ID and membership are set before enabling, so the first sync
        // already knows them.
        init {
            members += this
            cloud.setEndpoint(server.endpoint, id)
            cloud.updateGroupMemberships(listOf(group))
            cloud.setEnabled(true)
        }
        fun sync() = runBlocking { cloud.sync() }.also { shadowOf(Looper.getMainLooper()).idle() }
        // Always encrypts under trek's key, whatever group the sending member holds.
        fun send(text: String, seq: UShort) = cloud.uploadMessage(id, seq, trekID, 0u, AeryxPacket.encryptCloudMessage(text, trek.psk, id, seq)!!, true)
        /** Syncs until [done], as the service's own loop would on each prompt. */
        fun syncUntil(done: () -> Boolean) = runBlocking { withTimeout(5_000) { while (true) { sync(); if (done()) break; delay(50) } } }
    }

    @Before
    fun clear() = runBlocking<Unit> { context.dataStore.edit { it.clear() } }

    @After
    fun stop() {
        members.forEach { it.cloud.stop() }
        server.stop()
    }

    @Test
    fun sosWithNoteReachesOthersOnThePanAndOnlyItsSenderCancelsIt() = runBlocking {
        val ann = Member(1u)
        val bob = Member(2u)
        val id = ann.cloud.createDistress(Kind.MANUAL, "Broken leg", GeoPoint(-33.5, 151.2))!!
        bob.sync()
        val signal = bob.cloud.distressSignals.value.single()
        assertEquals(listOf(id, 1u, Status.ACTIVE, "Broken leg", GeoPoint(-33.5, 151.2)),
            listOf(signal.id, signal.deviceID, signal.status, signal.message, signal.coordinate))

        bob.cloud.cancelDistress(id)
        // Bob's cancel of Ann's signal leaves it ACTIVE even after a sync.
        bob.sync()
        assertEquals(Status.ACTIVE, bob.cloud.distressSignals.value.single().status)
        ann.cloud.cancelDistress(id)
        // The sender sees CANCELLED at once, without a sync; Bob sees it only after syncing.
        assertEquals(Status.CANCELLED, ann.cloud.distressSignals.value.single().status)
        bob.sync()
        assertEquals(Status.CANCELLED, bob.cloud.distressSignals.value.single().status)
    }

    @Test
    fun trailOfTheSenderIsFetchedForTheTimeBeforeTheSignal() = runBlocking {
        val ann = Member(1u)
        val points = listOf(GeoPoint(-33.50, 151.20), GeoPoint(-33.51, 151.21))
        for (p in points) {
            ann.devices = listOf(CloudMyDevicePosition(7u, p, trekID, "Bike"))
            ann.sync()
        }
        ann.cloud.createDistress(Kind.CRASH, null, points.last())
        // createdAt is in milliseconds, so dividing by 1000 gives seconds for the trail window.
        val t = ann.cloud.distressSignals.value.single().createdAt / 1000
        val bob = Member(2u)
        // Both uploaded points fall within the 1800 s before the signal; the window ending at t -
        // 1801 holds none of them.
        assertEquals(points, bob.cloud.fetchTrail(1u, t - 1800, t))
        assertEquals(emptyList<GeoPoint>(), bob.cloud.fetchTrail(1u, t - 3600, t - 1801))
    }

    @Test
    fun payloadUnderAnotherKeyForTheSameGroupIsNotRead() {
        val ann = Member(1u)
        val bob = Member(2u)
        // Same group number as trek but a key of her own.
        val eve = Member(3u, GroupMembership(20, "Trek", GroupMembership.generatePSK()))
        ann.devices = listOf(CloudMyDevicePosition(7u, GeoPoint(-33.5, 151.2), trekID, "Bike"))
        ann.sync()
        ann.send("secret", 9u)
        // Waiting until Bob has both the message and the position means they are on the server
        // before Eve syncs.
        bob.syncUntil { bob.messages.isNotEmpty() && bob.lastKnown.isNotEmpty() }
        eve.sync()
        assertEquals(listOf(emptyList<Any>(), emptyList<Any>(), emptyMap<UInt, Any>()),
            listOf(eve.messages, eve.lastKnown, eve.cloud.lastKnownPositions.value))
        // Eve gets an empty trail while Bob, with the right key, gets points from the same server.
        assertEquals(emptyList<GeoPoint>(), runBlocking { eve.cloud.fetchTrail(1u, 0, Long.MAX_VALUE) })
        assertFalse(runBlocking { bob.cloud.fetchTrail(1u, 0, Long.MAX_VALUE) }!!.isEmpty())
    }
}
