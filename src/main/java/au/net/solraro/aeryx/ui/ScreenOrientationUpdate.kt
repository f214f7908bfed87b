/*
 * Always saves PORTRAIT as the screen orientation mode, because the function takes no mode
 * argument.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.settings.ScreenOrientationMode

internal suspend fun screenOrientationUpdate(vm: AeryxViewModel) {
    vm.settings.setScreenOrientationMode(ScreenOrientationMode.PORTRAIT)
}
