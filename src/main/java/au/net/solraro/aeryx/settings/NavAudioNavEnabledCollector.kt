/*
 * Forwards the NAV_AUDIO_NAV_ENABLED flag from each Preferences snapshot downstream; a missing key
 * is emitted as true, so unconfigured installs behave as enabled.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class NavAudioNavEnabledCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) =
        downstream.emit(
            value[SettingsStore.Keys.NAV_AUDIO_NAV_ENABLED]
                ?: true,
        )
}
