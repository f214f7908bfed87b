package au.net.solraro.aeryx.cloud

import au.net.solraro.aeryx.model.GeoPoint

/** Position of one of the user's devices in a cloud snapshot. */
data class CloudMyDevicePosition(
    val deviceID: UInt,
    val position: GeoPoint,
    val groupID: UInt,
    val name: String,
)
