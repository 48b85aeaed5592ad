/*
 * Renders the label of one segment in a segmented control, centred in a box that fills the
 * available space. Only the selected segment keeps the current text style's weight. The selection
 * state is shared with SegmentedControlSelectAction, so a tap there recomposes every item.
 */
package com.rallatra.cane

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

class SegmentedControlItemContent(
    private val modifier: Modifier,
    private val selectedIndex: MutableState<Int>,
    private val index: Int,
    private val item: String
) {
    /**
     * Declared as a ColumnScope extension, so it can be called only inside a Column.
     */
    @Composable
    fun ColumnScope.Content() {
        Box(
            modifier = modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // Colour and size are fixed for every segment. Weight comes from the ambient style
            // only when selectedIndex equals this index, otherwise it is Normal. For example, with
            // selectedIndex 2 only item 2 keeps the inherited weight.
            Text(
                text = item,
                textAlign = TextAlign.Center,
                style = LocalTextStyle.current.copy(
                    color = Color.Black,
                    fontSize = 14.sp,
                    fontWeight = if (selectedIndex.value == index) LocalTextStyle.current.fontWeight else FontWeight.Normal
                )
            )
        }
    }
}
