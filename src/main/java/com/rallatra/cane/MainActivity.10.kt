package com.rallatra.cane

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rallatra.cane.util.Constants

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SegmentedControl(
    modifier: Modifier = Modifier,
    items: List<String>,
    defaultSelectedItemIndex: Int = 0,
    useFixedWidth: Boolean = false,
    itemWidth: Dp = 120.dp,
    cornerRadius: Int = 24,
    onItemSelection: (selectedItemIndex: Int) -> Unit
) {
    // Remembered without a key, so a later change to defaultSelectedItemIndex is ignored once this
    // is composed; only a click moves the selection.
    val selectedIndex = remember { mutableStateOf(defaultSelectedItemIndex) }
    val itemIndex = remember { mutableStateOf(defaultSelectedItemIndex) }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(38.dp),
        shape = RoundedCornerShape(cornerRadius),
        colors = CardDefaults.cardColors(
            containerColor = if (selectedIndex.value == itemIndex.value) Color.White else Constants.UnselectedSwitchColor
        )
    ) {
        // The caller's modifier goes here and again on every segment and its inner row, never on
        // the outer card, which always fills the width at 38 dp.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .background(Constants.UnselectedSwitchColor),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            items.forEachIndexed { index, item ->
                // Tracks the index of the segment currently being laid out
                itemIndex.value = index
                // weight(1f) splits the row equally between segments. A click on the segment that
                // is already selected still calls onItemSelection.
                Card(
                    onClick = {
                        selectedIndex.value = index
                        onItemSelection(index)
                    },
                    modifier = modifier
                        .weight(1f)
                        .padding(2.dp),
                    shape = if (index == 0) {
                        RoundedCornerShape(
                            cornerRadius, cornerRadius,
                            cornerRadius, cornerRadius
                        )
                    } else if (index == items.size - 1) {
                        RoundedCornerShape(
                            cornerRadius, cornerRadius,
                            cornerRadius, cornerRadius
                        )
                    } else {
                        // Middle segments get square corners so neighbours meet flush.
                        RoundedCornerShape(0, 0, 0, 0)
                    },
                    colors = CardDefaults.cardColors(
                        containerColor = if (selectedIndex.value == index) Color.White else Constants.UnselectedSwitchColor,
                        contentColor = Color.Black
                    )
                ) {
                    Row(
                        modifier = modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = item,
                            color = Color.Black,
                            style = TextStyle(
                                fontSize = if (selectedIndex.value == index) 15.sp else 14.sp,
                                fontWeight = if (selectedIndex.value == index) FontWeight.Bold else FontWeight.Normal,
                                fontStyle = FontStyle.Normal
                            )
                        )
                    }
                }
            }
        }
    }
}
