package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.ble.AeryxBleManager

/** Forwards the user's group memberships to the manager and cloud bridge. */
internal suspend fun syncGroupMemberships(
    viewModel: AeryxViewModel,
    bleManager: AeryxBleManager,
) {
    // Each new set of memberships goes to the manager first; the cloud bridge is skipped when it
    // is null.
    viewModel.settings.groupMemberships.collect { memberships ->
        bleManager.updateGroupMemberships(memberships)
        viewModel.cloud?.updateGroupMemberships(memberships)
    }
}
