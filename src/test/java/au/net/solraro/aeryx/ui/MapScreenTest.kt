package au.net.solraro.aeryx.ui

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import au.net.solraro.aeryx.cloud.CloudSnapshotState
import au.net.solraro.aeryx.cloud.CloudSyncService
import au.net.solraro.aeryx.cloud.CloudMyDevicePosition
import au.net.solraro.aeryx.hostAppService
import au.net.solraro.aeryx.model.AeryxPacket
import au.net.solraro.aeryx.model.DistressSignal
import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.model.Waypoint
import au.net.solraro.aeryx.routing.RegionData
import au.net.solraro.aeryx.routing.RegionDataServer
import au.net.solraro.aeryx.routing.RegionState
import au.net.solraro.aeryx.settings.RoutingHighwayClass
import au.net.solraro.aeryx.settings.TrailDisplayMode
import au.net.solraro.aeryx.settings.dataStore
import au.net.solraro.aeryx.standin.StandInModule
import cloud.CloudServer
import kotlin.io.path.createTempDirectory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MapScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The module must sit on the PAN the app scans, derived from this group name.
     */
    private val pan = AeryxPacket.panIDFromGroupName("AERYX").toInt()
    private val module = StandInModule(app, pan = pan)
    private val seq = AeryxPacket.Counter()
    /**
     * Region files are written into a temporary directory, served from here by RegionDataServer,
     * and deleted in after().
     */
    private val data = createTempDirectory("aeryx-release").toFile().also(RegionData::write)
    private val release = RegionDataServer(data)
    private val cloud = CloudServer()

    // Before the activity starts: settings cleared, the module in range, the hosts on this machine.
    @get:Rule(order = 0) val host = object : ExternalResource() {
        override fun before() {
            runBlocking { app.dataStore.edit { it.clear() } }
            module.advertise()
            shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT, ACCESS_FINE_LOCATION)
            hostAppService(regions = release.url, cloud = cloud.endpoint)
        }
        override fun after() { release.close(); cloud.stop(); data.deleteRecursively() }
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(compose.activity)[AeryxViewModel::class.java]

    /**
     * The 5 ms sleep gives the module, server and map threads time to run between polls; 20 s
     * covers region loading and routing.
     */
    private fun until(done: () -> Boolean) = compose.waitUntil(20_000) { Thread.sleep(5); done() }
    private fun SemanticsNodeInteractionsProvider.shown(text: String) =
        onAllNodes(androidx.compose.ui.test.hasText(text) or androidx.compose.ui.test.hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = until { compose.shown(text) }

    /**
     * Live alone is not enough: the scan must also be on this test's PAN.
     */
    private fun live() = until { vm.ble?.scanPanID == pan && vm.connectionState.value.isLive }

    private fun fix(id: UInt, lat: Double, lon: Double) = module.send(AeryxPacket.makeGPSPos(id, seq, 0u, lat, lon, 0, 0.0, 0, 1.0, 3, 0, 5))

    // The app takes a fix a second at most: each one here is timed two seconds after the last.
    private var fixes = 0
    private fun phoneAt(lat: Double, lon: Double, speed: Float = 0f, bearing: Float = 0f, altitude: Double = 0.0) {
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // Fix n is stamped at 2n s, so the first is at 2 s and the second at 4 s; time is the
            // same instant in milliseconds.
            elapsedRealtimeNanos = 2_000_000_000L * ++fixes; time = elapsedRealtimeNanos / 1_000_000
            this.latitude = lat; this.longitude = lon; this.speed = speed; this.bearing = bearing; this.altitude = altitude
        })
        // Waits for the camera too, so later taps at the view's centre land on this spot.
        until { vm.selfLocation.value?.latitude == lat && map().cameraPosition.target?.latitude == lat }
    }

    private fun mapView(view: View = compose.activity.window.decorView): MapView? =
        view as? MapView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { mapView(g.getChildAt(it)) } }

    private fun map(): MapLibreMap {
        var map: MapLibreMap? = null
        mapView()!!.getMapAsync { map = it }
        // The getMapAsync callback runs on the main looper; waiting for idle lets it fire before
        // map is read.
        compose.waitForIdle()
        return map!!
    }

    /**
     * The !! calls fail the test if the style or the named source is not loaded yet.
     */
    private fun features(source: String) = map().style!!.getSourceAs<GeoJsonSource>(source)!!.features.features()!!

    /** A finger's tap on the map, [dx] pixels right of its centre. */
    private fun tapMap(dx: Float = 0f) {
        val view = mapView()!!
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.width / 2f + dx, view.height / 2f, 0))
        // Down and up 50 ms apart at one point read as a tap, not a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.width / 2f + dx, view.height / 2f, 0))
    }

    private fun openAndClose(button: String) {
        compose.onNode(androidx.compose.ui.test.hasText(button) or androidx.compose.ui.test.hasContentDescription(button)).performClick()
        waitFor("Drag handle")
        // Dismisses through the drag handle's semantics action, then waits until the sheet is
        // gone.
        compose.onNodeWithContentDescription("Drag handle").performSemanticsAction(SemanticsActions.Dismiss)
        until { !compose.shown("Drag handle") }
    }

    @Test
    fun startsOnTheMapAndTheConnectionGoesLive() {
        waitFor("0 peers")
        waitFor("Live — ${module.name}")
    }

    @Test
    fun peersGpsPutsItsDotAndTrailOnTheMapAndInThePeerCount() {
        runBlocking { vm.settings.setTrailDisplayMode(TrailDisplayMode.ALL) }
        live()
        fix(7u, -33.5, 151.0)
        fix(7u, -33.5002, 151.0)
        waitFor("1 peer")
        until { features("trails").isNotEmpty() }
        // The dot sits at the latest fix, while the trail keeps both fixes in order.
        assertEquals(-33.5002, (features("peers").single().geometry() as Point).latitude(), 1e-6)
        assertEquals(listOf(-33.5, -33.5002), (features("trails").single().geometry() as LineString).coordinates().map { it.latitude() })
    }

    @Test
    fun severalPeersAtOneSpotOpenTheMultiPeerCardAndOneIsPicked() {
        live()
        phoneAt(-42.88, 147.32)
        fix(7u, -42.88, 147.32)
        // 0.0001 degrees of longitude at this latitude is about 8 m, close enough for one tap to
        // hit both peers.
        fix(8u, -42.88, 147.3201)
        waitFor("2 peers")
        tapMap()
        waitFor("2 here")
        // Peer 8 appears as 0008; picking it replaces the multi-peer card with that peer's card.
        compose.onNodeWithText("0008").performClick()
        waitFor("Follow")
        assertEquals(false, compose.shown("2 here"))
    }

    @Test
    fun theUnreadBadgeClearsOnceTheChatOpenedFromThePeerCountIsClosed() {
        live()
        module.send(AeryxPacket.makeTextMsg(7u, seq, 0u, 0u, "hello"))
        // The badge counts the one unread message.
        until { compose.shown("1") }
        openAndClose("0 peers")
        until { !compose.shown("1") }
    }

    @Test
    fun settingsSearchAndTripButtonsOpenAndCloseTheirSheets() {
        openAndClose("Settings")
        openAndClose("Search")
        // Add Stop is awaited only after the phone has a fix.
        runBlocking { vm.settings.startTrip(listOf(Waypoint("Home", -42.9, 147.3))) }
        phoneAt(-42.88, 147.32)
        waitFor("Add Stop")
        openAndClose("Add Stop")
    }

    @Test
    fun followingAPeerShowsTheRouteAndTheNextTurn() {
        vm.regions.downloadAndLoad(RegionData.CODE)
        until { vm.regions.states.value[RegionData.CODE] == RegionState.Ready }
        // Tracks are left out of routing for this test.
        runBlocking { vm.settings.setRoutingEnabledClasses(RoutingHighwayClass.defaultEnabled - RoutingHighwayClass.TRACK) }
        live()
        phoneAt(-42.88, 147.32)
        fix(9u, -42.89, 147.33)
        waitFor("•")
        compose.onNodeWithText("•").performClick()
        compose.onNodeWithText("Follow").performClick()
        // East along Main Road, then right into Hill Street.
        waitFor("Turn right")
        assertEquals(3, (features("route").single().geometry() as LineString).coordinates().size)
    }

    /** Where the route on the map ends, within a metre of [point]. */
    private fun routeEndsAt(point: GeoPoint) = features("route").singleOrNull()
        ?.let { (it.geometry() as LineString).coordinates().last() }?.let { GeoPoint(it.latitude(), it.longitude()).distanceTo(point) < 1.0 } == true

    @Test
    fun aTripIsRoutedToEachStopInTurnAsItIsReached() {
        vm.regions.downloadAndLoad(RegionData.CODE)
        until { vm.regions.states.value[RegionData.CODE] == RegionState.Ready }
        val fuel = Waypoint("Harbour Fuel", -42.8803, 147.3290)
        val battery = Waypoint("Battery Point", -42.8890, 147.3330)
        runBlocking { vm.settings.startTrip(listOf(fuel, battery)) }
        phoneAt(-42.88, 147.32)
        // East along Main Road to the corner by the fuel stop; from there, south down Hill Street.
        until { routeEndsAt(RegionData.nodes[1]) }
        // The map recentres on a moving phone only.
        phoneAt(fuel.lat, fuel.lon, speed = 5f)
        until { routeEndsAt(RegionData.nodes[2]) }
        // A reached stop is dropped from the trip, leaving only the next one.
        assertEquals(listOf(battery), runBlocking { vm.settings.waypoints.first() })
        // Reaching the last stop ends the trip and takes its route off the map.
        phoneAt(battery.lat, battery.lon, speed = 5f)
        until { runBlocking { vm.settings.waypoints.first() }.isEmpty() && features("route").isEmpty() }
    }

    @Test
    fun tapOnTheMapDropsAPinWhoseTripStarts() {
        phoneAt(-42.88, 147.32)
        // 150 px right of centre, off the spot where the camera holds the phone.
        tapMap(dx = 150f)
        waitFor("Dropped Pin")
        assertEquals(1, features("pin").size)
        compose.onNodeWithText("Start trip").performClick()
        // Start trip makes the dropped pin the trip's only stop.
        until { runBlocking { vm.settings.waypoints.first() }.singleOrNull()?.name == "Dropped Pin" }
    }

    @Test
    fun activeDistressShowsTheBadgeAndShowOnMapPutsItsPinAndTrail() {
        // Another phone on the PAN, whose bike's positions make its trail, sends an SOS.
        val trail = listOf(GeoPoint(-42.87, 147.31), GeoPoint(-42.875, 147.315))
        val trek = runBlocking { vm.settings.createGroup("Trek")!! }
        var devices = listOf<CloudMyDevicePosition>()
        // The other phone has id 1; its snapshot reads devices on every sync, so each loop step
        // uploads one position.
        val other = CloudSyncService(app, { _, _, _, _, _ -> }, { _, _, _, _, _ -> }, { CloudSnapshotState(1u, 1u shl trek.bit, devices) })
        other.setEndpoint(cloud.endpoint, 1u)
        other.updateGroupMemberships(listOf(trek))
        other.setEnabled(true)
        runBlocking {
            for (p in trail) { devices = listOf(CloudMyDevicePosition(7u, p, 1u shl trek.bit, "Bike")); other.sync() }
            other.createDistress(DistressSignal.Kind.MANUAL, "Broken leg", trail.last())
        }
        // The other phone stops before the app syncs; its signal stays on the server.
        other.stop()
        // The app's cloud service exists only once set up, so wait before prompting it to sync.
        until { vm.cloud != null }
        vm.cloud!!.onLocalStateChanged()
        until { vm.distressSignals.value.isNotEmpty() }
        compose.onNodeWithContentDescription("Distress").performClick()
        // The unmerged tree is needed because the button's text is merged into a parent node.
        compose.onNodeWithText("Show on map", useUnmergedTree = true).performClick()
        // Two features: the pin, then the trail line at index 1, with one point per uploaded
        // position.
        until { features("distress").size == 2 }
        assertEquals(trail.size, (features("distress")[1].geometry() as LineString).coordinates().size)
        waitFor("Responding — Stop")
    }

    @Test
    @Config(qualifiers = "land")
    fun inLandscapeTheSideBarShowsSpeedHeadingAndAltitude() {
        phoneAt(-42.88, 147.32, speed = 10f, bearing = 90f, altitude = 120.0)
        // 10 m/s is 36 km/h.
        waitFor("36")
        // A bearing of 90 reads as E.
        waitFor("E")
        waitFor("120")
    }
}
