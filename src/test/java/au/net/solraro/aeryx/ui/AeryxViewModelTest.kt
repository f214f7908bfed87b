package au.net.solraro.aeryx.ui

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.app.Application
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import au.net.solraro.aeryx.ble.AeryxBleManager.ConnectionState
import au.net.solraro.aeryx.cloud.CloudMyDevicePosition
import au.net.solraro.aeryx.cloud.CloudSnapshotState
import au.net.solraro.aeryx.cloud.CloudStatus
import au.net.solraro.aeryx.cloud.CloudSyncService
import au.net.solraro.aeryx.hostAppService
import au.net.solraro.aeryx.model.AeryxPacket
import au.net.solraro.aeryx.model.DistressSignal
import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.settings.dataStore
import au.net.solraro.aeryx.standin.StandInModule
import cloud.CloudServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech

// The app's own clock reads follow the looper's clock.
@Config(instrumentedPackages = ["au.net.solraro.aeryx"])
@RunWith(RobolectricTestRunner::class)
class AeryxViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    // The module is on the PAN of the default group name, which the view model hands the manager.
    private val pan = AeryxPacket.panIDFromGroupName("AERYX").toInt()
    private val module = StandInModule(app, pan = pan)
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))
    /**
     * One counter shared across packets, so each packet's sequence number differs.
     */
    private val seq = AeryxPacket.Counter()
    private var activity: ActivityController<MainActivity>? = null
    private val server = CloudServer()
    // Another member's phone, out of mesh range, on the same PAN: its cloud as its view model wires it.
    private val bobMessages = mutableListOf<String>()
    private var bobDevices = listOf<CloudMyDevicePosition>()
    /**
     * Lazy, so only tests that use the other phone start it. close() stops it only if it was
     * built.
     */
    private val bob = lazy {
        // Uses 2u both as its snapshot id and as its endpoint id. Messages it uploads are expected
        // with sender 2u.
        CloudSyncService(app, { _, _, _, text, _ -> bobMessages += text }, { _, _, _, _, _ -> }, { CloudSnapshotState(2u, 0u, bobDevices) })
            .apply { setEndpoint(server.endpoint, 2u); setEnabled(true) }
    }

    @Before
    fun clear() = runBlocking<Unit> { app.dataStore.edit { it.clear() } }

    // Clears the view model; what its cancelled work posted runs before the looper is reset.
    @After
    fun close() {
        // One test destroys the activity itself, so it is destroyed here only if still alive.
        activity?.takeUnless { it.get().isDestroyed }?.destroy(); looper.idle()
        if (bob.isInitialized()) bob.value.stop()
        server.stop()
    }

    /** Opens the app with the module in range, as MainActivity creates and binds its view model. */
    private fun start(intent: Intent? = null): AeryxViewModel {
        module.advertise()
        // Granted before the activity starts, so scanning and GPS can begin on creation.
        shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT, ACCESS_FINE_LOCATION)
        hostAppService(cloud = server.endpoint)
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return ViewModelProvider(activity!!.get())[AeryxViewModel::class.java]
    }

    /** Settings arrive from DataStore's own threads: runs the looper until [done] holds. */
    private fun until(done: () -> Boolean) {
        // At most 1000 rounds of 10 ms, about ten seconds beyond the looper time itself.
        repeat(1000) { looper.idle(); if (done()) return; Thread.sleep(10) }
        fail("not reached")
    }

    /**
     * Live only once the manager scans this PAN and the link is up; before that, sent packets can
     * be missed.
     */
    private fun live(vm: AeryxViewModel) = until { vm.ble?.scanPanID == pan && vm.connectionState.value.isLive }

    // From a module's own GPS (source 1): the view model keeps names and icons only of phones.
    private fun fix(id: UInt, group: UInt = 0u) = AeryxPacket.makeGPSPos(id, seq, group, -33.5, 151.0, 0, 0.0, 0, 1.0, 3, 1, 5)

    @Test
    fun peersNamesMessagesAndLinkStateFlowFromTheManager() {
        val vm = start()
        live(vm)
        module.send(fix(7u))
        module.send(AeryxPacket.makePeerInfo(7u, seq, 0u, "Kim"))
        module.send(AeryxPacket.makeTextMsg(7u, seq, 0u, 0u, "hello"))
        looper.idle()
        assertEquals(ConnectionState.Live(module.name), vm.connectionState.value)
        assertEquals(-33.5, vm.peers.value.getValue(7u).coordinate.lat, 1e-6)
        assertEquals("Kim", vm.peerDisplayNames.value[7u])
        // The message is the latest one and the only unread one.
        assertEquals("hello" to 1, vm.messages.value.last().text to vm.unreadCount.value)
    }

    @Test
    fun groupJoinedInSettingsCarriesAndEncryptsWhatIsSent() {
        val vm = start()
        live(vm)
        val trek = runBlocking { vm.settings.createGroup("Trek")!! }
        // A group's id on the wire is a one-bit mask, 1 shifted left by its bit, so bit 20 gives
        // 0x100000.
        val group = 1u shl trek.bit
        // The group's key is held once a member's encrypted fix can be read.
        val fromMember = AeryxPacket.encryptPacketPayload(fix(9u, group), trek.psk)!!
        // Resent each round because the key may not yet be held when a copy arrives.
        until { module.send(fromMember); vm.peers.value[9u] != null && vm.ble!!.currentGroupID == group }
        vm.ble!!.sendTextMessage("on my way")
        looper.idle()
        val sent = module.written.last()
        // The packet header carries the group mask in clear, and the payload decrypts with that
        // group's key.
        assertEquals(group, AeryxPacket.headerGroupID(sent))
        assertEquals("on my way", AeryxPacket.parseTextMsg(AeryxPacket.decryptPacketPayload(sent, trek.psk)!!)!!.text)
    }

    @Test
    fun phoneGpsFixBecomesSelfLocation() {
        val vm = start()
        live(vm)
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = -42.88; longitude = 147.33 })
        until { vm.selfLocation.value != null }
        assertEquals(-42.88 to 147.33, vm.selfLocation.value!!.let { it.latitude to it.longitude })
    }

    @Test
    fun memberJoiningIsAnnounced() {
        val vm = start()
        live(vm)
        // Turned off so speech is not held back for lack of Bluetooth audio.
        runBlocking { vm.settings.setNavAudioBtOnly(false) }
        val spoken = { shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList }
        // The first member heard is greeted or announced, as the link's roll call stands; the next joins.
        module.send(fix(7u))
        until { spoken().isNotEmpty() }
        // The name arrives before the fix, so the join announcement can use it.
        module.send(AeryxPacket.makePeerInfo(8u, seq, 0u, "Kim"))
        module.send(fix(8u))
        until { "Kim joined the group" in spoken() }
    }

    @Test
    fun clearingTheViewModelUnbindsAndStopsTheGps() {
        start()
        looper.idle()
        activity!!.destroy()
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
        // Exactly one connection was bound, and it is unbound when the view model is cleared.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
    }

    @Test
    fun distressDeepLinkOpensTheSignalInTheViewModel() {
        // Extras arrive as strings, as a push delivers them.
        val link = Intent(app, MainActivity::class.java).putExtra("distressId", "d-7")
            .putExtra("lat", "-33.8688").putExtra("lon", "151.2093").putExtra("peer", "0A1B2C3D")
        val vm = start(link)
        assertEquals("d-7" to GeoPoint(-33.8688, 151.2093), vm.pendingDistressID.value to vm.pendingDistressPin.value)
    }

    /** Runs the looper, prompting the app's cloud to sync, until [done] holds. */
    private fun synced(vm: AeryxViewModel, done: () -> Boolean) = until { vm.cloud?.onLocalStateChanged(); done() }

    @Test
    fun messagesCrossTheCloudToAndFromAMemberOutOfMeshRange() {
        val vm = start()
        live(vm)
        synced(vm) { vm.cloudStatus.value == CloudStatus.ONLINE }
        vm.ble!!.sendTextMessage("on my way")
        // The other phone syncs on each round until the message has crossed.
        until { runBlocking { bob.value.sync() }; bobMessages.isNotEmpty() }
        assertEquals(listOf("on my way"), bobMessages)
        bob.value.uploadMessage(2u, 1u, 0u, 0u, "see you there", false)
        synced(vm) { vm.messages.value.any { it.text == "see you there" && it.senderID == 2u } }
    }

    @Test
    fun lastKnownPositionsFromTheCloudBecomeCloudSourcedPeers() {
        val vm = start()
        val trek = runBlocking { vm.settings.createGroup("Trek")!! }
        bob.value.updateGroupMemberships(listOf(trek))
        // The device is reported in the shared group's mask, so this phone accepts it.
        bobDevices = listOf(CloudMyDevicePosition(7u, GeoPoint(-33.5, 151.2), 1u shl trek.bit, "Bike"))
        runBlocking { bob.value.sync() }
        synced(vm) { vm.peers.value[7u] != null }
        val bike = vm.peers.value.getValue(7u)
        // A gpsSource of 2 marks a position that came from the cloud, unlike a module's own fix at
        // 1.
        assertEquals(2 to GeoPoint(-33.5, 151.2), bike.gpsSource to bike.coordinate)
    }

    @Test
    fun withTheCloudTurnedOffNothingIsSentAndTheStatusSaysSo() {
        val vm = start()
        live(vm)
        synced(vm) { vm.cloudStatus.value == CloudStatus.ONLINE }
        runBlocking { vm.settings.setCloudEnabled(false) }
        until { vm.cloudStatus.value == CloudStatus.OFF }
        runBlocking { vm.cloud!!.sync() } // waits out a sync that began before the switch
        // What the server has received so far. Nothing is expected to be added once the cloud is
        // off.
        val requests = server.requests
        vm.ble!!.sendTextMessage("on my way")
        runBlocking { vm.cloud!!.createDistress(DistressSignal.Kind.MANUAL, null, GeoPoint(-33.5, 151.2)) }
        // Twenty rounds of prompts give a sync every chance to fire if the switch were ignored.
        repeat(20) { vm.cloud!!.onLocalStateChanged(); looper.idle(); Thread.sleep(10) }
        assertEquals(requests, server.requests)
        assertEquals(CloudStatus.OFF, vm.cloudStatus.value)
    }

    @Test
    fun aCloudThatRefusesOrIsDownShowsInTheStatus() {
        val vm = start()
        synced(vm) { vm.cloudStatus.value == CloudStatus.ONLINE }
        server.refusing = true
        // A refusing server sets ERROR together with cloudBlocked.
        synced(vm) { vm.cloudStatus.value == CloudStatus.ERROR && vm.cloudBlocked.value }
        server.refusing = false
        server.stop()
        // A server that is not running sets ERROR without cloudBlocked.
        synced(vm) { vm.cloudStatus.value == CloudStatus.ERROR && !vm.cloudBlocked.value }
    }
}
