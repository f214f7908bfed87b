/*
 * Appends a membership to the current list and rewrites the stored group memberships as JSON.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences
import au.net.solraro.aeryx.model.GroupMembership

internal suspend fun MutablePreferences.createGroup(
    current: List<GroupMembership>,
    membership: GroupMembership,
) {
    // The entry is appended as it is; the list is not searched for an existing entry with the same
    // bit first.
    this[SettingsStore.Keys.GROUP_MEMBERSHIPS_JSON] =
        GroupMembership.listToJSON(current + membership)
}
