/*
 * Shows the quick-add dialog only when preferences report that the intro is not being shown;
 * otherwise the call does nothing.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.MutableState
import com.rallatra.cane.MenuViewModel

internal class QuickAddIntroAction(
    private val viewModel: MenuViewModel,
    private val localShowQuickAddDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (viewModel.canePreferences.showIntro().not()) {
            localShowQuickAddDialog.value = true
        }
    }
}
