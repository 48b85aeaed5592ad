/*
 * Emits the bold label of a delete-all-selected button in the shared sust160Color, stretched to
 * fill the space its Row gives it.
 */
package com.rallatra.cane.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rallatra.cane.util.Constants

@Composable
fun RowScope.DeleteAllSelectedText() {
    // fillMaxSize takes the Row's full offered width and height, so TextAlign.Center centres the
    // label across that whole width.
    Text(
        text = "Delete All Selected",
        modifier = Modifier
            .fillMaxSize()
            .padding(vertical = 0.dp),
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        color = Constants.sust160Color
    )
}
