/*
 * Exposes the orientation setting as a flow: each collect re-collects upstream preferences via a
 * new ScreenOrientationCollector, one mode per snapshot.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ScreenOrientationFlow(
    private val upstream: Flow<Preferences>,
) : Flow<ScreenOrientationMode> {
    override suspend fun collect(collector: FlowCollector<ScreenOrientationMode>) {
        upstream.collect(ScreenOrientationCollector(collector))
    }
}
