/*
 * Switch handler that stores the show-selected-storms choice in local state and in preferences,
 * then sets the manager-needs-refresh flag in preferences.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.MutableState
import com.rallatra.cane.MenuViewModel

internal class ShowSelectedStormsToggle(
    private val viewModel: MenuViewModel,
    private val showSelectedStorms: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        showSelectedStorms.value = checked
        viewModel.canePreferences.setShowSelectedStorms(checked)
        viewModel.canePreferences.setManagerNeedsRefresh(true)
    }
}
