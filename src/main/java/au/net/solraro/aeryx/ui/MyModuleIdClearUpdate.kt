/*
 * Passes null to setMyModuleID, unlike selectPeerModule, which passes a peer's id.
 */
package au.net.solraro.aeryx.ui

internal suspend fun AeryxViewModel.selectAutoModule() {
    settings.setMyModuleID(null)
}
