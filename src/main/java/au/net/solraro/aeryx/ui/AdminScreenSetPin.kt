/*
 * Passes the new admin PIN, as given, to the settings store.
 */
package au.net.solraro.aeryx.ui

suspend fun setAdminPin(vm: AeryxViewModel, newPin: String) {
    vm.settings.setAdminPIN(newPin)
}
