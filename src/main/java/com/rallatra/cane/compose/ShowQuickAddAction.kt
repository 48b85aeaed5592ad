/*
 * Sets the quick-add dialog flag to true every time, unlike QuickAddIntroAction, which checks the
 * intro preference first.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.MutableState

internal class ShowQuickAddAction(
    private val localShowQuickAddDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        localShowQuickAddDialog.value = true
    }
}
