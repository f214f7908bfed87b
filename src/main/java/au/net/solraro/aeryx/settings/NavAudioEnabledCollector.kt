/*
 * Forwards the NAV_AUDIO_ENABLED flag from each Preferences snapshot downstream; a missing key is
 * emitted as true, so the default is on rather than off.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class NavAudioEnabledCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) =
        downstream.emit(
            value[SettingsStore.Keys.NAV_AUDIO_ENABLED]
                ?: true,
        )
}
