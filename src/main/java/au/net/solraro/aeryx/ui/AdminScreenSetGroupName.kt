/*
 * Saves the group name to settings after upper-casing it with the root locale, so the result does
 * not depend on the device language.
 */
package au.net.solraro.aeryx.ui

import java.util.Locale

suspend fun setGroupName(vm: AeryxViewModel, name: String) {
    vm.settings.setMyGroupName(name.uppercase(Locale.ROOT))
}
