package au.net.solraro.aeryx.ui

// Flips the stored "my device" flag of the module.
internal suspend fun SetMyDeviceJob(vm: AeryxViewModel, id: Int, isMine: Boolean) {
    // Stores the opposite of isMine, so callers pass the current value.
    vm.settings.setIsMyDevice(id.toUInt(), !isMine)
}
