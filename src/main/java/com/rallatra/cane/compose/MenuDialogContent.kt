/*
 * Builds the app's main menu as a Compose screen. A fixed header holds a title and a close button,
 * and below it a scrolling stack of white rounded cards holds the storm lists, storm actions,
 * display settings, units and help links. The caller owns every piece of state: each setting
 * arrives as a MutableState, which the matching switch reads for its checked value and writes
 * through a small private handler, so the caller sees the change on its next recomposition. The
 * two list toggles write canePreferences directly, while most other controls hand the view model,
 * state, uriHandler or onClose to a helper and invoke what it returns.
 */
package com.rallatra.cane.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rallatra.cane.Logo
import com.rallatra.cane.MenuViewModel
import com.rallatra.cane.SegmentedControl
import com.rallatra.cane.room.Storm
import com.rallatra.cane.util.Constants

import org.json.JSONObject

/**
 * Stateless with respect to its own data: the three lists (activeStorms, investArray and
 * selectedStorms) are drawn exactly as passed in, one row per element in list order, and an empty
 * list simply produces no rows under its switch. The MutableState parameters are both read here
 * and written by the handlers, so any value the caller puts into them shows up in the menu on the
 * next recomposition. onClose is wired to the header button and is also handed to the walkthrough
 * and link actions.
 */
