/*
 * Runs RegionManager against a local RegionDataServer that serves files RegionData writes into a
 * temporary folder. Before each test, both the API and download hosts in its preferences point at
 * that server. A region is followed from download to Ready, then routing, search, nearest road or
 * address, auto-loading, deletion, failed downloads, tile-pack counts and the daily update check
 * are exercised. Tile-store answers arrive on the main looper, so waitFor keeps idling it while
 * polling a condition. OfflineRouter and GeocodingService are also opened directly on the written
 * files to check snapping and header checks.
 */
package au.net.solraro.aeryx.routing

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.routing.GeocodingResult.EntryType
import au.net.solraro.aeryx.routing.RegionData.CODE
import au.net.solraro.aeryx.settings.RoutingHighwayClass
import java.io.File
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Before
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.maplibre.android.offline.OfflineManager
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegionManagerTest {
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val prefs = context.getSharedPreferences("aeryx_regions", Context.MODE_PRIVATE)
    private lateinit var server: RegionDataServer
    private val mainRoad = place("1 Main Road")
    private val hillStreet = place("2 Hill Street")

    /**
     * first throws if no place has that name, which fails the test at once.
     */
    private fun place(name: String) = RegionData.places.first { it.name == name }.coordinate
    /**
     * Node coordinates pass through Float so they equal the coordinates that routes return, which
     * the equality asserts require.
     */
    private fun at(vararg i: Int) = i.map { RegionData.nodes[it].let { p -> GeoPoint(p.lat.toFloat().toDouble(), p.lon.toFloat().toDouble()) } }

    /** Runs the main looper (where the tile store answers) until [done], or fails after 30 s. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep lets background download and load work progress between idles.
            Thread.sleep(5)
        }
    }

    /**
     * Idles once after construction so startup work posted to the main looper has run before the
     * state is read.
     */
    private fun manager() = RegionManager(context).also { shadowOf(Looper.getMainLooper()).idle() }
    /**
     * Returns a manager whose region CODE has reached Ready.
     */
    private fun ready() = manager().apply { downloadAndLoad(CODE); waitFor { states.value[CODE] == RegionState.Ready } }

    @Before fun start() {
        RegionData.write(tmp.root)
        server = RegionDataServer(tmp.root)
        // commit writes synchronously, so the hosts are set before any RegionManager reads them.
        prefs.edit().putString("apiHost", server.url).putString("downloadHost", server.url).commit()
    }

    @After fun stop() = server.close()

    @Test fun checkForUpdatesSetsReleaseDate() {
        // releaseDate is expected to be the UTC ISO-8601 form of this modification time.
        File(tmp.root, "osm-data").setLastModified(1714557600000)
        val regions = manager()
        regions.checkForUpdates()
        waitFor { !regions.isCheckingForUpdates.value }
        assertEquals("2024-05-01T10:00:00Z", regions.releaseDate.value)
    }

    @Test fun regionDownloadsWithRisingProgressAndIsRoutableAndSearchable() {
        val regions = manager()
        val seen = Collections.synchronizedList(mutableListOf<RegionState?>())
        // Unconfined collects on the emitting thread without dispatch, so seen records states as
        // they are emitted.
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { regions.states.collect { seen += it[CODE] } }
        regions.downloadAndLoad(CODE)
        waitFor { regions.states.value[CODE] == RegionState.Ready }
        watch.cancel()
        val progress = seen.filterIsInstance<RegionState.Downloading>().map { it.progress }
        // At least three progress values, and equality with sorted().distinct() means strictly
        // rising with no repeats.
        assertTrue("$progress", progress.size >= 3 && progress == progress.sorted().distinct())
        // Removing every Downloading state must leave exactly NotDownloaded, Loading, Ready in
        // that order.
        assertEquals(listOf(RegionState.NotDownloaded, RegionState.Loading, RegionState.Ready), seen - progress.map(RegionState::Downloading).toSet())
        assertEquals("Main Road", regions.nearestRoadName(mainRoad))
        assertNotNull(regions.route(mainRoad, hillStreet))
        assertEquals("Hobart", regions.search("hob").single().name)
        // A new manager finds the files on disk but has not loaded them, so it reports Downloaded,
        // not Ready.
        assertEquals(RegionState.Downloaded, RegionManager(context).states.value[CODE])
    }

    @Test fun routeFollowsTheEnabledStreets() {
        val regions = ready()
        val (from, to) = listOf("1 Main Road", "2 Hill Street").map { regions.search(it).single().coordinate }
        // With the default classes (tracks allowed), the route goes via nodes 0, 3, 2 with speeds
        // 20 and 20.
        assertEquals(at(0, 3, 2) to listOf(20.0, 20.0), regions.routeWithSpeeds(from, to))
        val noTracks = RoutingHighwayClass.defaultEnabled - RoutingHighwayClass.TRACK
        // Without tracks, it takes nodes 0, 1, 2 at 60 then 50.
        assertEquals(at(0, 1, 2) to listOf(60.0, 50.0), regions.routeWithSpeeds(from, to, allowedClasses = noTracks))
        // Removing MAJOR as well leaves no connecting path, so null.
        assertNull(regions.route(from, to, allowedClasses = noTracks - RoutingHighwayClass.MAJOR))
    }

    @Test fun searchFindsThePlacesOfTheRegion() {
        val regions = ready()
        assertEquals(listOf("Hill Street Inn", "2 Hill Street"), regions.search("hill").map { it.name })
        // Searching from node 2 within 50.0 finds the address at that node.
        assertEquals("2 Hill Street", regions.nearestAddress(at(2)[0], 50.0)?.name)
        // Park Lookout has no address within the same radius.
        assertNull(regions.nearestAddress(place("Park Lookout"), 50.0))
        // Only the FUEL and FOOD kinds are returned, in the order shown.
        assertEquals(listOf("Quay Cafe", "Harbour Fuel"), regions.nearby(setOf(EntryType.FUEL, EntryType.FOOD), mainRoad).map { it.name })
    }

    @Test fun autoLoadLoadsTheRegionAroundAPosition() {
        // Files are downloaded first, so the fresh manager below only has to load them.
        ready()
        val regions = manager()
        // A position outside the region; its region "wa" stays NotDownloaded, as checked below.
        regions.autoLoadIfNeeded(GeoPoint(-31.95, 115.86))
        regions.autoLoadIfNeeded(mainRoad)
        waitFor { regions.states.value[CODE] == RegionState.Ready }
        assertEquals(RegionState.NotDownloaded, regions.states.value["wa"])
        assertNotNull(regions.route(mainRoad, hillStreet))
    }

    @Test fun deleteReturnsTheRegionToNotDownloaded() {
        val regions = ready()
        // Waits for the tile packs so that unloading does not overlap their creation.
        waitFor { regions.tilesReady(CODE) }
        regions.unload(CODE, deleteFiles = true)
        assertEquals(RegionState.NotDownloaded, regions.states.value[CODE])
        assertNull(regions.route(mainRoad, hillStreet))
        assertEquals(emptyList<GeocodingResult>(), regions.search("hill"))
        val restarted = manager()
        assertEquals(RegionState.NotDownloaded, restarted.states.value[CODE])
        // Deletion also clears the stored tile-pack count, so a restarted manager expects none.
        assertEquals(emptyMap<String, Int>(), restarted.tileChunksExpected.value)
    }

    @Test fun missingFileEndsInError() {
        File(tmp.root, "osm-data/$CODE.aerxg").delete()
        val regions = manager()
        regions.downloadAndLoad(CODE)
        waitFor { regions.states.value[CODE] is RegionState.Error }
        assertTrue((regions.states.value[CODE] as RegionState.Error).message.startsWith("HTTP 404"))
    }

    @Test fun aDownloadCutOffMidwayLeavesTheFilesItWouldReplace() {
        val regions = ready()
        val routerFile = File(context.filesDir, "$CODE.aerx")
        val good = routerFile.readBytes()
        // The server cuts each response short after 100, so the update fails midway.
        server.cutAfter = 100
        regions.update(CODE)
        waitFor { regions.states.value[CODE] is RegionState.Error }
        // The previous routing file is left byte-for-byte as it was.
        assertArrayEquals(good, routerFile.readBytes())
        regions.unload(CODE, deleteFiles = true)
        // A fresh download after deletion is also cut short, and a new manager must not see a
        // half-written region as downloaded.
        regions.downloadAndLoad(CODE)
        waitFor { regions.states.value[CODE] is RegionState.Error }
        assertEquals(RegionState.NotDownloaded, manager().states.value[CODE])
    }

    @Test fun aRegionLoadedBeforeThePacksAreListedMakesNoPacksAgain() {
        val regions = ready()
        waitFor { regions.tilesReady(CODE) }
        val restarted = RegionManager(context) // its listing of the packs on the device waits on the main looper
        restarted.loadRegion(CODE)
        val end = System.currentTimeMillis() + 30_000 // without running the main looper, so the listing stays unanswered
        // Only polls the state and never idles the main looper, so the region reaches Ready while
        // the pack listing is still pending.
        while (restarted.states.value[CODE] != RegionState.Ready && System.currentTimeMillis() < end) Thread.sleep(5)
        waitFor { restarted.tilesReady(CODE) }
        // Still two packs expected, and OfflineManager holds two regions, not four: no packs were
        // created a second time.
        assertEquals(mapOf(CODE to 2), restarted.tileChunksExpected.value)
        assertEquals(2, OfflineManager.getInstance(context).regions.size)
    }

    @Test fun tilePacksAreCreatedAndCounted() {
        val regions = ready()
        waitFor { regions.tilesReady(CODE) }
        // Both counts are 2 once the packs finish, and a restarted manager reads the same counts
        // back.
        assertEquals(mapOf(CODE to 2), regions.tileChunksExpected.value)
        assertEquals(mapOf(CODE to 2), regions.tileChunksCompleted.value)
        val restarted = manager()
        waitFor { restarted.tilesReady(CODE) }
        assertEquals(mapOf(CODE to 2), restarted.tileChunksExpected.value)
        assertEquals(mapOf(CODE to 2), restarted.tileChunksCompleted.value)
    }

    @Test fun snapsToTheNearestAllowedNodeFacingTheBearing() {
        // Opens the routing file on the server side directly, without a manager.
        val router = OfflineRouter(File(tmp.root, "osm-data/$CODE.aerx"), CODE, "Tasmania")
        val laneEnd = GeoPoint(-42.8783, 147.3201)
        // From the lane end, the default snap starts at node 4.
        assertEquals(at(4, 0, 3, 2), router.route(laneEnd, hillStreet))
        // An origin bearing of 0.0 makes it snap to node 0 instead, skipping node 4.
        assertEquals(at(0, 3, 2), router.route(laneEnd, hillStreet, originEdgeBearing = 0.0))
        // With only LOCAL allowed, Main Road snaps to node 1.
        assertEquals(at(1, 2), router.route(mainRoad, hillStreet, allowedClasses = setOf(RoutingHighwayClass.LOCAL)))
        // A point far from every node gives no route.
        assertNull(router.route(GeoPoint(-42.5, 147.32), hillStreet))
    }

    @Test fun filesWithWrongMagicVersionOrSizeAreRejected() {
        val dir = File(tmp.root, "osm-data")
        // Copies the named file into the temp root with edit applied, opens it, and returns the
        // thrown message, or null if opening succeeded.
        fun error(name: String, edit: (ByteArray) -> ByteArray, open: (File) -> Any) =
            runCatching { open(File(tmp.root, name).apply { writeBytes(edit(File(dir, name).readBytes())) }) }.exceptionOrNull()?.message
        val router = { f: File -> OfflineRouter(f, CODE, "Tasmania") }
        // Byte 0 belongs to the magic, byte 4 to the format version, and cutting to 60 bytes
        // truncates the body.
        assertEquals("Bad magic bytes — not a .aerx file", error("$CODE.aerx", { it.apply { this[0] = 0 } }, router))
        assertTrue(error("$CODE.aerx", { it.apply { this[4] = 4 } }, router)!!.startsWith("Routing file is format version 4"))
        assertTrue(error("$CODE.aerx", { it.copyOf(60) }, router)!!.startsWith("File truncated"))
        // For .aerxg, changing byte 3 or byte 4 both produce the same message.
        assertEquals("Not a valid .aerxg file", error("$CODE.aerxg", { it.apply { this[3] = 0 } }, ::GeocodingService))
        assertEquals("Not a valid .aerxg file", error("$CODE.aerxg", { it.apply { this[4] = 2 } }, ::GeocodingService))
    }

    @Test fun updateCheckRunsAtMostOnceADay() {
        val regions = manager()
        // The first call starts a check, and releaseDate is set when it ends.
        regions.checkForUpdatesIfNeeded()
        waitFor { !regions.isCheckingForUpdates.value }
        assertNotNull(regions.releaseDate.value)
        // An immediate second call does not start another check.
        regions.checkForUpdatesIfNeeded()
        assertFalse(regions.isCheckingForUpdates.value)
        // Backdating the last check by 25 hours makes the next call start one, and the flag is
        // already true when the call returns.
        prefs.edit().putLong("lastUpdateCheck", System.currentTimeMillis() - 25 * 60 * 60 * 1000L).commit()
        regions.checkForUpdatesIfNeeded()
        assertTrue(regions.isCheckingForUpdates.value)
    }
}
