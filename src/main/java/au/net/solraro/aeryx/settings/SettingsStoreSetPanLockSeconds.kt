/*
 * Stores the captured pan-lock duration, a Float in seconds, into the given mutable preferences
 * when invoked.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SettingsStoreSetPanLockSeconds(
    private val seconds: Float,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        prefs[SettingsStore.Keys.PAN_LOCK_SECONDS] = seconds
    }
}
