/*
 * Emits the announce-members toggle once per preferences snapshot; unlike the debug and bonus-icon
 * flags, an unset key reads as true.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class NavAudioAnnounceMembersCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsStore.Keys.NAV_AUDIO_ANNOUNCE_MEMBERS] ?: true)
    }
}
