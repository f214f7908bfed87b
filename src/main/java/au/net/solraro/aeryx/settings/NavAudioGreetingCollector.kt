/*
 * Emits the greeting toggle once per preferences snapshot; the elvis true covers snapshots where
 * nothing is saved yet.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class NavAudioGreetingCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsStore.Keys.NAV_AUDIO_GREETING] ?: true)
    }
}