@Composable
fun MenuDialogContent(
    onClose: () -> Unit,
    activeStorms: List<Storm>,
    showActiveStorms: MutableState<Boolean>,
    viewModel: MenuViewModel,
    investArray: List<JSONObject>,
    showInvestigations: MutableState<Boolean>,
    selectedStorms: List<Storm>,
    showSelectedStorms: MutableState<Boolean>,
    localSelectedStormIds: MutableState<String>,
    localShowQuickAddDialog: MutableState<Boolean>,
    showNotifications: MutableState<Boolean>,
    showUserLocation: MutableState<Boolean>,
    shareGenericId: MutableState<Boolean>,
    showHybridMap: MutableState<Boolean>,
    selectedUnitPref: MutableState<Int>,
    localTurnOnWalkthrough: MutableState<Boolean>,
    uriHandler: UriHandler
) {
    // Spacing shared by every card and row below; pad50 is the fixed height of each switch row and
    // list row, and pad1 is the thickness passed to the row separators.
    val pad0 = 0.dp
    val pad10 = 10.dp
    val pad6 = 6.dp
    val pad50 = 50.dp
    val pad1 = 1.dp

    // Only the header sits outside the scrolling column, so the close button stays reachable
    // however long the storm lists grow.
    Column(modifier = Modifier.fillMaxSize().padding(pad0)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) lets the title take all leftover width, which pushes the fixed 66 dp
            // close button to the right edge despite Arrangement.End.
            Text(
                text = "Cane Main Menu",
                modifier = Modifier.weight(1f).padding(horizontal = pad10, vertical = 4.dp),
                fontSize = 28.sp,
                fontWeight = FontWeight.ExtraBold,
                color = Color.Black
            )
            TextButton(onClick = onClose, modifier = Modifier.width(66.dp).padding(pad0)) {
                closeLabel()
            }
        }

        // rememberScrollState keeps the scroll offset across recompositions, so flipping a switch
        // does not jump the menu back to the top.
        Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())) {
            // padding comes before background in the modifier chain, so the white rounded fill is
            // drawn inside the padded area and the 10/6 dp gaps between cards show whatever lies
            // behind the menu; every card below repeats this order.
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = pad10, vertical = pad6).background(Color.White, RoundedCornerShape(pad10))) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Logo()
                }
            }
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = pad10, vertical = pad6).background(Color.White, RoundedCornerShape(pad10))) {
                Row(modifier = Modifier.fillMaxWidth().height(pad50).padding(pad0), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.width(pad10))
                    Text(text = "Show Active Storms:", modifier = Modifier.weight(1f).padding(pad0), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = Constants.caneForegroundColor)
                    // The switch shows showActiveStorms.value, and the handler writes that same
                    // state, so the thumb moves only because the state changes.
                    Switch(checked = showActiveStorms.value, onCheckedChange = { onShowActiveStormsChange(viewModel, showActiveStorms, it) }, modifier = Modifier.width(66.dp).padding(pad0), colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = Constants.selectedSwitchColor, uncheckedTrackColor = Constants.unselectedSwitchColor))
                }
                // One row per storm, labelled with the name and region in parentheses, for example
                // a storm with fullName "Ana" and region "AL" shows as "Ana (AL)".
                for (storm in activeStorms) {
                    Row(modifier = Modifier.fillMaxWidth().height(pad50).padding(pad0).topBorder(pad1, Color.LightGray), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Spacer(Modifier.width(pad10))
                        Text(text = storm.fullName + " (" + storm.region + ")", fontSize = 16.sp, color = Color.Black)
                    }
                }
            }
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = pad10, vertical = pad6).background(Color.White, RoundedCornerShape(pad10))) {
                Row(modifier = Modifier.fillMaxWidth().height(pad50).padding(pad0), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.width(pad10))
                    Text(text = "Show Investigations", modifier = Modifier.weight(1f).padding(pad0), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = Constants.caneForegroundColor)
                    Switch(checked = showInvestigations.value, onCheckedChange = { onShowInvestigationsChange(viewModel, showInvestigations, it) }, modifier = Modifier.width(66.dp).padding(pad0), colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = Constants.selectedSwitchColor, uncheckedTrackColor = Constants.unselectedSwitchColor))
                }
                // Investigations are raw JSON objects rather than Storm rows, so each field is
                // read defensively.
                for (entry in investArray) {
                    // optString with no fallback gives an empty string for a missing key, so an
                    // entry without fullName shows only its region part.
                    val fullName = entry.optString("fullName") ?: ""
                    // Passing null as the fallback makes a missing region come back as null, so
                    // the let is skipped and no empty parentheses appear:
                    // {"fullName":"Ana","region":"AL"} gives "Ana (AL)", and {"fullName":"Ana"}
                    // gives "Ana".
                    val region = entry.optString("region", null)?.let { " (" + it + ")" } ?: ""
                    Row(modifier = Modifier.fillMaxWidth().height(pad50).padding(pad0).topBorder(pad1, Color.LightGray), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Spacer(Modifier.width(pad10))
                        Text(text = fullName + region, modifier = Modifier.fillMaxWidth(), fontSize = 16.sp, color = Color.Black)
                    }
                }
            }
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = pad10, vertical = pad6).background(Color.White, RoundedCornerShape(pad10))) {
                Row(modifier = Modifier.fillMaxWidth().height(pad50).padding(pad0), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.width(pad10))
                    Text(text = "Show Selected Storms:", modifier = Modifier.weight(1f).padding(pad0), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = Constants.caneForegroundColor)
                    Switch(checked = showSelectedStorms.value, onCheckedChange = { onShowSelectedStormsChange(viewModel, showSelectedStorms, it) }, modifier = Modifier.width(66.dp).padding(pad0), colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = Constants.selectedSwitchColor, uncheckedTrackColor = Constants.unselectedSwitchColor))
                }
                // Selected storms show the year instead of the region, and each row carries a
                // small round button that acts on that one storm.
                for (storm in selectedStorms) {
                    Row(modifier = Modifier.fillMaxWidth().height(pad50).padding(pad0).topBorder(pad1, Color.LightGray), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Spacer(Modifier.width(pad10))
                        Text(text = storm.fullName + " (" + storm.year + ")", modifier = Modifier.weight(1f), fontSize = 16.sp, color = Color.Black)
                        // The storm is captured per row, so each button's click acts on its own
                        // row's Storm.
                        Button(onClick = { onSelectedStormClick(viewModel, storm) }, modifier = Modifier.size(32.dp), shape = CircleShape, colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Constants.caneForegroundColor), contentPadding = PaddingValues(pad1)) {
                            stormButtonLabel()
                        }
                        Spacer(Modifier.width(16.dp))
                    }
                }
                // The clear-all row is shown only when at least one storm is selected; with an
                // empty list the card holds just its switch row.
                if (selectedStorms.size > 0) {
                    Row(modifier = Modifier.fillMaxWidth().padding(pad0).topBorder(pad1, Color.LightGray), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        // The clear action gets localSelectedStormIds, the same state whose text
                        // is drawn at the bottom of the menu, so that line can update in the same
                        // pass.
                        TextButton(onClick = { onClearSelected(viewModel, localSelectedStormIds) }) {
                            clearLabel()
                        }
                    }
                }
            }
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = pad10, vertical = pad6).background(Color.White, RoundedCornerShape(pad10))) {
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = pad10), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // Although labelled for managing storms, this button passes
                    // localShowQuickAddDialog, the same state the next card's button uses.
                    TextButton(onClick = { onManageStorms(viewModel, localShowQuickAddDialog) }, modifier = Modifier.fillMaxWidth().padding(pad0)) {
                        manageStormsLabel()
                    }
                }
            }
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = pad10, vertical = pad6).background(Color.White, RoundedCornerShape(pad10))) {
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = pad10), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = { onQuickAdd(localShowQuickAddDialog) }, modifier = Modifier.fillMaxWidth().padding(pad0)) {
                        quickAddLabel()
                    }
                }
            }
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = pad10, vertical = pad6).background(Color.White, RoundedCornerShape(pad10))) {
                Row(modifier = Modifier.fillMaxWidth().height(pad50).padding(pad0).bottomBorder(pad1, Color.LightGray), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.width(pad10))
                    Text(text = "Show Notifications:", modifier = Modifier.weight(1f).padding(pad0), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = Constants.caneForegroundColor)
                    // Unlike the other switches, this one only assigns the local state; nothing is
                    // written to canePreferences from this row.
                    Switch(checked = showNotifications.value, onCheckedChange = { showNotifications.value = it }, modifier = Modifier.width(66.dp).padding(pad0), colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = Constants.selectedSwitchColor, uncheckedTrackColor = Constants.unselectedSwitchColor))
                }
                Row(modifier = Modifier.fillMaxWidth().height(pad50).padding(pad0).bottomBorder(pad1, Color.LightGray), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.width(pad10))
                    Text(text = "Show Your Location:", modifier = Modifier.weight(1f).padding(pad0), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = Constants.caneForegroundColor)
                    Switch(checked = showUserLocation.value, onCheckedChange = { onShowUserLocationChange(viewModel, showUserLocation, it) }, modifier = Modifier.width(66.dp).padding(pad0), colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = Constants.selectedSwitchColor, uncheckedTrackColor = Constants.unselectedSwitchColor))
                }
                Row(modifier = Modifier.fillMaxWidth().height(pad50).padding(pad0).bottomBorder(pad1, Color.LightGray), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.width(pad10))
                    Text(text = "Share Generic ID:", modifier = Modifier.weight(1f).padding(pad0), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = Constants.caneForegroundColor)
                    Switch(checked = shareGenericId.value, onCheckedChange = { onShareGenericIdChange(viewModel, shareGenericId, it) }, modifier = Modifier.width(66.dp).padding(pad0), colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = Constants.selectedSwitchColor, uncheckedTrackColor = Constants.unselectedSwitchColor))
                }
                Row(modifier = Modifier.fillMaxWidth().height(pad50).padding(pad0).bottomBorder(pad1, Color.LightGray), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.width(pad10))
                    Text(text = "Show Hybrid Map:", modifier = Modifier.weight(1f).padding(pad0), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = Constants.caneForegroundColor)
                    Switch(checked = showHybridMap.value, onCheckedChange = { onShowHybridMapChange(viewModel, showHybridMap, it) }, modifier = Modifier.width(66.dp).padding(pad0), colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = Constants.selectedSwitchColor, uncheckedTrackColor = Constants.unselectedSwitchColor))
                }
                Row(modifier = Modifier.fillMaxWidth().height(pad50).padding(pad0), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Spacer(Modifier.width(pad10))
                    Text(text = "Units of Measure", modifier = Modifier.weight(3f), fontSize = 16.sp, color = Color.Black, textAlign = TextAlign.Center)
                }
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The list position is the unit value: the SegmentedControl starts on
                    // selectedUnitPref.value and reports the tapped position back, so 0 is Miles,
                    // 1 Kilometers and 2 Knots; reordering this list changes what a stored index
                    // means.
                    SegmentedControl(items = listOf("Miles", "Kilometers", "Knots"), defaultSelectedItemIndex = selectedUnitPref.value, onItemSelection = { onUnitSelected(viewModel, selectedUnitPref, it) })
                }
            }
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = pad10, vertical = pad6).background(Color.White, RoundedCornerShape(pad10))) {
                Row(modifier = Modifier.fillMaxWidth().height(pad50).padding(pad0).bottomBorder(pad1, Color.LightGray), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The walkthrough action gets onClose along with the flag, so it can also
                    // dismiss the menu.
                    TextButton(onClick = { onWalkthrough(localTurnOnWalkthrough, onClose) }, modifier = Modifier.fillMaxWidth().height(36.dp).padding(pad0)) {
                        walkthroughLabel()
                    }
                }
                Row(modifier = Modifier.fillMaxWidth().height(pad50).padding(pad0).bottomBorder(pad1, Color.LightGray), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // Link actions get the UriHandler from the caller and onClose, so opening a
                    // link can also dismiss the menu.
                    TextButton(onClick = { onShowLink(uriHandler, onClose) }, modifier = Modifier.fillMaxWidth().height(36.dp).padding(pad0)) {
                        linkLabel()
                    }
                }
                Row(modifier = Modifier.fillMaxWidth().height(pad50).padding(pad0).bottomBorder(pad1, Color.LightGray), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = { onShowSecondLink(uriHandler, onClose) }, modifier = Modifier.fillMaxWidth().height(36.dp).padding(pad0)) {
                        secondLinkLabel()
                    }
                }
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = pad6), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "(c) 2020-" + Constants.yearString + " Sam Rivers", modifier = Modifier.weight(3f), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = Color.Black, textAlign = TextAlign.Center)
                }
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = pad6), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // Shows Constants.VERSION_ID as it stands, after a fixed "Version: " prefix.
                    Text(text = "Version: " + Constants.VERSION_ID, modifier = Modifier.weight(3f), fontSize = 16.sp, fontWeight = FontWeight.SemiBold, color = Color.Black, textAlign = TextAlign.Center)
                }
            }
            Spacer(Modifier.height(pad10))
            // Selected storm ids, drawn small in the menu background colour
            Row(modifier = Modifier.fillMaxWidth().height(20.dp).padding(pad0), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                // Reading localSelectedStormIds.value here subscribes this Text to the state, so
                // it redraws whenever the clear action or the caller changes the id string.
                Text(text = localSelectedStormIds.value, modifier = Modifier.weight(1f).padding(pad0), fontSize = 8.sp, fontWeight = FontWeight.ExtraLight, color = Constants.menuBackgroundColor)
            }
        }
    }
}

