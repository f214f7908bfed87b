/*
 * Returns the peer map and the possibly null location together as a Pair, unchanged.
 */
package au.net.solraro.aeryx.ui

import android.location.Location
import au.net.solraro.aeryx.model.Peer
import au.net.solraro.aeryx.model.PeerId

internal suspend fun AeryxViewModel.pairPeersWithLocation(
    peers: Map<PeerId, Peer>,
    location: Location?,
): Pair<Map<PeerId, Peer>, Location?> = Pair(peers, location)
