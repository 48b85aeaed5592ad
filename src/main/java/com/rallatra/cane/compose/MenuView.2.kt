package com.rallatra.cane.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.rallatra.cane.MenuViewModel
import com.rallatra.cane.compose.ui.theme.CaneTheme
import com.rallatra.cane.room.Storm
import com.rallatra.cane.util.Constants
import org.json.JSONObject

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
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so it survives
    // recomposition.
    val viewModel: MenuViewModel = viewModel()
    // Each preference is read once, when this composable first enters composition; later
    // preference writes from elsewhere are not reflected until it leaves and re-enters.
    var showActiveStorms by remember { mutableStateOf(viewModel.canePreferences.showActiveStorms()) }
    var showInvestigations by remember { mutableStateOf(viewModel.canePreferences.showInvestigations()) }
    var showSelectedStorms by remember { mutableStateOf(viewModel.canePreferences.showSelectedStorms()) }
    var showNotifications by remember {
        mutableStateOf(viewModel.canePreferences.allowsNotifications())
    }
    var showUserLocation by remember { mutableStateOf(viewModel.canePreferences.showUserLocation()) }
    var shareGenericId by remember { mutableStateOf(viewModel.canePreferences.shareGenericId()) }
    var showHybridMap by remember { mutableStateOf(viewModel.canePreferences.showHybridMap()) }
    var localSelectedStormIds by remember { mutableStateOf(viewModel.canePreferences.selectedStormIds()) }
    var selectedUnitPref by remember { mutableStateOf(viewModel.canePreferences.getPrefUnitsIndex()) }
    val uriHandler = LocalUriHandler.current

    // Hide the system bars while the menu is shown
    val uiController = rememberSystemUiController()
    // These four assignments sit outside the showDialog check, so they run on every recomposition,
    // including while the dialog is hidden.
    uiController.isStatusBarVisible = false
    uiController.isNavigationBarVisible = false
    uiController.isSystemBarsVisible = false
    uiController.navigationBarDarkContentEnabled = false

    // Dialog does not hide itself; dismissing only calls onClose, so the caller must set
    // showDialog to false.
    if (showDialog) {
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
                Column(modifier = Modifier.fillMaxSize()) {
                    Row(modifier = Modifier.fillMaxWidth()) {
                        // The close button uses the same onClose path as back press and outside
                        // taps.
                        IconButton(onClick = { onClose() }) {
                            Icon(
                                imageVector = Icons.Filled.Close,
                                contentDescription = "",
                            )
                        }
                    }
                    // Only this inner column scrolls, so the close row stays fixed at the top.
                    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Active Storms")
                            // Local state keeps the switch in step at once, the preference
                            // persists the choice, and the refresh flag marks that a refresh is
                            // needed.
                            Switch(
                                checked = showActiveStorms,
                                onCheckedChange = { prefValue ->
                                    showActiveStorms = prefValue
                                    viewModel.canePreferences.setShowActiveStorms(prefValue)
                                    viewModel.canePreferences.setManagerNeedsRefresh(true)
                                }
                            )
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Investigations")
                            // Same order as the Active Storms switch: local state, then
                            // preference, then refresh flag.
                            Switch(
                                checked = showInvestigations,
                                onCheckedChange = { prefValue ->
                                    showInvestigations = prefValue
                                    viewModel.canePreferences.setShowInvestigations(prefValue)
                                    viewModel.canePreferences.setManagerNeedsRefresh(true)
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
@Preview(showBackground = true)
fun MenuDialogPreview() {
    CaneTheme {
        // The trailing lambda is onClose, a no-op here; showDialog is true so the preview renders
        // the dialog.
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
