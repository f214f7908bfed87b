/*
 * Stores the chosen peer's id through setMyModuleID on the view model's settings.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.model.Peer

internal suspend fun AeryxViewModel.selectPeerModule(peer: Peer) {
    settings.setMyModuleID(peer.id)
}
