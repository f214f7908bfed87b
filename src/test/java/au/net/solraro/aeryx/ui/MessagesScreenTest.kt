/*
 * Tests the messages screen against a StandInModule advertising on the PAN of the default group
 * name. The rule clears stored preferences, starts the module's advertising and grants Bluetooth
 * and location before MainActivity launches. Each test then waits for the view model's BLE link to
 * scan that PAN and go live, and only then swaps the content for MessagesScreen. Incoming traffic
 * is injected with module.send and outgoing packets are read from module.written. Persistence is
 * checked through a separate MessageStore, opened as the app would after a restart.
 */
package au.net.solraro.aeryx.ui

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.app.Application
import android.os.Looper
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import au.net.solraro.aeryx.hostAppService
import au.net.solraro.aeryx.model.AeryxPacket
import au.net.solraro.aeryx.model.MessageStore
import au.net.solraro.aeryx.settings.dataStore
import au.net.solraro.aeryx.standin.StandInModule
import au.net.solraro.aeryx.ui.theme.AeryxTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagesScreenTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    // The module is on the PAN of the default group name, which the view model hands the manager.
    private val pan = AeryxPacket.panIDFromGroupName("AERYX").toInt()
    /**
     * Built with the test instance, before the rules run, so the rule's advertise() call acts on
     * this module.
     */
    private val module = StandInModule(app, pan = pan)
    /**
     * A single Counter is passed to every packet builder in the class.
     */
    private val seq = AeryxPacket.Counter()
    private lateinit var vm: AeryxViewModel

    @get:Rule(order = 0) val inRange = object : ExternalResource() {
        override fun before() {
            runBlocking<Unit> { app.dataStore.edit { it.clear() } }
            // Advertising starts before the activity launches, so the app's scan can find the
            // module.
            module.advertise()
            shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT, ACCESS_FINE_LOCATION)
            hostAppService()
        }
    }
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun open() {
        vm = ViewModelProvider(compose.activity)[AeryxViewModel::class.java]
        // Waits until the BLE manager exists, scans this PAN and reports a live connection, then
        // hosts MessagesScreen on its own.
        until { vm.ble?.scanPanID == pan && vm.connectionState.value.isLive }
        compose.activity.setContent { AeryxTheme { MessagesScreen(vm) } }
    }

    private fun until(done: () -> Boolean) {
        // Up to 500 rounds of draining the main looper, checking and sleeping 10 ms (about 5 s
        // plus idle time), after which the test fails.
        repeat(500) { shadowOf(Looper.getMainLooper()).idle(); if (done()) return; Thread.sleep(10) }
        fail("not reached")
    }

    /** Kim (7) is heard on the mesh and writes [text] to everyone, or to this phone. */
    private fun fromKim(text: String, toPhone: Boolean = false) {
        // Sender 7 sends a position and its name before the text; the text's destination is this
        // phone's device ID for a direct message, or 0 for everyone.
        module.send(AeryxPacket.makeGPSPos(7u, seq, 0u, -33.5, 151.0, 0, 0.0, 0, 1.0, 3, 0, 5))
        module.send(AeryxPacket.makePeerInfo(7u, seq, 0u, "Kim"))
        module.send(AeryxPacket.makeTextMsg(7u, seq, 0u, if (toPhone) vm.ble!!.phoneDeviceID else 0u, text))
        // Returns only once the message is in the stored history.
        until { stored().isNotEmpty() }
    }

    /** The history as the app finds it after a restart. */
    private val restarted by lazy { MessageStore(app) }
    /**
     * A blocking read of every stored message through that second store.
     */
    private fun stored() = runBlocking { restarted.loadAllMessages() }

    private fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithContentDescription("Send").performClick()
        // Lets Compose settle, so the send has been handled before a test inspects module.written.
        compose.waitForIdle()
    }

    /**
     * Parses the newest packet written to the module as a text message; the !! fails the test if
     * it is not one.
     */
    private fun sent() = AeryxPacket.parseTextMsg(module.written.last())!!

    @Test
    fun peerMessageIsUnreadUntilItsConversationIsOpened() {
        fromKim("hello", toPhone = true)
        // Peer 7's conversation row carries an unread badge of 1 before it is opened, and none
        // after Back.
        compose.onNode(hasText("Kim") and hasText("hello")).assert(hasText("1")).performClick()
        compose.onNodeWithText("hello").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.onNode(hasText("Kim") and hasText("hello")).assert(!hasText("1"))
    }

    @Test
    fun messagePushOpensItsConversation() {
        fromKim("hello", toPhone = true)
        // Opens messages as a notification would, with peer ID 7 and 0 passed as strings;
        // afterwards the pending peer has been consumed and peer 7's unread count is 0.
        vm.openMessages("7", "0")
        compose.onNodeWithContentDescription("Back").assertExists()
        assertEquals(null to 0, vm.pendingMessagePeerID.value to vm.unreadByPeer.value[7u])
    }

    @Test
    fun messageToEveryoneReachesTheModuleAndShowsAsMine() {
        compose.onNodeWithText("Everyone").performClick()
        send("on my way")
        // Everyone sends with destination 0, the same value fromKim uses for a broadcast.
        assertEquals("on my way" to 0u, sent().text to sent().destinationID)
        compose.onNodeWithText("on my way").assertExists()
        compose.onNodeWithText("Me").assertExists()
    }

    @Test
    fun directMessageGoesToThatPeer() {
        fromKim("hello")
        compose.onNodeWithText("Everyone").performClick()
        // Choosing the clickable entry for peer 7 makes 7 the destination of the next send.
        compose.onNode(hasText("Kim") and hasClickAction()).performClick()
        send("see you there")
        assertEquals("see you there" to 7u, sent().text to sent().destinationID)
    }

    @Test
    fun blankDraftSendsNothing() {
        compose.onNodeWithText("Everyone").performClick()
        // Counts the packets already written, so only packets from this send are compared.
        val written = module.written.size
        // Two spaces count as blank: nothing is written and no message is added.
        send("  ")
        assertEquals(written, module.written.size)
        assertEquals(emptyList<Any>(), vm.messages.value)
    }

    @Test
    fun deletingAMessageAsksFirst() {
        fromKim("hello")
        compose.onNodeWithText("Everyone").performClick()
        compose.onNodeWithText("hello").performTouchInput { longClick() }
        // The first long press is dismissed with Cancel to show the message survives it; the
        // second is confirmed with Delete.
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("hello").performTouchInput { longClick() }
        compose.onNodeWithText("Delete this message?").assertExists()
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("hello").assertDoesNotExist()
        // The delete also reaches storage, checked through the separate store.
        until { stored().isEmpty() }
    }

    @Test
    fun clearingAConversationAsksFirst() {
        fromKim("hello", toPhone = true)
        compose.onNodeWithText("Kim").performClick()
        compose.onNodeWithContentDescription("Clear conversation").performClick()
        compose.onNodeWithText("Clear this conversation?").assertExists()
        compose.onNodeWithText("Clear").performClick()
        compose.onNodeWithText("hello").assertDoesNotExist()
        until { stored().isEmpty() }
    }

    @Test
    fun clearingAllHistoryAsksFirst() {
        fromKim("hello")
        compose.onNodeWithContentDescription("Clear all message history").performClick()
        // Tapping the clear icon only asks; the message stays until Clear All History is
        // confirmed.
        compose.onNodeWithText("hello").assertExists()
        compose.onNodeWithText("Clear All History").performClick()
        compose.onNodeWithText("hello").assertDoesNotExist()
        until { stored().isEmpty() }
    }
}
