/*
 * Hands the peer ID to settings.setFollowTargetID, suspending until that call returns.
 */
package au.net.solraro.aeryx.ui

internal suspend fun followPeer(vm: AeryxViewModel, id: UInt) {
  vm.settings.setFollowTargetID(id)
}
