package au.net.solraro.aeryx.audio

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.speech.tts.TextToSpeech
import au.net.solraro.aeryx.model.NavInstruction
import au.net.solraro.aeryx.model.Peer
import kotlin.math.roundToInt

/**
 * Speaks with the device's text-to-speech voice: the upcoming turns while following, members
 * joining and leaving the group, and a greeting on connect.
 */
class NavAudioService(context: Context) {
    private val tts = TextToSpeech(context.applicationContext) {}
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private var enabled = true
    // The latest nav-audio settings handed in by updateGroup; the defaults are the settings'.
    private var navEnabled = true
    private var btOnly = true
    // Names of the members present at the last update; null until the first update after a
    // (re)connect, which only takes the roll (and greets).
    private var members: Map<UInt, String>? = null
    // The manoeuvre being approached and the closest of its thresholds already spoken.
    private var manoeuvre: NavInstruction? = null
    private var spokenStage = -1

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Takes the group as the BLE side now sees it. A peer other than [myId] that is not stale is a
     * member; names come from the module names, then the peers' display names, then the short ID.
     */
    fun updateGroup(
        peers: Map<UInt, Peer>,
        myId: UInt,
        peerNames: Map<UInt, String>,
        moduleNames: Map<UInt, String>,
        navEnabled: Boolean,
        btOnly: Boolean,
        announceMembers: Boolean,
        greeting: Boolean,
    ) {
        this.navEnabled = navEnabled
        this.btOnly = btOnly
        val present = peers.values.filter { it.id != myId && !it.isStale }
            .associate { it.id to (moduleNames[it.id] ?: peerNames[it.id] ?: it.shortID) }
        val before = members
        // The roll is taken even when announcements are off, so turning them on later does not
        // announce everyone at once.
        members = present
        // Only greets, so the members already present are not each announced as joining.
        if (before == null) {
            if (greeting) speak(if (present.isEmpty()) "Connected" else "Connected. In the group: ${present.values.joinToString(", ")}")
            return
        }
        if (!announceMembers) return
        for ((id, name) in present) if (id !in before) speak("$name joined the group")
        for ((id, name) in before) if (id !in present) speak("$name left the group")
    }

    /** Starts member tracking afresh: the next update takes the roll again and greets. */
    fun resetPeerTracking() {
        members = null
    }

    /**
     * The next turn while following, at [speedKph]. Each manoeuvre is spoken once at each of three
     * distances (far out, close, "now"), which grow with speed; arrival is spoken only at "now".
     */
    fun onNavInstruction(instruction: NavInstruction, speedKph: Double) {
        // Another turn, or one farther off than the last heard, is the next manoeuvre.
        val last = manoeuvre
        // The 50 m slack absorbs GPS jitter. A reading of 300 m after 260 m keeps the stage, but
        // 320 m starts the manoeuvre over.
        if (last == null || last.turn != instruction.turn || instruction.distanceM > last.distanceM + 50) spokenStage = -1
        manoeuvre = instruction
        val mps = speedKph / 3.6
        // Far, close and "now" distances. At 72 km/h (20 m/s) they are 600, 200 and 60 m. The
        // floors of 400, 100 and 20 m hold below 48, 36 and 24 km/h.
        val thresholds = listOf(maxOf(400.0, mps * 30), maxOf(100.0, mps * 10), maxOf(20.0, mps * 3))
        // The thresholds shrink, so this is the closest one reached. It is -1 while still beyond
        // the far one.
        val stage = thresholds.indexOfLast { instruction.distanceM <= it }
        // Each stage is spoken once. Jumping straight to a closer stage skips the farther phrases.
        if (stage <= spokenStage) return
        val action = instruction.turn.spokenAction
        val phrase = when {
            // At the far and close stages arrival returns without setting spokenStage, so it is
            // still spoken at stage 2.
            instruction.turn == NavInstruction.Turn.ARRIVE -> if (stage == 2) action else return
            stage == 2 -> "$action now"
            else -> "In ${(instruction.distanceM / 10).roundToInt() * 10} metres, $action"
        }
        spokenStage = stage
        speak(phrase)
    }

    fun shutdown() {
        tts.shutdown()
    }

    private fun speak(text: String) {
        // Output is checked at each utterance, so with btOnly, disconnecting Bluetooth audio
        // silences the phrases that follow.
        if (!enabled || !navEnabled || (btOnly && !bluetoothOutput())) return
        // QUEUE_ADD keeps phrases in order. The text doubles as the utterance ID.
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, text)
    }

    private fun bluetoothOutput() = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS).any {
        it.type in BLUETOOTH_OUTPUTS
    }

    private companion object {
        val BLUETOOTH_OUTPUTS = setOf(
            AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, AudioDeviceInfo.TYPE_BLUETOOTH_SCO,
            AudioDeviceInfo.TYPE_BLE_HEADSET, AudioDeviceInfo.TYPE_BLE_SPEAKER,
        )
    }
}
