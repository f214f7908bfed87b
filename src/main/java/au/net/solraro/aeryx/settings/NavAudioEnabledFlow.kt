/*
 * Exposes a Preferences flow as a Boolean flow by wrapping each caller's collector in
 * NavAudioEnabledCollector and collecting upstream through it, one emit per snapshot.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NavAudioEnabledFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        upstream.collect(NavAudioEnabledCollector(collector))
}
