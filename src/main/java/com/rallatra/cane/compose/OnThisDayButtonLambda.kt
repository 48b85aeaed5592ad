package com.rallatra.cane.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rallatra.cane.util.Constants

// Label and calendar icon of the "On This Day In History" menu button.
internal val OnThisDayButtonLambda: @Composable RowScope.() -> Unit = {
    Text(
        text = "On This Day In History ",
        color = Constants.caneForegroundColor,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
    Icon(
        imageVector = Icons.Outlined.DateRange,
        contentDescription = "Historical",
        modifier = Modifier.size(20.dp),
        tint = Constants.caneForegroundColor,
    )
}