// The menu's slots: each label and action is the piece of the same purpose in its own file.
@Composable private fun RowScope.closeLabel() = DoneButtonText()
/**
 * These labels are RowScope extensions because Button and TextButton run their content lambda in a
 * RowScope; that makes them callable only inside such content, as in the calls above.
 */
@Composable private fun RowScope.stormButtonLabel() = DeleteIcon()
@Composable private fun RowScope.clearLabel() = DeleteAllSelectedText()
@Composable private fun RowScope.manageStormsLabel() = AddStormButtonContent()
@Composable private fun RowScope.quickAddLabel() = OnThisDayButtonLambda()
@Composable private fun RowScope.walkthroughLabel() = ShowWalkthroughButtonText()
@Composable private fun RowScope.linkLabel() = PrivacyPolicyButtonText()
@Composable private fun RowScope.secondLinkLabel() = DataSourcesButtonText()

/**
 * The state is written first, so the switch reflects the new value on the next frame; the value is
 * then persisted, and the manager-refresh flag is set so the new setting is picked up.
 */
private fun onShowActiveStormsChange(viewModel: MenuViewModel, showActiveStorms: MutableState<Boolean>, prefValue: Boolean) {
    showActiveStorms.value = prefValue
    viewModel.canePreferences.setShowActiveStorms(prefValue)
    viewModel.canePreferences.setManagerNeedsRefresh(true)
}

