package com.rallatra.cane

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

// ── Top-left / top-right menu buttons ────────────────────────────────────────

@Composable
fun MenuLayer(viewModel: CaneMapViewModel) {
    // zIndex orders these among siblings in the caller's layout, above lower-indexed content.
    Box(modifier = Modifier.zIndex(2f)) {
        Column(
            modifier = Modifier.padding(vertical = 34.dp).fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Call order sets the top-to-bottom button order.
            MenuButton(viewModel)
            QuickAddButton(viewModel)
            OnThisDayButton(viewModel)
        }
    }
    // zIndex 3 draws this stack above the left one (2); both boxes fill the parent and overlap.
    Box(modifier = Modifier.zIndex(3f)) {
        Column(
            modifier = Modifier.padding(vertical = 34.dp).fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End,
        ) {
            ScaleButton(viewModel)
        }
    }
}
