/*
 * Drives AeryxFirebaseMessagingService with raw intents in the form Google Play services delivers
 * them, then checks which notifications are posted and what tapping them opens. push packs the
 * data pairs as extras on a RECEIVE intent. tap takes a posted notification's content intent,
 * checks it targets MainActivity and runs openPushDeepLink on it. It records either the message
 * callback's (peer, flag) or the distress callback's (id, lat, lon, peer). Tests cover message and
 * distress pushes, silence while an activity is started, token capture, pushes missing their keys
 * and one notification per conversation.
 */
package au.net.solraro.aeryx.push

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import au.net.solraro.aeryx.hostAppService
import au.net.solraro.aeryx.ui.MainActivity
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AeryxFirebaseMessagingServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Context>()
    /**
     * setupService creates and starts a fresh service instance for each test.
     */
    private val service = Robolectric.setupService(AeryxFirebaseMessagingService::class.java)
    /**
     * A getter, so each read sees notifications posted since the last one.
     */
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    // Delivered as Google Play services hands a push to the app.
    private fun push(vararg data: Pair<String, String>) = service.handleIntent(
        Intent("com.google.android.c2dm.intent.RECEIVE").apply { data.forEach { (k, v) -> putExtra(k, v) } })

    /** Taps notification [i]: it opens MainActivity, whose deep link hands on what is returned. */
    private fun tap(i: Int = 0): List<Any?> {
        // savedIntent exposes the Intent wrapped in the PendingIntent.
        val intent = shadowOf(posted[i].contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        var opened = listOf<Any?>()
        // Only one callback should fire; if neither does, the empty list is returned and the
        // caller's assertion fails.
        openPushDeepLink(intent, { p, f -> opened = listOf(p, f) }, { d, la, lo, p -> opened = listOf(d, la, lo, p) })
        return opened
    }

    @Test
    fun messagePushInBackgroundOpensItsConversation() {
        // First confirms Firebase is initialised and that the manifest routes MESSAGING_EVENT to
        // this service.
        assertTrue(FirebaseApp.getApps(app).isNotEmpty())
        val found = app.packageManager.resolveService(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName), 0)
        assertEquals(AeryxFirebaseMessagingService::class.java.name, found?.serviceInfo?.name)
        push("peer" to "0A1B2C3D", "flag" to "12345678", "text" to "On my way")
        // single() also asserts exactly one notification was posted.
        assertEquals(AeryxFirebaseMessagingService.CHANNEL_ID, posted.single().channelId)
        assertEquals(listOf("0A1B2C3D", "12345678"), tap())
    }

    @Test
    fun distressPushOpensTheSignalWithItsPin() {
        push("distressId" to "d-7", "lat" to "-33.8688", "lon" to "151.2093", "peer" to "0A1B2C3D", "message" to "Help")
        // lat and lon come back as Doubles parsed from the strings, while the peer stays text.
        assertEquals(listOf("d-7", -33.8688, 151.2093, "0A1B2C3D"), tap())
    }

    @Test
    fun noNotificationWhileAnActivityIsStarted() {
        // MainActivity's view model binds the mesh service, whose own notification is not a push's.
        hostAppService().stopForeground(Service.STOP_FOREGROUND_REMOVE)
        // The push arrives while the activity is started; use closes the scenario afterwards.
        ActivityScenario.launch(MainActivity::class.java).use { push("peer" to "0A1B2C3D", "flag" to "12345678") }
        assertTrue(posted.isEmpty())
    }

    @Test
    fun newTokenIsKept() {
        service.handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"))
        // The holder keeps the token from the NEW_TOKEN intent.
        assertEquals("tok-1", PushTokenHolder.token)
    }

    @Test
    fun pushWithoutItsKeysPostsNothingAndEachConversationKeepsItsOwn() {
        // No peer key, so nothing is posted.
        push("text" to "hi", "flag" to "FFFFFFFF")
        assertTrue(posted.isEmpty())
        // A message to everyone (flag FFFFFFFF) and a direct one from the same peer are two
        // conversations: two notifications, the flag handed on as it came.
        push("peer" to "0A1B2C3D", "flag" to "12345678")
        push("peer" to "0A1B2C3D", "flag" to "FFFFFFFF")
        // Compared as sets because the order of the two notifications is not fixed.
        assertEquals(setOf(listOf("0A1B2C3D", "12345678"), listOf("0A1B2C3D", "FFFFFFFF")), setOf(tap(0), tap(1)))
    }
}
