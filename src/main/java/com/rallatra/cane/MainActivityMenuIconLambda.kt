/*
 * Supplies row content showing the Material filled Info icon at 30 dp square.
 */
package com.rallatra.cane

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Icons.Default refers to the filled set. With no tint given, the icon takes the surrounding
 * content color.
 */
internal val MainActivityMenuIconLambda: @Composable (RowScope.() -> Unit) = {
  Icon(
      imageVector = Icons.Default.Info,
      contentDescription = "Menu",
      modifier = Modifier.size(30.dp))
}
