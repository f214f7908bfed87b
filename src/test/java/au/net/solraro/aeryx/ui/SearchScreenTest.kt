/*
 * Tests SearchScreen against a region built by RegionData and served locally by RegionDataServer,
 * so download and load go through the app's own regions path. The outer rule chain creates the
 * temporary folder before the region files are written and the server started, and all of this
 * runs before MainActivity launches. Each test opens the screen through open(), which by default
 * downloads the region, waits for it to be Ready and searches near a fixed point. Picks are
 * recorded both in picked and as recents in settings.
 */
package au.net.solraro.aeryx.ui

import android.app.Application
import android.location.Location
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import au.net.solraro.aeryx.hostAppService
import au.net.solraro.aeryx.routing.GeocodingResult
import au.net.solraro.aeryx.routing.GeocodingResult.EntryType
import au.net.solraro.aeryx.routing.RegionData
import au.net.solraro.aeryx.routing.RegionDataServer
import au.net.solraro.aeryx.routing.RegionState
import au.net.solraro.aeryx.settings.SettingsStore
import au.net.solraro.aeryx.settings.dataStore
import au.net.solraro.aeryx.ui.theme.AeryxTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Chained ahead of the setup rule, so the folder exists before region files are written into
     * it.
     */
    private val data = TemporaryFolder()
    private lateinit var server: RegionDataServer

    // The app starts with a clear store and the region data's release host on this machine.
    @get:Rule(order = 0) val host: RuleChain = RuleChain.outerRule(data).around(object : ExternalResource() {
        override fun before() {
            runBlocking { app.dataStore.edit { it.clear() } }
            RegionData.write(data.root)
            server = RegionDataServer(data.root)
            hostAppService(regions = server.url)
        }
        // Closes the region server after the activity's rule has finished.
        override fun after() = server.close()
    })
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private val vm get() = ViewModelProvider(compose.activity)[AeryxViewModel::class.java]
    /**
     * Every result passed to onSelect, in order.
     */
    private val picked = mutableListOf<GeocodingResult>()
    // On Main Road, by the waterfront's fuel, food and accommodation.
    private val onMainRoad = Location("gps").apply { latitude = -42.8802; longitude = 147.3201 }

    /** Shows the screen as the map's search sheet does; picking records a recent as the map's trip start does. */
    private fun open(near: Location? = onMainRoad, load: Boolean = true) {
        if (load) {
            // Starts the download and load, then waits up to 30 s for the region's state to become
            // Ready.
            vm.regions.downloadAndLoad(RegionData.CODE)
            compose.waitUntil(30_000) { vm.regionStates.value[RegionData.CODE] == RegionState.Ready }
        }
        compose.activity.setContent {
            // Each pick is appended to picked and stored as a recent, before the handler returns.
            AeryxTheme { SearchScreen(vm = vm, near = near, onSelect = { picked += it; runBlocking { vm.settings.recordRecent(it) } }) }
        }
    }

    /**
     * True while any node has exactly this text; unlike an assertion, it never fails.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Waits up to 10 s for the text to appear, or, with shown false, to disappear.
     */
    private fun waitShown(text: String, shown: Boolean = true) = compose.waitUntil(10_000) { shown(text) == shown }
    /**
     * Replaces, rather than appends to, the query in the single text field.
     */
    private fun type(query: String) = compose.onNode(hasSetTextAction()).performTextReplacement(query)

    @Test
    fun typingANameListsTheMatchingPlacesWithTheirDistance() {
        open()
        type("hill")
        waitShown("Hill Street Inn")
        // The distance in the result's subtitle is measured from onMainRoad.
        waitShown("Hobart · 1.4 km")
        compose.onNodeWithText("2 Hill Street").assertExists()
        // Kingston does not match hill, so it is absent.
        assertEquals(false, shown("Kingston"))
    }

    @Test
    fun nearbySectionsListEachKindsPlacesAsTheSearchKindsAllow() {
        open()
        for ((header, place) in listOf("Fuel" to "Harbour Fuel", "Food & Drink" to "Quay Cafe", "Accommodation" to "Hill Street Inn")) {
            waitShown(place)
            compose.onNodeWithText(header).assertExists()
        }
        // Food is left out of the enabled kinds, so its section and places drop away while fuel
        // stays.
        runBlocking { vm.settings.setSearchEnabledKinds(setOf(EntryType.FUEL, EntryType.ACCOMMODATION)) }
        waitShown("Quay Cafe", shown = false)
        assertEquals(false, shown("Food & Drink"))
        compose.onNodeWithText("Harbour Fuel").assertExists()
    }

    @Test
    fun starringShowsItAmongFavouritesWhichKeepItAndUnstarringRemovesIt() {
        open(near = null)
        type("cafe")
        waitShown("Quay Cafe")
        compose.onNodeWithContentDescription("Add to Favourites").performClick()
        // Clearing the query returns to the start view, where the starred place is listed under
        // Favourites.
        compose.onNodeWithContentDescription("Clear search").performClick()
        waitShown("Favourites")
        compose.onNodeWithText("Quay Cafe").assertExists()
        // A fresh SettingsStore reads the favourite back from storage.
        assertEquals(listOf("Quay Cafe"), runBlocking { SettingsStore(app).favourites.first() }.map { it.name })
        type("cafe")
        // Retries the click until the remove control for the starred result is present after the
        // new query.
        compose.waitUntil(10_000) { runCatching { compose.onNodeWithContentDescription("Remove from Favourites").performClick() }.isSuccess }
        type("")
        // With its only favourite removed, the start view shows its empty prompt and no Favourites
        // header.
        waitShown("Search for a destination to get started.")
        assertEquals(false, shown("Favourites"))
    }

    @Test
    fun pickingAResultHandsItOnAndItShowsAsARecentThatCanBeRemoved() {
        open(near = null)
        type("kingston")
        waitShown("Kingston")
        compose.onNodeWithText("Kingston").performClick()
        assertEquals(listOf("Kingston"), picked.map { it.name })
        type("")
        waitShown("Recent")
        // The recent row's last child is clicked as its remove control.
        compose.onNodeWithText("Kingston").onChildren().onLast().performClick()
        waitShown("Recent", shown = false)
        // Removing the only recent leaves the stored list empty.
        assertEquals(emptyList<Any>(), runBlocking { vm.settings.recents.first() })
    }

    @Test
    fun aQueryWithNoMatchShowsNoneAndNoError() {
        open()
        type("hill")
        waitShown("Hill Street Inn")
        type("zzzz")
        waitShown("Hill Street Inn", shown = false)
        assertEquals(false, shown("2 Hill Street"))
        // A query with no matches shows no results and not the no-region message.
        assertEquals(false, shown(NO_REGION))
    }

    @Test
    fun withNoRegionLoadedTheScreenSaysSo() {
        open(load = false)
        waitShown(NO_REGION)
        type("hill")
        // Lets Compose settle, so the negative check is not made before the search could have
        // answered.
        compose.waitForIdle()
        assertEquals(false, shown("Hill Street Inn"))
    }

    private companion object {
        const val NO_REGION = "No offline map region is loaded. Download one in Settings > Maps & Routing to search."
    }
}
