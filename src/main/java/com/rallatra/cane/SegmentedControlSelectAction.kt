/*
 * Handles a tap on one segment by storing its index in the shared selection state and then passing
 * that index to the caller's callback.
 */
package com.rallatra.cane

import androidx.compose.runtime.MutableState

/**
 * The callback receives the index after the state has been updated.
 */
class SegmentedControlSelectAction(
    private val selectedIndex: MutableState<Int>,
    private val index: Int,
    private val onItemSelection: (selectedItemIndex: Int) -> Unit
    ) : () -> Unit {
    override operator fun invoke() {
        selectedIndex.value = index
        onItemSelection(selectedIndex.value)
    }
}
