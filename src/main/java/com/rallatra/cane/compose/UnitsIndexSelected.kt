/*
 * Selection handler for the units choice: it writes the chosen index to local Compose state and
 * saves the same index to preferences.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.MutableState
import com.rallatra.cane.MenuViewModel

internal class UnitsIndexSelected(
    private val viewModel: MenuViewModel,
    private val selectedUnitPref: MutableState<Int>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        selectedUnitPref.value = index
        viewModel.canePreferences.setPrefUnitsIndex(index)
    }
}
