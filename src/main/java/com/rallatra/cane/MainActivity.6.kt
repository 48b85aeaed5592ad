package com.rallatra.cane

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.rallatra.cane.compose.QuickAddDialog

// Floating circular info button; ignored while the intro is showing.
@Composable
fun InfoButton(viewModel: CaneMapViewModel) {
  Box(
    modifier =
      Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
  ) {
    Button(
      onClick = {
        if (!viewModel.canePreferences.showIntro()) {
          // Only raises a flag; the tap does nothing else here.
          viewModel.canePreferences.managerNeedsRefresh = true
        }
      },
      modifier =
        Modifier
          .size(40.dp),
      shape = CircleShape,
      colors =
        ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color(0xFF7428CC)),
      contentPadding = PaddingValues(1.dp),
    ) {
      Icon(
        Icons.Outlined.Info,
        modifier = Modifier.size(32.dp),
        contentDescription = "Menu",
      )
    }
  }
}

// Floating circular quick-add button that opens the quick-add dialog; ignored while the intro is showing.
@Composable
fun QuickAddButton(viewModel: CaneMapViewModel) {
  // remember keeps the holder taken on first composition, so writes to value reach the view
  // model's showQuickAddDialog object even across recompositions.
  val localShowQuickAddDialog = remember { viewModel.showQuickAddDialog }

  Box(
    modifier =
      Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
  ) {
    Button(
      onClick = {
        if (!viewModel.canePreferences.showIntro()) {
          localShowQuickAddDialog.value = true
        }
      },
      modifier =
        Modifier
          .size(40.dp),
      shape = CircleShape,
      colors =
        ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Color(0xFF7428CC)),
      contentPadding = PaddingValues(1.dp),
    ) {
      Icon(
        painterResource(R.drawable.search_icon),
        modifier = Modifier.size(30.dp),
        contentDescription = "Menu",
      )
      // zIndex 5 draws the dialog above the icon within this Box.
      Box(modifier = Modifier.zIndex(5f)) {
        // Composed on every pass; dismissing clears the shared flag so the next tap reopens it.
        QuickAddDialog(
          flag = localShowQuickAddDialog.value,
          dismissAction = { localShowQuickAddDialog.value = false },
        )
      }
    }
  }
}
