/*
 * Supplies row content showing the Material filled PlayArrow icon at 30 dp square.
 */
package com.rallatra.cane

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Icon takes the current content color because no tint is passed. The size modifier fixes both
 * width and height at 30 dp.
 */
internal val MainActivityPlayIconLambda: @Composable (RowScope.() -> Unit) = {
  Icon(
      imageVector = Icons.Default.PlayArrow,
      contentDescription = "Menu",
      modifier = Modifier.size(30.dp))
}
