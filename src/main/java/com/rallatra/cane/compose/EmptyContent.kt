package com.rallatra.cane.compose

import androidx.compose.runtime.Composable

/**
 * Emits no UI; fills a composable slot that should stay blank.
 */
@Composable
fun EmptyContent() {
    // intentionally left empty
}
