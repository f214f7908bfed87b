/*
 * Runs AeryxBleManager, taken from a freshly created AeryxForegroundService, against
 * StandInModule, which advertises, receives writes, sends packets and drops the link.
 * Robolectric's main looper stands in for time. start grants the scan and connect permissions and
 * idles the looper so scanning and connecting finish, and seconds advances the clock for the timed
 * cases: scan back-off, staleness and write retries. The tests cover link setup, peer positions
 * and trails, messages, group encryption both ways, and the filters that turn away implausible or
 * late fixes.
 */
package au.net.solraro.aeryx.ble

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import au.net.solraro.aeryx.ble.AeryxBleManager.ConnectionState
import au.net.solraro.aeryx.model.AeryxPacket
import au.net.solraro.aeryx.model.GroupMembership
import au.net.solraro.aeryx.service.AeryxForegroundService
import au.net.solraro.aeryx.standin.StandInModule
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The app's own clock reads follow the looper's clock.
@Config(instrumentedPackages = ["au.net.solraro.aeryx"])
@RunWith(RobolectricTestRunner::class)
class AeryxBleManagerTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val module = StandInModule(context)
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * One counter shared by every fix, so successive fixes carry rising sequence numbers.
     */
    private val seq = AeryxPacket.Counter()

    private fun start(advertising: Boolean = true): AeryxBleManager {
        // Advertising before the service exists lets the first scan find the module; without it,
        // scanning starts with nothing to find.
        if (advertising) module.advertise()
        shadowOf(context).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT)
        val ble = Robolectric.buildService(AeryxForegroundService::class.java).create().get().bleManager
        looper.idle()
        return ble
    }

    /**
     * Only latitude, sender, group and accuracy vary between fixes; longitude stays 151.0. A null
     * hAcc sends a fix without an accuracy.
     */
    private fun fix(lat: Double, id: UInt = 7u, hAcc: Int? = 5, group: UInt = 0u) =
        AeryxPacket.makeGPSPos(id, seq, group, lat, 151.0, 0, 0.0, 0, 1.0, 3, 0, hAcc)

    private fun seconds(s: Long) = looper.idleFor(Duration.ofSeconds(s))

    @Test
    fun scanFindsModuleAndLinkGoesLive() {
        val ble = start()
        // Byte 1 of each write is compared, and only the one write after going live is expected.
        assertEquals(ConnectionState.Live(module.name), ble.connectionState.value)
        // Once live, the phone tells the module whether it has internet.
        assertEquals(listOf(10), module.written.map { it[1].toInt() })
    }

    @Test
    fun aConnectionRefusedBeforeItFormsIsDroppedAndTheModuleFoundAgain() {
        // The refused attempt is dropped and the module found again, all within start's idle, so
        // the link still ends Live.
        module.refusesNextConnection = true
        val ble = start()
        assertEquals(ConnectionState.Live(module.name), ble.connectionState.value)
    }

    @Test
    fun gpsFromPeerShowsInPeersAndExtendsTrail() {
        val ble = start()
        module.send(fix(-33.5))
        assertEquals(-33.5, ble.peers.value.getValue(7u).coordinate.lat, 1e-6)
        // Moving 0.0002° of latitude, about 22 m, is enough to lay a crumb, so the trail holds the
        // earlier position.
        module.send(fix(-33.5002))
        val peer = ble.peers.value.getValue(7u)
        assertEquals(-33.5002, peer.coordinate.lat, 1e-6)
        assertEquals(-33.5, peer.trail.single().lat, 1e-6)
    }

    @Test
    fun textFromPeerLandsInHistoryAndUnreadCount() {
        val ble = start()
        module.send(AeryxPacket.makeTextMsg(7u, seq, 0u, 0u, "hello"))
        assertEquals("hello", ble.messages.value.last().text)
        assertEquals(1, ble.unreadCount.value)
        // Unread is counted under 0u, the value passed as the message's fourth argument, not under
        // sender 7.
        assertEquals(mapOf(0u to 1), ble.unreadByPeer.value)
    }

    @Test
    fun sentMessageReachesModuleAsTextMsg() {
        val ble = start()
        ble.sendTextMessage("on my way")
        looper.idle()
        val sent = AeryxPacket.parseTextMsg(module.written.last())!!
        // Outgoing text carries the phone's own device ID as sender.
        assertEquals(ble.phoneDeviceID to "on my way", sent.senderID to sent.text)
    }

    @Test
    fun groupEncryptedPacketIsReadOnlyWithTheGroupKey() {
        val ble = start()
        val psk = ByteArray(32) { it.toByte() }
        val packet = AeryxPacket.encryptPacketPayload(fix(-33.5, id = 9u, group = 1u shl 16), psk)!!
        module.send(packet)
        // Group bit 16 matches membership 16, but with the wrong key the packet is still not read,
        // just as before any membership.
        ble.updateGroupMemberships(listOf(GroupMembership(16, "other", ByteArray(32))))
        module.send(packet)
        assertNull(ble.peers.value[9u])
        ble.updateGroupMemberships(listOf(GroupMembership(16, "ours", psk)))
        module.send(packet)
        assertEquals(-33.5, ble.peers.value.getValue(9u).coordinate.lat, 1e-6)
    }

    @Test
    fun nothingGoesOutInPlaintextInAGroupWithoutItsKey() {
        val ble = start()
        val psk = ByteArray(32) { it.toByte() }
        // With a group set but no key for it, neither text nor peer info is written; only the
        // write made on going live stays.
        ble.updateGroupID(1u shl 16)
        ble.sendTextMessage("at the hut")
        ble.sendPeerInfo("Kim")
        looper.idle()
        assertEquals(listOf(10), module.written.map { it[1].toInt() })
        ble.updateGroupMemberships(listOf(GroupMembership(16, "ours", psk)))
        ble.sendTextMessage("at the hut")
        looper.idle()
        // Once the key is known, the text goes out encrypted and decrypts with that key.
        assertEquals("at the hut", AeryxPacket.parseTextMsg(AeryxPacket.decryptPacketPayload(module.written.last(), psk)!!)!!.text)
    }

    @Test
    fun aScanRestartedWithinItsFirst30sBacksOffOnce() {
        val ble = start(advertising = false)
        val scanner = shadowOf(module.scanner)
        seconds(10)
        // Timeline: restarting at 10 s keeps the scan on until 40 s, off at 60 s, a burst at 70 s,
        // off again by 74 s.
        ble.startScan()
        // Scanning until 40 s, then one 4 s burst 30 s later.
        val scanning = listOf(20L, 10, 20, 10, 4).map { seconds(it); scanner.activeScans.isNotEmpty() }
        assertEquals(listOf(true, false, false, true, false), scanning)
    }

    @Test
    fun linkDropIsSeenScanBacksOffAndReconnects() {
        val ble = start(advertising = false)
        val scanner = shadowOf(module.scanner)
        // Scanning for 30 s, then 4 s bursts 30 s and 60 s later.
        val scans = listOf(0L, 30, 30, 4).map { seconds(it); scanner.activeScans.size }
        assertEquals(listOf(1, 0, 1, 0), scans)
        module.advertise()
        seconds(55)
        assertEquals(ConnectionState.Scanning, ble.connectionState.value)
        seconds(1)
        assertTrue(ble.connectionState.value.isLive)
        // A drop shows as Scanning at once, and reconnecting needs only an idle, with no back-off
        // wait.
        module.drop()
        assertEquals(ConnectionState.Scanning, ble.connectionState.value)
        looper.idle()
        assertTrue(ble.connectionState.value.isLive)
    }

    @Test
    fun travelFasterThan250KmhIsRejected() {
        val ble = start()
        module.send(fix(-33.5))
        seconds(10)
        // 0.009° is about 1 km, which is 100 m/s or 360 km/h, so the fix is ignored and the peer
        // stays at -33.5.
        module.send(fix(-33.509)) // 1 km in 10 s
        assertEquals(-33.5, ble.peers.value.getValue(7u).coordinate.lat, 1e-6)
        // Measured from the last accepted fix, 55 m in 10 s is 5.5 m/s and is taken.
        module.send(fix(-33.5005)) // 55 m in 10 s
        assertEquals(-33.5005, ble.peers.value.getValue(7u).coordinate.lat, 1e-6)
    }

    @Test
    fun aLateFixIsPassedOverButARestartedSequenceIsFollowed() {
        val ble = start()
        val (a, b, c) = listOf(-33.5, -33.5002, -33.5004).map { fix(it) }
        // Fix b arrives after c but has a lower sequence number, so c's position stays.
        listOf(a, c, b).forEach(module::send)
        assertEquals(-33.5004, ble.peers.value.getValue(7u).coordinate.lat, 1e-6)
        // A fresh Counter restarts numbering from its start, and that lower number is still
        // followed.
        module.send(AeryxPacket.makeGPSPos(7u, AeryxPacket.Counter(), 0u, -33.6, 151.0, 0, 0.0, 0, 1.0, 3, 0, 5))
        assertEquals(-33.6, ble.peers.value.getValue(7u).coordinate.lat, 1e-6)
    }

    @Test
    fun crumbsNeedTheFixAccuracyOr20mAndAtLeast15m() {
        val ble = start()
        // Without an accuracy: 17.8 m lays no crumb, 25.6 m does.
        listOf(-33.5, -33.50016, -33.50023).forEach { module.send(fix(it, hAcc = null)) }
        // A 5 m accuracy still needs 15 m: 12.2 m lays none.
        listOf(-33.5, -33.50011).forEach { module.send(fix(it, id = 8u, hAcc = 5)) }
        assertEquals(listOf(1, 0), listOf(7u, 8u).map { ble.peers.value.getValue(it).trail.size })
    }

    @Test
    fun peerGoesStaleAfterAMinuteAndFreshWhenHeardAgain() {
        val ble = start()
        module.send(fix(-33.5))
        seconds(61)
        // Sixty-one seconds of silence makes the peer stale.
        assertTrue(ble.peers.value.getValue(7u).isStale)
        // Any packet refreshes a peer; here it is peer info, not a position.
        module.send(AeryxPacket.makePeerInfo(7u, seq, 0u, "Kim"))
        assertFalse(ble.peers.value.getValue(7u).isStale)
    }

    @Test
    fun unconfirmedWriteIsRetriedOnceThenDropped() {
        val ble = start()
        module.confirmsWrites = false
        ble.sendTextMessage("ping")
        // Twelve seconds without confirmation bring exactly one retry, so "ping" is written twice
        // in all.
        seconds(12)
        assertEquals(2, module.written.count { AeryxPacket.parseTextMsg(it)?.text == "ping" })
    }
}