/**
 * Same three steps as the active-storms handler (local state, stored preference, refresh flag),
 * applied to the investigations setting.
 */
private fun onShowInvestigationsChange(viewModel: MenuViewModel, showInvestigations: MutableState<Boolean>, prefValue: Boolean) {
    showInvestigations.value = prefValue
    viewModel.canePreferences.setShowInvestigations(prefValue)
    viewModel.canePreferences.setManagerNeedsRefresh(true)
}

/**
 * Each handler from here down calls a helper with the current arguments and invokes the result
 * straight away, so a fresh helper is made for every click or toggle and holds nothing between
 * events.
 */
private fun onShowSelectedStormsChange(viewModel: MenuViewModel, state: MutableState<Boolean>, checked: Boolean) = ShowSelectedStormsToggle(viewModel, state)(checked)
/**
 * The Storm passed here is the one captured by the row's button, so only that row's storm is
 * handed on.
 */
private fun onSelectedStormClick(viewModel: MenuViewModel, storm: Storm) = RemoveStormAction(viewModel, storm)()
private fun onClearSelected(viewModel: MenuViewModel, ids: MutableState<String>) = ClearSelectedStormsAction(viewModel, ids)()
private fun onManageStorms(viewModel: MenuViewModel, show: MutableState<Boolean>) = QuickAddIntroAction(viewModel, show)()
/**
 * Takes only the dialog flag; it needs no view model.
 */
