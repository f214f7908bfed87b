package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Nav audio "announce members" toggle read from
 * [SettingsStore.Keys.NAV_AUDIO_ANNOUNCE_MEMBERS]. Defaults to `true`
 * when the key is unset.
 */
internal class NavAudioAnnounceMembersFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    /**
     * Each collection subscribes to the upstream afresh and maps every preferences snapshot to one
     * Boolean.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(NavAudioAnnounceMembersCollector(collector))
    }
}
