/*
 * Robolectric UI tests of the trip planner sheet. They run against a local region data server and
 * check that stops added through the sheet's search land in the settings store and on screen in
 * the same order. The `host` rule runs outside the compose rule, so the store is cleared and the
 * app is pointed at the server before `MainActivity` starts, and the server is stopped after the
 * activity is gone. `open` loads the region, puts the sheet alone on screen at Hobart and adds
 * Kingston then Snug. Each test then acts on that two-stop trip.
 */
package au.net.solraro.aeryx.ui

import android.app.Application
import android.location.Location
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import au.net.solraro.aeryx.hostAppService
import au.net.solraro.aeryx.routing.RegionData
import au.net.solraro.aeryx.routing.RegionDataServer
import au.net.solraro.aeryx.routing.RegionState
import au.net.solraro.aeryx.settings.dataStore
import au.net.solraro.aeryx.ui.theme.AeryxTheme
import java.nio.file.Files
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TripPlannerScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var regions: RegionDataServer

    @get:Rule(order = 0) val host = object : ExternalResource() {
        override fun before() {
            runBlocking { app.dataStore.edit { it.clear() } }
            regions = RegionDataServer(Files.createTempDirectory("regions").toFile().also { RegionData.write(it) })
            hostAppService(regions = regions.url)
        }
        override fun after() = regions.close()
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    /**
     * This is looked up again on each use, and `ViewModelProvider` gives the activity's one
     * instance, so the sheet and the test read the same model.
     */
    private val vm get() = ViewModelProvider(compose.activity)[AeryxViewModel::class.java]
    /**
     * The sheet is composed only while this is true; the End Trip test expects the sheet to set it
     * false.
     */
    private val showTripPlanner = mutableStateOf(true)
    private val stops = listOf("Kingston", "Snug")

    /** The map's trip planner sheet, opened in Hobart with the region's data loaded. */
    @Before
    fun open() {
        vm.regions.downloadAndLoad(RegionData.CODE)
        compose.waitUntil(30_000) { vm.regions.states.value[RegionData.CODE] == RegionState.Ready }
        val hobart = Location("gps").apply { latitude = -42.8821; longitude = 147.3272 }
        compose.activity.setContent {
            AeryxTheme { Column { if (showTripPlanner.value) with(TripPlannerSheet(vm, hobart, showTripPlanner)) { invoke() } } }
        }
        for (stop in stops) {
            compose.onNodeWithText("Add Stop").performClick()
            // This types the first four letters in lower case, "king" for Kingston and "snug" for
            // Snug, so the stop has to come from search results, not from exact text.
            compose.onNode(hasSetTextAction()).performTextInput(stop.take(4).lowercase())
            compose.waitUntil(5_000) { compose.onAllNodesWithText(stop).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodesWithText(stop)[0].performClick()
            // Exactly one node with the name means the results have gone and the stop is listed
            // once; only then is the next stop added.
            compose.waitUntil(5_000) { compose.onAllNodesWithText(stop).fetchSemanticsNodes().size == 1 }
        }
    }

    private fun stored() = runBlocking { vm.settings.waypoints.first() }.map { it.name }

    /** The stop names the screen lists, top to bottom. */
    private fun shown() = compose.onAllNodes(hasText(stops[0]) or hasText(stops[1])).fetchSemanticsNodes()
        .sortedBy { it.boundsInRoot.top }.map { it.config[SemanticsProperties.Text].single().text }

    /** Taps [button] and waits until the stored and listed stops are [expected]. */
    private fun tap(button: SemanticsNodeInteraction, expected: List<String>) {
        button.performClick()
        // Both the store and the screen must reach `expected`; `waitUntil` throws if they don't
        // within 5 s.
        compose.waitUntil(5_000) { stored() == expected && shown() == expected }
    }

    @Test
    fun addingTwoStopsListsThemInOrder() {
        assertEquals(stops, stored())
        assertEquals(stops, shown())
    }

    @Test
    fun movingTheSecondUpSwapsThem() =
        tap(compose.onAllNodesWithContentDescription("Move up")[1], stops.reversed())

    @Test
    fun removingOneLeavesTheOther() =
        tap(compose.onAllNodesWithContentDescription("Remove stop")[0], listOf("Snug"))

    @Test
    fun endTripClearsTheStopsAndCloses() {
        // Another write holds the store while the sheet closes: the clear still follows it.
        thread { runBlocking { app.dataStore.edit { Thread.sleep(500) } } }
        // The pause lets the background edit start and hold the store before End Trip is tapped.
        Thread.sleep(100)
        compose.onNodeWithText("End Trip").performClick()
        // The 5 s wait covers the edit's 500 ms hold before the clear can run.
        compose.waitUntil(5_000) { stored().isEmpty() }
        assertFalse(showTripPlanner.value)
    }

    @Test
    fun movingTheFirstUpDoesNothing() {
        compose.onAllNodesWithContentDescription("Move up")[0].performClick()
        // No state change is expected here, so this gives about half a second of idle rounds for a
        // wrong move to show before checking.
        repeat(20) { compose.waitForIdle(); Thread.sleep(25) }
        assertEquals(stops to stops, stored() to shown())
    }
}
