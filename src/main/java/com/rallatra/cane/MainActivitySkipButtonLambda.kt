/*
 * Supplies row content holding a white, centered, normal-weight 16 sp label reading Skip.
 */
package com.rallatra.cane

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/**
 * fillMaxWidth(0.4f) takes 40 percent of the incoming maximum width, so a 400 dp row gives 160 dp.
 * align, available through RowScope, centers the label vertically.
 */
internal val MainActivitySkipButtonLambda: @Composable (RowScope.() -> Unit) = {
  Text(
      "Skip",
      modifier =
          Modifier.fillMaxWidth(0.4f).align(Alignment.CenterVertically),
      color = Color.White,
      fontSize = 16.sp,
      fontWeight = FontWeight.Normal,
      textAlign = TextAlign.Center)
}
