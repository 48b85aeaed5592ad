/*
 * Builds a menu UI in Compose. An activity fills a lazy list with 100 alternating black and white
 * placeholder rows. MenuDialog reads the current menu preferences through a view model into
 * remembered state and hides the system bars. While showDialog is true, it shows a dismissible
 * full-size dialog whose rounded surface hands that state, the storm and investigation data and
 * the caller's state holders to MenuDialogContent. A preview renders the dialog with empty data.
 */
package com.rallatra.cane.compose

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.rallatra.cane.MenuViewModel
import com.rallatra.cane.ui.theme.CaneTheme
import com.rallatra.cane.room.Storm
import com.rallatra.cane.util.Constants
import org.json.JSONObject

class MenuView : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The LazyColumn composes rows only as they scroll into view, so not all 100 rows are
        // built at once.
        setContent {
            LazyColumn {
                // The range is inclusive, giving items 1 through 100, and each pass adds one item
                // to the LazyColumn's scope.
                for ( i in 1..100 ) {
                    item {
                        // Odd i gives a black background with white text, so rows alternate
                        // starting with black at i = 1.
                        Row(
                            Modifier
                                .background(if (i % 2 == 1) Color.Black else Color.White)
                                .padding(12.dp)
                        ) {
                            EmptyContent()
                            // The label carries the loop index, so row 3 reads "Name of Action 3"
                            // in white on black.
                            Text(
                                text = "Name of Action $i",
                                fontSize = 16.sp,
                                color = if (i % 2 == 1) Color.White else Color.Black,
                                modifier = Modifier.padding(start = 24.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun MenuDialog(
    showDialog: Boolean,
    localStormDictionary: Map<String, Storm>,
    activeStorms: List<Storm>,
    investArray: List<JSONObject>,
    selectedStorms: List<Storm>,
    localTurnOnWalkthrough: MutableState<Boolean>,
    localShowQuickAddDialog: MutableState<Boolean>,
    onClose: () -> Unit,
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
    // recompositions reuse the same MenuViewModel and its canePreferences.
    val viewModel: MenuViewModel = viewModel()
    // Each remember seeds its MutableState from the stored preference only on first composition.
    // Later recompositions keep the in-memory value, so toggles made in the dialog survive, and a
    // preference changed elsewhere is not reread while MenuDialog stays composed.
    val showActiveStorms = remember { mutableStateOf(viewModel.canePreferences.showActiveStorms()) }
    val showInvestigations = remember { mutableStateOf(viewModel.canePreferences.showInvestigations()) }
    val showSelectedStorms = remember { mutableStateOf(viewModel.canePreferences.showSelectedStorms()) }
    val showNotifications = remember {
        mutableStateOf(viewModel.canePreferences.allowsNotifications())
    }
    val showUserLocation = remember { mutableStateOf(viewModel.canePreferences.showUserLocation()) }
    val shareGenericId = remember { mutableStateOf(viewModel.canePreferences.shareGenericId()) }
    val showHybridMap = remember { mutableStateOf(viewModel.canePreferences.showHybridMap()) }
    val localSelectedStormIds = remember { mutableStateOf(viewModel.canePreferences.selectedStormIds()) }
    val selectedUnitPref = remember { mutableStateOf(viewModel.canePreferences.getPrefUnitsIndex()) }
    // Captured here and passed down so the content can open URIs through the platform handler.
    val uriHandler = LocalUriHandler.current

    // Hide the system bars while the menu is shown
    val uiController = rememberSystemUiController()
    // These assignments run on every composition of MenuDialog, including when showDialog is
    // false, so the bars are hidden whenever this composable is composed.
    uiController.isStatusBarVisible = false
    uiController.isNavigationBarVisible = false
    uiController.isSystemBarsVisible = false
    uiController.navigationBarDarkContentEnabled = false

    // When showDialog is false nothing is drawn, but the remembered states above persist while
    // MenuDialog stays in composition, so reopening keeps earlier values.
    if (showDialog) {
        // Back press and taps outside both end in onClose. This composable never changes
        // showDialog, so the caller must set it to false for the dialog to disappear.
        Dialog(
            onDismissRequest = { onClose() },
            properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
            )
        ) {
            Surface (
                modifier = Modifier.fillMaxSize(),
                shape = RoundedCornerShape(16.dp),
                color = Constants.menuBackgroundColor,
            ) {
                // Arguments are positional and several share the MutableState<Boolean> type, so
                // their order must match MenuDialogContent's parameter list exactly or states get
                // silently swapped.
                MenuDialogContent(
                    onClose, activeStorms, showActiveStorms, viewModel, investArray, showInvestigations,
                    selectedStorms, showSelectedStorms, localSelectedStormIds, localShowQuickAddDialog,
                    showNotifications, showUserLocation, shareGenericId, showHybridMap, selectedUnitPref,
                    localTurnOnWalkthrough, uriHandler
                )
            }
        }
    }
}

@Composable
@Preview(showBackground = true)
fun MenuDialogPreview() {
    CaneTheme {
        // Passes fresh, unremembered states and a no-op onClose, with showDialog true so the
        // dialog itself renders.
        MenuDialog(
            true,
            mapOf(),
            listOf(),
            listOf(),
            listOf(),
            mutableStateOf(false),
            mutableStateOf(false)) {}
    }
}
