package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.model.PeerId

/**
 * Resolves the name to send for our self id: a module name wins over a
 * display name, and an unknown or missing id yields an empty string.
 */
internal suspend fun AeryxViewModel.resolvePeerDisplayName(
    selfId: PeerId?,
    names: Map<PeerId, String>,
    moduleNames: Map<PeerId, String>,
): String {
    // A null self id, or one with no entry in either map, falls through to the empty string.
    if (selfId != null) {
        moduleNames[selfId]?.let { return it }
        names[selfId]?.let { return it }
    }
    return ""
}
