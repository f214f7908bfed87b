/*
 * Exposes the app's preferences DataStore, stored under the name aeryx_settings, on any Context.
 */
package au.net.solraro.aeryx.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "aeryx_settings")
