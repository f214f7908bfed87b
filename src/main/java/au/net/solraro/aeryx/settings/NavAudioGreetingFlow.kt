package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Nav audio greeting toggle read from [SettingsStore.Keys.NAV_AUDIO_GREETING].
 *
 * Defaults to `true` when the key is unset.
 */
internal class NavAudioGreetingFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    /**
     * Every collect starts a new upstream collection, emitting one Boolean for each preferences
     * snapshot.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(NavAudioGreetingCollector(collector))
    }
}
