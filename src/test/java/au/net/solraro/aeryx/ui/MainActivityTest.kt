/*
 * Smoke test that MainActivity launches under Robolectric on the AeryxApplication class, marks the
 * app as in the foreground and shows its first screen's peer count.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import au.net.solraro.aeryx.AeryxApplication
import au.net.solraro.aeryx.AppForegroundTracker
import au.net.solraro.aeryx.hostAppService
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Runs before the compose rule, so the app's service is set up before the activity starts.
     */
    @get:Rule(order = 0) val host = object : ExternalResource() { override fun before() { hostAppService() } }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun appStartsAndShowsItsScreen() {
        assertTrue(ApplicationProvider.getApplicationContext<android.content.Context>() is AeryxApplication)
        assertTrue(AppForegroundTracker.isForeground)
        // With nothing in range, the count reads 0 peers.
        compose.onNodeWithText("0 peers").assertExists()
    }
}
