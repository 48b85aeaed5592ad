/*
 * Hosts the On This Day dialog and a few drawing helpers. OnThisDayDialog loads the storm
 * selection from preferences into remembered state. It shows a full-size rounded Surface inside a
 * dismissible Dialog and passes the model, the close callback and that state to
 * OnThisDayDialogContent, which draws the content. getCheckForStorm picks a checked or unchecked
 * icon by matching a storm's ID against the selection string. The two border modifiers each draw
 * one line along the bottom or top edge of a composable.
 */
package com.rallatra.cane.compose

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rallatra.cane.OnThisDayViewModel
import com.rallatra.cane.R
import com.rallatra.cane.ui.theme.CaneTheme
import com.rallatra.cane.util.Constants
import org.json.JSONObject

/**
 * Activity that shows WelcomeText wrapped in CaneTheme, so it uses the app's theme.
 */
class OnThisDayView : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContent {
          CaneTheme {
              WelcomeText()
          }
      }
  }
}

/**
 * The Dialog is composed only while showDialog is true, and both a back press and an outside tap
 * call onClose. The caller has to set showDialog to false for the dialog to go away.
 */
@Composable
fun OnThisDayDialog(showDialog: Boolean, onClose: () -> Unit) {
    // viewModel() returns the model scoped to the current ViewModelStoreOwner, so the same
    // instance is reused across recompositions.
    val model: OnThisDayViewModel = viewModel()

    // Seeded from preferences each time the dialog opens or closes. LandfallClick writes back to
    // this state so the check icons redraw after a toggle.
    val selectedStormIds: MutableState<String> = remember(showDialog) { mutableStateOf(model.canePreferences.selectedStormIds())}

    if (showDialog) {
        Dialog(
            onDismissRequest = {
                onClose()
            },
            DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true
            )
        ) {
            Surface(
                shape = RoundedCornerShape(16.dp),
                color = Constants.menuBackgroundColor,
                modifier = Modifier
                    .fillMaxSize()
            ) {
                // A new content object is built on every recomposition, so toggles carry over only
                // through the shared selectedStormIds state.
                OnThisDayDialogContent(model, onClose, 0, selectedStormIds).Content()
            }
        }
    }
}

@Preview
@Composable
fun OnThisDayDialogPreview() {
    CaneTheme {
        WelcomeText()
    }
}

/**
 * Returns the checked icon when the storm's stormID appears as a case-insensitive substring of
 * selectedStormIds, and the plain rectangle otherwise. For example, ID "ab1" against the selection
 * "AB1" gives the checked icon.
 */
@Composable
fun getCheckForStorm(stormJSON: JSONObject, selectedStormIds: String): Int {
    var icon = R.drawable.rectangle_icon
    val stormID = stormJSON.optString("stormID") ?: "NOT_GIVEN"

    if (selectedStormIds.uppercase().contains(stormID.uppercase())) {
        icon = R.drawable.rectangle_checked_icon
    }

    return icon
}

/**
 * Wrapped in composed so LocalDensity can be read at each call site to turn the Dp width into
 * pixels.
 */
fun Modifier.bottomBorder(strokeWidth: Dp, color: Color) = composed(
    factory = {
        val density = LocalDensity.current
        val strokeWidthPx = density.run { strokeWidth.toPx() }

        Modifier.drawBehind {
            // Centring the line half a stroke above the bottom keeps it inside the bounds. For
            // example, a height of 100px and a 4px stroke give y = 98, which paints rows 96 to
            // 100.
            val y = size.height - strokeWidthPx / 2
            drawLine(color, Offset(0f, y), Offset(size.width, y), strokeWidthPx)
        }
    }
)

fun Modifier.topBorder(strokeWidth: Dp, color: Color) = composed(
    factory = {
        val density = LocalDensity.current
        val strokeWidthPx = density.run { strokeWidth.toPx() }

        Modifier.drawBehind {
            // Centring the line at half the stroke width puts its top edge at 0, so a 4px stroke
            // covers rows 0 to 4.
            val y = strokeWidthPx / 2
            drawLine(color, Offset(0f, y), Offset(size.width, y), strokeWidthPx)
        }
    }
)
