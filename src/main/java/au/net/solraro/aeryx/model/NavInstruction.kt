/*
 * Pairs a turn direction with the leg distance and the distance still to go, and each turn carries
 * display text and spoken text.
 */
package au.net.solraro.aeryx.model

/** One turn instruction with its distance and the distance remaining. */
data class NavInstruction(val turn: Turn, val distanceM: Double, val remainingM: Double) {
    /**
     * The label is title-case text, while spokenAction is a lowercase phrase; for ARRIVE the
     * phrase is a whole clause instead of a command.
     */
    enum class Turn(val label: String, val spokenAction: String) {
        LEFT("Turn left", "turn left"),
        SLIGHT_LEFT("Bear left", "bear left"),
        STRAIGHT("Continue straight", "continue straight"),
        SLIGHT_RIGHT("Bear right", "bear right"),
        RIGHT("Turn right", "turn right"),
        ARRIVE("Arrived", "you have arrived"),
    }
}
