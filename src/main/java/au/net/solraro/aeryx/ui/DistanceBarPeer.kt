package au.net.solraro.aeryx.ui

/** One peer to render on the distance bar. */
private data class DistanceBarPeer(val id: UInt, val distanceM: Double, val icon: UByte)
