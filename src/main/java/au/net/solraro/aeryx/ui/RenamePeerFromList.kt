/*
 * Saves a new name for the peer under its id in settings.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.model.Peer

suspend fun renamePeerFromList(vm: AeryxViewModel, name: String, peer: Peer) {
    vm.settings.setModuleName(name, peer.id)
}
