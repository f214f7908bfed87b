/*
 * Exercises SettingsScreen and its sub-screens inside MainActivity, with a StandInModule
 * advertising on the default group's PAN and a RegionDataServer serving region files from a
 * temporary folder. The rules run in order: the folder is created, then the store is cleared,
 * region data written, the server started, the module set advertising, Bluetooth granted and the
 * app's service pointed at the region host. Only after all that does the compose rule launch the
 * activity. Tests drive the UI through open(), click() and the dialog helpers, then check effects
 * in settings flows, the view model, module.written or spoken text, polling with until() because
 * the link and settings finish on other threads.
 */
package au.net.solraro.aeryx.ui

import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import au.net.solraro.aeryx.hostAppService
import au.net.solraro.aeryx.model.AeryxPacket
import au.net.solraro.aeryx.model.GroupJoinCode
import au.net.solraro.aeryx.routing.AeryxRegion
import au.net.solraro.aeryx.routing.RegionData
import au.net.solraro.aeryx.routing.RegionDataServer
import au.net.solraro.aeryx.settings.RoutingHighwayClass
import au.net.solraro.aeryx.settings.dataStore
import au.net.solraro.aeryx.standin.StandInModule
import au.net.solraro.aeryx.ui.theme.AeryxTheme
import com.google.zxing.client.android.Intents
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech

