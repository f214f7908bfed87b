/*
 * Exposes a Preferences flow as a String flow; each collect wraps the caller's collector in
 * AdminPinCollector and collects upstream through it, so nothing runs until collected.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AdminPinFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) =
        upstream.collect(AdminPinCollector(collector))
}
