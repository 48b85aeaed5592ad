/*
 * Row-scoped content showing a centered label for removing all historic landfalls, drawn in the
 * cancel color to set it apart from the add labels.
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
 * weight(1f) makes the text span the free row width, letting TextAlign.Center center it.
 */
internal val RemoveAllLandfallsLambda: @Composable RowScope.() -> Unit = {
    Text(
      text = " Remove All Historic Landfalls",
      modifier = Modifier.weight(1f).padding(0.dp, 0.dp),
      color = Constants.caneCancelColor,
      fontSize = 16.sp,
      fontWeight = FontWeight.SemiBold,
      textAlign = TextAlign.Center,
    )
}
