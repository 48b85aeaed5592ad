/*
 * Sets the walkthrough flag to true before calling onClose, so the flag is already set when the
 * close runs.
 */
package com.rallatra.cane.compose

import androidx.compose.runtime.MutableState

internal class WalkthroughAction(
    private val localTurnOnWalkthrough: MutableState<Boolean>,
    private val onClose: () -> Unit
) : () -> Unit {
    override fun invoke() {
        localTurnOnWalkthrough.value = true
        onClose()
    }
}
