/*
 * Forwards the NAV_AUDIO_BT_ONLY flag from each Preferences snapshot downstream; an unset key is
 * emitted as true, so the setting reads as on until written.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class NavAudioBtOnlyCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) =
        downstream.emit(
            value[SettingsStore.Keys.NAV_AUDIO_BT_ONLY]
                ?: true,
        )
}
