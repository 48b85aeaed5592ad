package com.rallatra.cane

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.rallatra.cane.compose.MenuDialog

// The MenuButton composable: a circular button that opens the
// menu dialog, and the dialog itself, placed in a padded box.
@Composable
fun MenuButton(
    viewModel: CaneMapViewModel,
) {
    // remember keeps this flag across recompositions. Reading .value below makes the dialog
    // recompose when it changes.
    var showMenuDialog = remember{mutableStateOf(false)}
    var localTurnOnWalkthrough = remember{mutableStateOf(false)}
    // remember runs its lambda only on first composition, so this keeps the state object held by
    // showQuickAddDialog at that time. A later reassignment of that property is not seen here.
    var localShowQuickAddDialog = remember{viewModel.showQuickAddDialog}
    Box(
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)
    ) {
        Button(
            onClick = {
                // The menu stays closed while the intro is showing
                if (!viewModel.canePreferences.showIntro()) {
                    showMenuDialog.value = true
                }
            },
            modifier = Modifier.size(40.dp),
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = Color((0xFF7428CC))
            ),
            contentPadding = PaddingValues(1.dp)
        ) {
            Icon(
                painter = painterResource(id = R.drawable.settings_icon),
                contentDescription = "Menu",
                modifier = Modifier.size(30.dp)
            )

            // zIndex 5 draws this box above its siblings inside the button's content.
            Box(
                modifier = Modifier.zIndex(5f),
            ){
                // MenuDialog is composed on every pass and gets visibility from showDialog.
                // onDismiss must reset the flag, or the button could not reopen it.
                MenuDialog(
                    showDialog = showMenuDialog.value,
                    stormDictionary = viewModel.stormDictionary,
                    activeStorms = viewModel.activeStorms,
                    investStormArray = viewModel.investArray,
                    selectedStorms = viewModel.selectedStorms,
                    turnOnWalkthrough = localTurnOnWalkthrough,
                    showQuickAddDialog = localShowQuickAddDialog,
                    onDismiss = {
                        showMenuDialog.value = false
                    }
                )
            }
    }
}
}
