/*
 * Overwrites the stored group memberships with the list passed in, serialised as JSON whatever its
 * contents.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences
import au.net.solraro.aeryx.model.GroupMembership

internal suspend fun MutablePreferences.migrateGroupMembershipsIfNeeded(
    migrated: List<GroupMembership>,
) {
    this[SettingsStore.Keys.GROUP_MEMBERSHIPS_JSON] =
        GroupMembership.listToJSON(migrated)
}
