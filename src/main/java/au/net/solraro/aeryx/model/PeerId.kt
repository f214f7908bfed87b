package au.net.solraro.aeryx.model

/** A module's 32-bit device id, the key of the peer, name and icon maps. */
typealias PeerId = UInt
