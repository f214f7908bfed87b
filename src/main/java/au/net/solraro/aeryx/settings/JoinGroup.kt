/*
 * Appends the membership to the current list and saves the result as JSON, which stores the same
 * result as createGroup given the same arguments.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences
import au.net.solraro.aeryx.model.GroupMembership

internal suspend fun MutablePreferences.joinGroup(
    current: List<GroupMembership>,
    membership: GroupMembership,
) {
    this[SettingsStore.Keys.GROUP_MEMBERSHIPS_JSON] =
        GroupMembership.listToJSON(current + membership)
}
