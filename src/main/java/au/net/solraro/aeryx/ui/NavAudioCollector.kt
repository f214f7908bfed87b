/*
 * For each pair of peers and location, this code asks for regions near a known self location. It
 * then reads the current self ID, peer names and navigation-audio settings, and passes them all to
 * the view model's navAudio group update.
 */
package au.net.solraro.aeryx.ui

import android.location.Location
import au.net.solraro.aeryx.ble.AeryxBleManager
import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.model.Peer
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

internal class NavAudioCollector(
    private val viewModel: AeryxViewModel,
    private val bleManager: AeryxBleManager,
) : FlowCollector<Pair<Map<UInt, Peer>, Location?>> {
    override suspend fun emit(value: Pair<Map<UInt, Peer>, Location?>) {
        val (peers, selfLoc) = value
        selfLoc?.let {
            viewModel.regions.autoLoadIfNeeded(GeoPoint(it.latitude, it.longitude))
        }
        // If there is no effective self ID yet, 0u is passed instead.
        val myRawId = viewModel._effectiveSelfID.value ?: 0u
        val peerNames = bleManager.peerDisplayNames.value
        // Each first() reads one current value from a settings flow. A changed setting takes
        // effect only when peers or location next emit.
        val moduleNames = viewModel.settings.moduleNames.first()
        val navEnabled = viewModel.settings.navAudioEnabled.first()
        val navOnlyBT = viewModel.settings.navAudioBtOnly.first()
        val announceMembers = viewModel.settings.navAudioAnnounceMembers.first()
        val greeting = viewModel.settings.navAudioGreeting.first()
        viewModel.navAudio?.updateGroup(peers, myRawId, peerNames, moduleNames, navEnabled, navOnlyBT, announceMembers, greeting)
    }

}
