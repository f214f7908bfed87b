/*
 * Drives the distress (SOS) flow end to end under Robolectric, with MainActivity talking to an
 * in-process CloudServer. A second CloudSyncService, bob, syncs against the same server to play
 * another member. The host rule clears the preference store, grants fine location and hands the
 * app's service the server endpoint, all before the compose rule launches the activity, so each
 * test starts with no stored state. Tests feed a GPS fix through the shadow LocationManager and
 * open the sheet from the map's Distress button. They then compare what the UI shows with what bob
 * pulls from the server after a sync.
 */
package au.net.solraro.aeryx.ui

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Application
import android.location.Location
import android.location.LocationManager
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import au.net.solraro.aeryx.cloud.CloudMyDevicePosition
import au.net.solraro.aeryx.cloud.CloudSnapshotState
import au.net.solraro.aeryx.cloud.CloudSyncService
import au.net.solraro.aeryx.hostAppService
import au.net.solraro.aeryx.model.DistressSignal.Kind
import au.net.solraro.aeryx.model.DistressSignal.Status
import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.settings.dataStore
import au.net.solraro.aeryx.ui.theme.AeryxTheme
import cloud.CloudServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DistressScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * One server per test instance, stopped in the host rule's after().
     */
    private val server = CloudServer()
    // Another member's phone on the same PAN, as its view model wires the cloud.
    private var bobDevices = listOf<CloudMyDevicePosition>()
    private lateinit var bob: CloudSyncService

    @get:Rule(order = 0) val host = object : ExternalResource() {
        override fun before() {
            runBlocking { app.dataStore.edit { it.clear() } }
            shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
            hostAppService(cloud = server.endpoint)
            // The last lambda is read on every snapshot, so reassigning bobDevices before a sync
            // changes the positions bob uploads; the other two callbacks do nothing.
            bob = CloudSyncService(app, { _, _, _, _, _ -> }, { _, _, _, _, _ -> }, { CloudSnapshotState(2u, 0u, bobDevices) })
            // Bob is configured with 2u, and the first test expects the sender of bob's signal to
            // show in this app's feed as 00000002.
            bob.setEndpoint(server.endpoint, 2u)
            bob.setEnabled(true)
        }
        // Runs after the compose rule has torn down the activity, stopping bob before the server.
        override fun after() { bob.stop(); server.stop() }
    }
    /**
     * Order 1 nests the activity inside the host rule, so the store is cleared and the server
     * wired before MainActivity starts.
     */
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Fetched on each access through the activity's ViewModelProvider, which hands back the
     * activity-scoped instance, creating it on first use.
     */
    private val vm get() = ViewModelProvider(compose.activity)[AeryxViewModel::class.java]
    private val here = GeoPoint(-42.880, 147.330)

    /**
     * Replaces MainActivity's content with one composable inside the app theme, so a test can host
     * a single sheet on its own.
     */
    private fun show(content: @Composable () -> Unit) = compose.activity.setContent { AeryxTheme { content() } }

    /** The Distress sheet as a user opens it: the round button on MainActivity's map. */
    private fun open() = compose.onNodeWithContentDescription("Distress").performClick()

    /**
     * Pushes a GPS-provider fix at p through Robolectric's shadow LocationManager; a test that
     * skips this has no location at all.
     */
    private fun fix(p: GeoPoint) = shadowOf(app.getSystemService(LocationManager::class.java))
        .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = p.lat; longitude = p.lon })

    /**
     * Polls for up to 5 s until at least one node carries exactly this text.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * This overload takes a String and is not the compose rule: it taps SOS and types the message
     * into the single node that accepts text.
     */
    private fun compose(message: String) {
        compose.onNodeWithText("SOS").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(message)
    }

    /**
     * Matching both the text and a click action selects the Send SOS button itself; waiting for
     * the cancel button confirms the signal went active.
     */
    private fun sos(message: String) {
        compose(message)
        compose.onNode(hasText("Send SOS") and hasClickAction()).performClick()
        waitFor("I'm okay — cancel signal")
    }

    /**
     * Syncs bob first, so its distressSignals value reflects what the server now holds rather than
     * bob's last fetch.
     */
    private fun bobsSignals() = runBlocking { bob.sync(); bob.distressSignals.value }

    @Test
    fun sosWithAMessageIsMyActiveSignalAndOthersSeeItWithItsDistance() {
        fix(here)
        open()
        sos("Broken leg")
        compose.onNodeWithText("Your distress signal is active").assertExists()
        compose.onNodeWithText("You").assertExists()
        // Exactly one signal reaches bob, carrying the typed message with ACTIVE status.
        assertEquals(listOf("Broken leg" to Status.ACTIVE), bobsSignals().map { it.message to it.status })
        // Bob's signal, 556 m south, in my feed: what each one's feed shows of the other's.
        val bobAt = GeoPoint(-42.885, 147.330)
        runBlocking { bob.createDistress(Kind.MANUAL, "Lost", bobAt) }
        // Prompts the app's cloud service after bob's write; the test then waits up to 5 s for the
        // new signal to show.
        vm.cloud!!.onLocalStateChanged()
        waitFor("Lost")
        compose.onNodeWithText("00000002").assertExists()
        // The label is distanceTo truncated to whole metres, so the expected text tracks any
        // change in GeoPoint.distanceTo.
        compose.onNodeWithText("${here.distanceTo(bobAt).toInt()} m away").assertExists()
    }

    @Test
    fun cancellingRemovesMySignalFromBothFeeds() {
        fix(here)
        open()
        sos("Broken leg")
        compose.onNodeWithText("I'm okay — cancel signal").performClick()
        // Waits for the message text to disappear instead of sleeping for a fixed time.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Broken leg").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("SOS").assertExists()
        // On the server the signal remains a single entry, now with CANCELLED status.
        assertEquals(listOf(Status.CANCELLED), bobsSignals().map { it.status })
    }

    @Test
    fun showOnMapClosesTheSheetWithTheSendersPinAndTrail() {
        // createGroup returns a nullable group, asserted present here; bob then joins the same
        // group.
        val trek = runBlocking { vm.settings.createGroup("Trek")!! }
        bob.updateGroupMemberships(listOf(trek))
        val trail = listOf(GeoPoint(-42.870, 147.320), GeoPoint(-42.875, 147.325))
        for (p in trail) {
            // Each sync uploads device 7 at the next trail point, tagged with the group's bit as a
            // mask (bit 3 would give 8).
            bobDevices = listOf(CloudMyDevicePosition(7u, p, 1u shl trek.bit, "Bike"))
            runBlocking { bob.sync() }
        }
        // A CRASH signal with no message, placed at the trail's last point.
        runBlocking { bob.createDistress(Kind.CRASH, null, trail.last()) }
        val showDistress = mutableStateOf(true)
        // Hosts only the signal sheet; its visibility is the showDistress state handed to it, and
        // the other state starts null.
        show { Column { if (showDistress.value) MapScreenSignalSheet(vm, mutableStateOf(null), showDistress) } }
        vm.cloud!!.onLocalStateChanged()
        waitFor("Show on map")
        compose.onNodeWithText("Show on map").performClick()
        // The sheet closed itself by setting showDistress to false.
        assertFalse(showDistress.value)
        // The trail can arrive after the sheet closes, so the test waits for it before comparing.
        compose.waitUntil(5_000) { vm.distressTrail.value.isNotEmpty() }
        // Expected: a pin at the last trail point and a trail made of both uploaded positions, in
        // upload order.
        assertEquals(trail.last() to trail, vm.pendingDistressPin.value to vm.distressTrail.value)
    }

    @Test
    fun withNoLocationYetSosCannotBeSent() {
        open()
        compose("Broken leg")
        // With no fix, the send button stays disabled even after a message is typed.
        compose.onNode(hasText("Send SOS") and hasClickAction()).assertIsNotEnabled()
    }

    @Test
    fun composersCancelSendsNothing() {
        fix(here)
        open()
        compose("Broken leg")
        compose.onNodeWithText("Cancel").performClick()
        // The composer's placeholder is gone, the SOS button is back and bob sees no signal.
        compose.onNodeWithText("What's happening? (optional)").assertDoesNotExist()
        compose.onNodeWithText("SOS").assertExists()
        assertEquals(emptyList<Any>(), bobsSignals())
    }
}