private fun onQuickAdd(show: MutableState<Boolean>) = ShowQuickAddAction(show)()
private fun onShowUserLocationChange(viewModel: MenuViewModel, state: MutableState<Boolean>, checked: Boolean) = UserLocationToggle(viewModel, state)(checked)
private fun onShareGenericIdChange(viewModel: MenuViewModel, state: MutableState<Boolean>, checked: Boolean) = ShareGenericIdToggle(viewModel, state)(checked)
private fun onShowHybridMapChange(viewModel: MenuViewModel, state: MutableState<Boolean>, checked: Boolean) = HybridMapToggle(viewModel, state)(checked)
/**
 * index is the SegmentedControl position (0 Miles, 1 Kilometers, 2 Knots), passed on together with
 * the state that seeded the control.
 */
private fun onUnitSelected(viewModel: MenuViewModel, state: MutableState<Int>, index: Int) = UnitsIndexSelected(viewModel, state)(index)
private fun onWalkthrough(state: MutableState<Boolean>, onClose: () -> Unit) = WalkthroughAction(state, onClose)()
/**
 * Neither link handler touches the view model; each gets only the UriHandler and the close
 * callback.
 */
private fun onShowLink(uriHandler: UriHandler, onClose: () -> Unit) = PrivacyLinkAction(uriHandler, onClose)()
private fun onShowSecondLink(uriHandler: UriHandler, onClose: () -> Unit) = DataSourcesLinkAction(uriHandler, onClose)()
