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
import au.net.solraro.aeryx.hostAppService
import au.net.solraro.aeryx.model.AeryxPacket
import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.settings.dataStore
import au.net.solraro.aeryx.standin.StandInModule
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
    private val seq = AeryxPacket.Counter()
    private var activity: ActivityController<MainActivity>? = null

    @Before
    fun clear() = runBlocking<Unit> { app.dataStore.edit { it.clear() } }

    // Clears the view model; what its cancelled work posted runs before the looper is reset.
    @After
    fun close() { activity?.takeUnless { it.get().isDestroyed }?.destroy(); looper.idle() }

    /** Opens the app with the module in range, as MainActivity creates and binds its view model. */
    private fun start(intent: Intent? = null): AeryxViewModel {
        module.advertise()
        shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT, ACCESS_FINE_LOCATION)
        hostAppService()
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return ViewModelProvider(activity!!.get())[AeryxViewModel::class.java]
    }

    /** Settings arrive from DataStore's own threads: runs the looper until [done] holds. */
    private fun until(done: () -> Boolean) {
        repeat(1000) { looper.idle(); if (done()) return; Thread.sleep(10) }
        fail("not reached")
    }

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
        assertEquals("hello" to 1, vm.messages.value.last().text to vm.unreadCount.value)
    }

    @Test
    fun groupJoinedInSettingsCarriesAndEncryptsWhatIsSent() {
        val vm = start()
        live(vm)
        val trek = runBlocking { vm.settings.createGroup("Trek")!! }
        val group = 1u shl trek.bit
        // The group's key is held once a member's encrypted fix can be read.
        val fromMember = AeryxPacket.encryptPacketPayload(fix(9u, group), trek.psk)!!
        until { module.send(fromMember); vm.peers.value[9u] != null && vm.ble!!.currentGroupID == group }
        vm.ble!!.sendTextMessage("on my way")
        looper.idle()
        val sent = module.written.last()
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
        runBlocking { vm.settings.setNavAudioBtOnly(false) }
        val spoken = { shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList }
        // The first member heard is greeted or announced, as the link's roll call stands; the next joins.
        module.send(fix(7u))
        until { spoken().isNotEmpty() }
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
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
        assertTrue(locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty())
    }

    @Test
    fun distressDeepLinkOpensTheSignalInTheViewModel() {
        val link = Intent(app, MainActivity::class.java).putExtra("distressId", "d-7")
            .putExtra("lat", "-33.8688").putExtra("lon", "151.2093").putExtra("peer", "0A1B2C3D")
        val vm = start(link)
        assertEquals("d-7" to GeoPoint(-33.8688, 151.2093), vm.pendingDistressID.value to vm.pendingDistressPin.value)
    }
}
