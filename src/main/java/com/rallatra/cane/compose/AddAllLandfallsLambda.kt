/*
 * Row-scoped content, for example a button's content, showing a centered semi-bold label for
 * adding all historic landfalls.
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
 * weight(1f), available only through the RowScope receiver, makes the text fill the remaining row
 * width so that TextAlign.Center centers it there.
 */
internal val AddAllLandfallsLambda: @Composable RowScope.() -> Unit = {
    Text(
      text = " Add All Historic Landfalls",
      modifier = Modifier.weight(1f).padding(0.dp, 0.dp),
      color = Constants.caneForegroundColor,
      fontSize = 16.sp,
      fontWeight = FontWeight.SemiBold,
      textAlign = TextAlign.Center,
    )
}
