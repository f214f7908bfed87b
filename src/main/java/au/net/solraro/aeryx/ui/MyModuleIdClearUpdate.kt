package au.net.solraro.aeryx.ui

/**
 * Null clears the saved module ID, leaving no module chosen.
 */
private suspend fun AeryxViewModel.myModuleIdClearUpdate() {
    settings.setMyModuleID(null)
}
