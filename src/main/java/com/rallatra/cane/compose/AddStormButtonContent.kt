/*
 * Emits the content of an add-storm button into the caller's Row: bold centred text, then a 20 dp
 * drawable icon, both in the shared foreground colour and placed left to right in call order.
 */
package com.rallatra.cane.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rallatra.cane.R
import com.rallatra.cane.util.Constants

@Composable
fun RowScope.AddStormButtonContent() {
    // The trailing space in the string keeps a gap between the text and the icon.
    Text(
        text = "Add Storm ",
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        color = Constants.caneForegroundColor
    )

    Icon(
        painterResource(R.drawable.search_circle),
        contentDescription = "Quick",
        tint = Constants.caneForegroundColor,
        modifier = Modifier.size(20.dp)
    )

}
