package com.rallatra.cane

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.rallatra.cane.compose.OnThisDayDialog

// Circular button that opens the on-this-day dialog.
@Composable
fun OnThisDayButton(viewModel: CaneMapViewModel) {
    // Holds the view model's own state holder, not a copy, so the dialog's open flag lives on the
    // view model. remember keeps the first holder read.
    val localShowOnThisDayDialog = remember { viewModel.showOnThisDayDialog }
    
    Box(
        modifier = Modifier
            .padding(horizontal = 10.dp, vertical = 6.dp),
    ) {
        Button(
            onClick = {
                // The dialog stays closed while the intro is showing
                if (!viewModel.canePreferences.showIntro()) {
                    // While the intro is showing, a tap does nothing.
                    localShowOnThisDayDialog.value = true
                }
            },
            shape = CircleShape,
            contentPadding = PaddingValues(1.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = Color(0xFF7428CC)
            ),
            modifier = Modifier.size(40.dp)
        ) {
            Icon(
                imageVector = Icons.Default.DateRange,
                contentDescription = "OnThisDay",
                modifier = Modifier.size(30.dp)
            )
            // Dialog on top of button
            Box(
                modifier = Modifier.zIndex(5f)
            ) {
                // The dialog's visibility comes only from this flag.
                OnThisDayDialog(localShowOnThisDayDialog.value) {
                    // Clearing the flag on dismiss lets the next tap open the dialog again.
                    localShowOnThisDayDialog.value = false
                }

            }
        }
    }
}
