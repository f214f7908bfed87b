/*
 * Runs NavAudioService under Robolectric and checks what its TextToSpeech instance spoke. Each
 * test feeds group updates through update, which fixes self ID 1, names 2 as Ann and gives 3 both
 * a display name and the module name Bike, so the expected phrases show that the module name wins.
 * The tests cover join and leave announcements, the single greeting after resetPeerTracking,
 * silencing by the enabled and Bluetooth-only settings, and turn prompts whose distances depend on
 * speed.
 */
package au.net.solraro.aeryx.audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import androidx.test.core.app.ApplicationProvider
import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.model.NavInstruction
import au.net.solraro.aeryx.model.NavInstruction.Turn
import au.net.solraro.aeryx.model.Peer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
class NavAudioServiceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val audio = NavAudioService(context)

    /**
     * Reads every text spoken so far by the last TextToSpeech instance the shadow recorded.
     */
    private fun spoken() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList

    /**
     * Builds a map of peers keyed by ID, all at 0,0 with the default lastSeen.
     */
    private fun group(vararg ids: Int) = ids.associate { it.toUInt() to Peer(it.toUInt(), GeoPoint(0.0, 0.0)) }

    // As NavAudioCollector drives it: peers, self ID 1, display names, module names, the four settings.
    private fun update(peers: Map<UInt, Peer>, on: Boolean = true, btOnly: Boolean = false, members: Boolean = true, greeting: Boolean = false) =
        audio.updateGroup(peers, 1u, mapOf(1u to "Me", 2u to "Ann", 3u to "Bob"), mapOf(3u to "Bike"), on, btOnly, members, greeting)

    @Test
    fun membersJoiningAndLeavingAreAnnouncedWhenOn() {
        // The first update only sets the baseline: Ann is present but never announced as joining.
        update(group(1, 2))
        update(group(1, 2, 3))
        // A member gone stale is still on the map but has left.
        update(group(1, 3) + (2u to Peer(2u, GeoPoint(0.0, 0.0), lastSeen = 0)))
        // Ann is back, but with members off her return is not spoken.
        update(group(1, 2, 3), members = false)
        assertEquals(listOf("Bike joined the group", "Ann left the group"), spoken())
    }

    @Test
    fun greetingIsSpokenOnceOnConnectAndTrackingStartsAfresh() {
        audio.resetPeerTracking()
        update(group(1, 2), greeting = true)
        // The same group with greeting still on is not greeted a second time.
        update(group(1, 2), greeting = true)
        // After this reset, member 3 counts as part of the new baseline and is not announced as
        // joining.
        audio.resetPeerTracking()
        update(group(1, 2, 3))
        assertEquals(listOf("Connected. In the group: Ann"), spoken())
    }

    @Test
    fun nothingIsSpokenWithAudioDisabled() {
        // Turning audio off through update stops the greeting.
        update(group(1), on = false, greeting = true)
        update(group(1, 2), on = false)
        // With setEnabled(false), even an update with audio on and a turn prompt stay silent.
        audio.setEnabled(false)
        update(group(1, 2, 3))
        audio.onNavInstruction(NavInstruction(Turn.LEFT, 10.0, 500.0), 20.0)
        assertEquals(emptyList<String>(), spoken())
    }

    @Test
    fun bluetoothOnlySpeaksOnlyWithBluetoothOutput() {
        update(group(1), btOnly = true, greeting = true)
        assertEquals(emptyList<String>(), spoken())
        val headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build()
        shadowOf(context.getSystemService(AudioManager::class.java)).setOutputDevices(listOf(headset))
        // Reset so that the greeting is due again; with only self in the group it is just
        // "Connected".
        audio.resetPeerTracking()
        update(group(1), btOnly = true, greeting = true)
        assertEquals(listOf("Connected"), spoken())
    }

    @Test
    fun turnIsAnnouncedAtThreeDistancesEarlierWhenFaster() {
        update(group(1))
        // At speed 20 the prompts come at 400, 90 and 15 (now). At speed 100 they come at 800 and
        // 250, then a single "now"; the other distances stay silent.
        val approach = listOf(1000.0, 800.0, 600.0, 400.0, 250.0, 90.0, 50.0, 15.0)
        approach.forEach { audio.onNavInstruction(NavInstruction(Turn.LEFT, it, it + 2000), 20.0) }
        approach.forEach { audio.onNavInstruction(NavInstruction(Turn.RIGHT, it, it + 900), 100.0) }
        // An arrival 300 away says nothing; the one 10 away is spoken.
        audio.onNavInstruction(NavInstruction(Turn.ARRIVE, 300.0, 300.0), 20.0)
        audio.onNavInstruction(NavInstruction(Turn.ARRIVE, 10.0, 10.0), 20.0)
        assertEquals(listOf(
            "In 400 metres, turn left", "In 90 metres, turn left", "turn left now",
            "In 800 metres, turn right", "In 250 metres, turn right", "turn right now",
            "you have arrived",
        ), spoken())
    }
}
