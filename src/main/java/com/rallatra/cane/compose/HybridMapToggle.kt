/*
 * Switch handler for the hybrid map setting: it updates the on-screen state first, then saves the
 * same value to preferences.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.MutableState
import com.rallatra.cane.MenuViewModel

internal class HybridMapToggle(
    private val viewModel: MenuViewModel,
    private val showHybridMap: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        showHybridMap.value = checked
        viewModel.canePreferences.setShowHybridMap(checked)
    }
}
