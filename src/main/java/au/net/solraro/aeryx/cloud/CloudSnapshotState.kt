package au.net.solraro.aeryx.cloud

/** Cloud snapshot: the phone's device ID, its group ID and the positions of the user's devices. */
data class CloudSnapshotState(
    val phoneDeviceID: UInt,
    val selfGroupID: UInt,
    val myDevices: List<CloudMyDevicePosition>,
)
