/*
 * Draws the dropdown's trailing icon in the expanded or collapsed style given by showMyModuleMenu.
 * Reading the state's value here recomposes the icon whenever the menu opens or closes.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The opt-in is required because ExposedDropdownMenuDefaults is experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ConnectedModuleScreenMenuLambda(showMyModuleMenu: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = showMyModuleMenu.value)
}
