/*
 * Row-scoped content, for example a button's content, showing a centered semi-bold label for
 * adding all historic maximums.
 */
package com.rallatra.cane.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rallatra.cane.util.Constants

/**
 * As with the landfall label, weight(1f) from the RowScope receiver stretches the text over the
 * free row width so that centering applies across it.
 */
internal val AddAllMaximumsLambda: @Composable RowScope.() -> Unit = {
    Text(
      text = " Add All Historic Maximums",
      modifier = Modifier.weight(1f).padding(0.dp, 0.dp),
      color = Constants.caneForegroundColor,
      fontSize = 16.sp,
      fontWeight = FontWeight.SemiBold,
      textAlign = TextAlign.Center,
    )
}
