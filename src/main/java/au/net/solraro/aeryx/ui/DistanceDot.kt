package au.net.solraro.aeryx.ui

/**
 * A dot to render on the bar, which may stand for several peers ([ids]).
 * [position] is where the dot is drawn; [count] says how many peers are represented.
 */
internal data class DistanceDot(
    val ids: List<UInt>,
    val icon: UByte,
    val position: Float,
    val count: Int,
)