// The settings screen hosted in MainActivity with its own view model, the stand-in module in range
// and the stand-in region host.
@Config(instrumentedPackages = ["au.net.solraro.aeryx"])
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    // The module is on the PAN of the default group name, which the view model hands the manager.
    private val pan = AeryxPacket.panIDFromGroupName("AERYX").toInt()
    private val module = StandInModule(app, pan = pan)
    private val seq = AeryxPacket.Counter()
    /**
     * A getter, so each use returns the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val tmp = TemporaryFolder()
    private lateinit var regions: RegionDataServer

    /**
     * Order 0 makes the folder exist before the host rule's before() writes region data into it.
     */
    @get:Rule(order = 0) val folder = tmp
    @get:Rule(order = 1) val host = object : ExternalResource() {
        override fun before() {
            runBlocking { app.dataStore.edit { it.clear() } }
            RegionData.write(tmp.root)
            regions = RegionDataServer(tmp.root)
            module.advertise()
            shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT)
            hostAppService(regions = regions.url)
        }
        // Closes the region server once the activity's rule has finished.
        override fun after() = regions.close()
    }
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(compose.activity)[AeryxViewModel::class.java]
    private val settings get() = vm.settings

    /**
     * Replaces the activity's content with SettingsScreen, whose back callback does nothing, then
     * clicks through each label in path in order.
     */
    private fun open(vararg path: String) {
        compose.activity.setContent { AeryxTheme { SettingsScreen(vm) {} } }
        path.forEach { click(it) }
    }
    /** Settings and the link move on their own threads and the main looper: runs it until [done]. */
    private fun until(done: () -> Boolean) = compose.waitUntil(20_000) { looper.idle(); Thread.sleep(5); done() }
    /**
     * Matches substrings, so a label inside a longer line, or a join code within text, counts.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    /**
     * Scrolls to the node before clicking, so rows lower in the list can be reached.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /**
     * Restricts the match to nodes inside a dialog, so a button sharing its text with the row that
     * opened the dialog (Leave, Factory Reset, Join) is the one pressed.
     */
    private fun clickInDialog(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(isDialog())).performClick()
    /**
     * Finds the editable field that has the label among its text and replaces its content.
     */
    private fun type(label: String, text: String) = compose.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)
    /**
     * Waits until the BLE manager exists, scans the module's PAN and reports a live link.
     */
    private fun live() = until { vm.ble?.scanPanID == pan && vm.connectionState.value.isLive }
    /**
     * A GPS position packet from device id at fixed coordinates; every other argument is the same
     * for each device.
     */
    private fun fix(id: UInt) = AeryxPacket.makeGPSPos(id, seq, 0u, -33.5, 151.0, 0, 0.0, 0, 1.0, 3, 0, 5)
    /**
     * Packets the app wrote to the module whose byte 1, the type byte these tests filter on,
     * equals type.
     */
    private fun written(type: Int) = module.written.filter { it[1].toInt() == type }
    /**
     * Opens admin with 1234, the PIN a cleared store accepts.
     */
    private fun admin() {
        open("Open Admin…")
        until { shown("4-digit PIN") }
        type("PIN", "1234")
        clickInDialog("OK")
    }

    @Test
    fun eachSubScreenOpensFromRootAndGoesBack() {
        open()
        // Each root row opens a sub-screen showing its paired text; Back must return to the root,
        // which is confirmed by the Open Admin row.
        mapOf("Connected Module" to "Packet logging", "Maps & Routing" to "Re-centre only when moving", "Groups" to "Join Group…",
            "Group Members" to "No one seen", "Audio" to "Bluetooth only").forEach { (row, content) ->
            click(row)
            compose.onNodeWithText(content, substring = true).assertExists()
            compose.onNodeWithContentDescription("Back").performClick()
            compose.onNodeWithText("Open Admin…").assertExists()
        }
        // Help is checked last and not backed out of.
        click("Open Help…")
        compose.onNodeWithText("Settings Quick Reference").assertExists()
    }

    @Test
    fun routingClassToggleIsStoredAndRoutesUseIt() {
        live()
        open("Maps & Routing")
        // The class toggle is found by its display name used as content description.
        compose.onNodeWithContentDescription(RoutingHighwayClass.TRACK.displayName).performScrollTo().performClick()
        // The change must reach the view model's enabled classes and then the stored setting.
        until { RoutingHighwayClass.TRACK !in vm._routingEnabledClasses.value }
        assertFalse(RoutingHighwayClass.TRACK in runBlocking { settings.routingEnabledClasses.first() })
    }

    @Test
    fun screenOrientationFromTheMapsSettingsTurnsTheScreen() {
        // Reached from the map's Settings button, as a user would, not through open().
        compose.onNodeWithContentDescription("Settings").performClick()
        click("Maps & Routing")
        click("Landscape right")
        // Landscape right is expected to request SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
        until { compose.activity.requestedOrientation == SCREEN_ORIENTATION_REVERSE_LANDSCAPE }
        click("Portrait")
        until { compose.activity.requestedOrientation == SCREEN_ORIENTATION_PORTRAIT }
    }

    @Test
    fun bluetoothOnlyOffLetsMembersBeAnnounced() {
        live()
        open("Audio")
        // Bluetooth only starts on; the test waits for the switch to report on before turning it
        // off.
        until { compose.onAllNodes(hasContentDescription("Bluetooth only") and isOn()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Bluetooth only").performClick()
        until { runBlocking { !settings.navAudioBtOnly.first() } }
        // Device 7 reports a position, then device 8 sends its name and a position; the
        // announcement is read from the last TextToSpeech instance's spoken text.
        module.send(fix(7u))
        module.send(AeryxPacket.makePeerInfo(8u, seq, 0u, "Kim"))
        module.send(fix(8u))
        until { "Kim joined the group" in shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList }
    }

    @Test
    fun createdGroupsCodeJoinsTheSameGroupOnAFreshInstall() {
        open("Groups", "Create Group…")
        type("Group name", "Trek")
        clickInDialog("Create")
        until { runBlocking { settings.groupMemberships.first() }.isNotEmpty() }
        // single() also asserts that exactly one membership was created.
        val trek = runBlocking { settings.groupMemberships.first() }.single()
        // The join code expected on screen, encoded from the stored group's bit, key and name.
        val code = GroupJoinCode.encode(trek.bit, trek.psk, trek.name)!!
        until { shown(code) }
        clickInDialog("Done")
        // Clearing the store leaves no memberships, as on a fresh install, while the Groups screen
        // stays open.
        runBlocking { app.dataStore.edit { it.clear() } }
        click("Join Group…")
        // Text that is not a code is rejected with an error before the real code is tried.
        type("Group join code", "not a code")
        clickInDialog("Join")
        until { shown("That isn't a valid join code.") }
        type("Group join code", code)
        clickInDialog("Join")
        // The joined group must compare equal to the original membership, so bit, key and name all
        // survive the code.
        until { runBlocking { settings.groupMemberships.first() } == listOf(trek) }
    }

    @Test
    fun qrScanResultJoins() {
        // Bit 20, a 32-byte key holding bytes 0 to 31, and the name Ridge.
        val code = GroupJoinCode.encode(20, ByteArray(32) { it.toByte() }, "Ridge")!!
        open("Groups", "Join Group…")
        compose.onNodeWithContentDescription("Scan QR").performClick()
        // Takes the scan the activity started for a result and answers it with RESULT_OK and the
        // code in the scanner's result extra, as a completed QR scan would.
        val scan = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, code))
        // The scanned code only fills in the dialog; Join still has to be confirmed.
        clickInDialog("Join")
        until { runBlocking { settings.groupMemberships.first() }.map { it.name } == listOf("Ridge") }
    }

    @Test
    fun leavingAGroupRemovesIt() {
        // The group is created directly in settings before the screen opens.
        runBlocking { settings.createGroup("Ridge") }
        open("Groups")
        until { shown("Ridge") }
        click("Leave")
        compose.onNodeWithText("Leave Ridge?").assertExists()
        clickInDialog("Leave")
        until { runBlocking { settings.groupMemberships.first() }.isEmpty() }
    }

    @Test
    fun thisIsMyDeviceReachesTheBleManager() {
        live()
        // Device 7 has to be heard before Group Members can offer it.
        module.send(fix(7u))
        open("Group Members")
        until { shown("This Is My Device") }
        compose.onNodeWithContentDescription("This Is My Device").performClick()
        // The choice must be stored in myDeviceIDs.
        until { 7u in runBlocking { settings.myDeviceIDs.first() } }
        // The manager, told 7 is this phone's, claims GPS correction when module 7 says hello.
        until { module.send(AeryxPacket.makeGPSCorrectionClaim(7u, seq, 0u).also { it[1] = 8 }); written(19).isNotEmpty() }
    }

    @Test
    fun rightPinOpensAdminAndWrongOneDoesNot() {
        open("Open Admin…")
        until { shown("4-digit PIN") }
        // A wrong PIN leaves admin closed, and the dialog stays up for the next try.
        type("PIN", "4321")
        clickInDialog("OK")
        compose.onNodeWithText("Change PIN…").assertDoesNotExist()
        type("PIN", "1234")
        clickInDialog("OK")
        compose.onNodeWithText("Change PIN…").assertExists()
    }

    @Test
    fun changingThePinNeedsTheOldOneAndTwoMatchingNewOnes() {
        admin()
        click("Change PIN…")
        // Each try is paired with the error it should show: wrong current PIN 4321; then the right
        // PIN with a confirm of 5679 against the new 5678; then matching values, which succeed
        // with no error.
        listOf("4321" to "5679", "1234" to "5679", "1234" to "5678").zip(listOf("Current PIN is incorrect", "New PINs do not match", null))
            .forEach { (entry, error) ->
                type("Current PIN", entry.first)
                type("New PIN", "5678")
                type("Confirm new PIN", entry.second)
                clickInDialog("Set")
                if (error != null) compose.onNodeWithText(error).assertExists()
            }
        // Only the last try is stored.
        until { runBlocking { settings.adminPIN.first() } == "5678" }
    }

    /**
     * Admin lists module 7 once its position is in; the helper returns after a type-17 packet has
     * been written to the module.
     */
    private fun renameModule7(name: String) {
        live()
        module.send(fix(7u))
        admin()
        until { shown("Rename…") }
        click("Rename…")
        type("Name", name)
        clickInDialog("Send")
        until { written(17).isNotEmpty() }
    }

    @Test
    fun renameShowsSuccessOnceTheModuleAcknowledgesAndConfirms() {
        renameModule7("Base")
        // After the write is acknowledged the app waits on the module, and only a name packet from
        // 7 carrying the new name brings the confirmed message.
        until { shown("Waiting for the module") }
        module.send(AeryxPacket.makePeerInfo(7u, seq, 0u, "Base"))
        until { shown("\"Base\" confirmed.") }
    }

    @Test
    fun renameWithoutAcknowledgementTimesOut() {
        // The module stops confirming writes, so no acknowledgement reaches the app.
        module.confirmsWrites = false
        renameModule7("Base")
        // Advances the main looper's clock by six seconds, so delayed work scheduled within that
        // span runs.
        looper.idleFor(Duration.ofSeconds(6))
        until { shown("never acknowledged") }
    }

    @Test
    fun factoryResetIsSentOnlyAfterItsConfirm() {
        live()
        module.send(fix(7u))
        admin()
        until { shown("Factory Reset…") }
        click("Factory Reset…")
        compose.waitForIdle()
        // Opening the dialog alone writes no type-18 packet.
        assertEquals(0, written(18).size)
        clickInDialog("Factory Reset")
        // The next check reads bytes 12 to 15 through a ByteBuffer, which is big-endian by
        // default, so the destination is expected in that byte order.
        until { written(18).isNotEmpty() }
        // The reset is addressed to module 7 (the header's destination field).
        assertEquals(7, java.nio.ByteBuffer.wrap(written(18).single(), 12, 4).int)
    }

    @Test
    fun regionDownloadShowsProgressAndEndsDownloaded() {
        // A one-count latch, released only after Downloading 0% has been seen, so that state can
        // be observed before the download completes.
        regions.gate = CountDownLatch(1)
        open("Maps & Routing")
        // The region's index in AeryxRegion.all selects its Download button, on the assumption
        // that the buttons follow that order.
        val tas = AeryxRegion.all.indexOfFirst { it.code == RegionData.CODE }
        compose.onAllNodesWithText("Download")[tas].performScrollTo().performClick()
        until { shown("Downloading 0%") }
        regions.gate!!.countDown()
        until { shown("Downloaded · ready") }
    }
}
