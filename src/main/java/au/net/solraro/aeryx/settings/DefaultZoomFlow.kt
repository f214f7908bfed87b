/*
 * Exposes a Preferences flow as a Float flow; every collect wraps the caller's collector in
 * DefaultZoomCollector and collects upstream through it, lazily.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DefaultZoomFlow(private val upstream: Flow<Preferences>) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) =
        upstream.collect(DefaultZoomCollector(collector))
}
