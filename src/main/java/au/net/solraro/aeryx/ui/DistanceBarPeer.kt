package au.net.solraro.aeryx.ui

/** One peer to render on the distance bar. */
internal data class DistanceBarPeer(val id: UInt, val distanceM: Double, val icon: UByte)
