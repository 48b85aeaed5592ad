/*
 * Row-scoped "Done" label in the app foreground color.
 */
package com.rallatra.cane.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.rallatra.cane.util.Constants

/**
 * Without weight, the text keeps its own width, and the enclosing row's arrangement decides its
 * position.
 */
internal val DoneTextLambda: @Composable RowScope.() -> Unit = {
    Text(
      text = "Done",
      color = Constants.caneForegroundColor,
      fontSize = 16.sp,
      fontWeight = FontWeight.Normal,
    )
}
