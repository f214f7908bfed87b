package au.net.solraro.aeryx

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import au.net.solraro.aeryx.routing.RegionData
import au.net.solraro.aeryx.routing.RegionDataServer
import au.net.solraro.aeryx.ui.MainActivity
import java.io.File
import kotlin.io.path.createTempDirectory
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app as a user would open it (README: "Run the app"): Robolectric creates
 * AeryxApplication and MainActivity, the looper runs, then the texts on screen are printed and a
 * screenshot is written to target/screen.png. Not part of the test run (see the pom's excludes).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp {
    @Test
    fun run() {
        // Region data comes from the stand-in release host on this machine (README: Stand-ins).
        val data = createTempDirectory("aeryx-release").toFile().also(RegionData::write)
        val release = RegionDataServer(data)
        // Android's part in binding the mesh service, which MainActivity's view model does (AppHost.kt).
        hostAppService(regions = release.url)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The default is 3 seconds, set with -Daeryx.seconds. Each step moves the main looper 100
        // ms, so 3 gives 30 steps.
        repeat(Integer.getInteger("aeryx.seconds", 3) * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        }
        val decor = activity.window.decorView
        // Walks the unmerged tree, so texts that merging would fold into a parent print on their
        // own.
        composeRoots(decor).forEach { printTexts(it.semanticsOwner.unmergedRootSemanticsNode, "") }
        // Drawing gives real pixels only because the class runs in NATIVE graphics mode.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        File("target").mkdirs()
        // PNG is lossless, so the quality of 100 has no effect.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screen.png (${decor.width}x${decor.height})")
        // Closed only after the looper run, since the app may still fetch region data while
        // idling.
        release.close()
        data.deleteRecursively()
    }

    /**
     * Depth-first list of every view that is a Compose root, the given view included. A view that
     * is not a group adds only itself.
     */
    private fun composeRoots(view: View): List<ViewRootForTest> =
        (if (view is ViewRootForTest) listOf(view) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { composeRoots(g.getChildAt(it)) } } ?: emptyList())

    private fun printTexts(node: SemanticsNode, indent: String) {
        // Collects text, edit field content and content descriptions, in that order. A node with
        // none gives an empty list.
        val texts = node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        texts.forEach { println("$indent$it") }
        // Children of a node that printed nothing keep its indent, so only text-bearing levels
        // indent.
        node.children.forEach { printTexts(it, if (texts.isEmpty()) indent else "$indent  ") }
    }
}
