/*
 * Supplies fixed row content: a white, centered, normal-weight 16 sp label reading Back, held in a
 * 120 by 36 dp box.
 */
package com.rallatra.cane

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Typed as a RowScope extension so it can fill a Row-style content slot; align needs that receiver
 * and centers the label vertically within the row.
 */
internal val MainActivityBackButtonLambda: @Composable (RowScope.() -> Unit) = {
  Text(
      "Back",
      modifier =
          Modifier.padding(0.dp).height(36.dp).width(120.dp).align(Alignment.CenterVertically),
      color = Color.White,
      fontSize = 16.sp,
      fontWeight = FontWeight.Normal,
      textAlign = TextAlign.Center)
}
