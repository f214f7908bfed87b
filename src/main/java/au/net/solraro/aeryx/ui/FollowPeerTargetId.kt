/*
 * Makes the given peer the follow target by saving its id in settings.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.model.Peer

internal suspend fun followPeerTargetId(vm: AeryxViewModel, peer: Peer) {
    vm.settings.setFollowTargetID(peer.id)
}
