/*
 * Builds the body of the on-this-date dialog in Jetpack Compose. It has a fixed header with the
 * view model's dayString and a Close button, then a scrolling area with two cards. One card lists
 * landfall storms and the other lists maximum-wind storms, and tapping a row toggles that storm in
 * the selection. Each card also has whole-list add and remove rows, which appear only when
 * canePreferences.canAddStormFromList or canRemoveStormFromList allows it. Every handler first
 * changes canePreferences and then copies selectedStormIds() into the shared localSelectedStormIds
 * state, which Content reads to redraw the rows and recheck those conditions.
 */
package com.rallatra.cane.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rallatra.cane.OnThisDayViewModel
import com.rallatra.cane.R
import com.rallatra.cane.util.Constants

import org.json.JSONObject

/**
 * Holds what Content needs: the view model whose lists and preferences drive every row, the
 * callback run by the Close button, and the selection string. That string is a MutableState shared
 * with the caller, so writes made here reach the caller's copy and trigger recomposition.
 */
internal class OnThisDayDialogContent(
    private val viewModel: OnThisDayViewModel,
    private val onClose: () -> Unit,
    private val dirty: Int,
    private val localSelectedStormIds: MutableState<String>,
) {
    /**
     * Draws the whole dialog and must be called from a composable scope. Column, Row and key are
     * inline, so the read of localSelectedStormIds.value near the end counts as a read by Content
     * itself, and each selection change recomposes the full body.
     */
    @Composable fun Content() {
        val vm = viewModel
        val close = onClose
        val selectedIds = localSelectedStormIds

        Column(modifier = Modifier.fillMaxSize().padding(0.dp), horizontalAlignment = Alignment.CenterHorizontally) {

            Row(modifier = Modifier.fillMaxWidth().padding(0.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) gives the title all the width left after the 66 dp Close button, so a
                // long dayString wraps rather than pushing the button out of the row.
                Text(
                    modifier = Modifier.weight(1f).padding(horizontal=12.dp, vertical=4.dp),
                    text = "On This Date: " + vm.dayString,
                    fontSize = 20.sp,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.ExtraBold,
                    color = Color.Black,
                )
                // Only calls onClose; the selection is not touched, so anything already written to
                // canePreferences stays.
                TextButton(modifier = Modifier.width(66.dp).padding(0.dp), onClick = { close() }) { Text("Close", fontSize = 12.sp, maxLines=1) }
            }
            // Only this inner column scrolls, so the header stays pinned. rememberScrollState
            // keeps the scroll position across recompositions triggered by selection changes.
            Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

                // padding comes before background, so the white rounded card is inset 10 dp at the
                // sides and 6 dp top and bottom instead of filling the column.
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal=10.dp, vertical=6.dp).background(Color.White, RoundedCornerShape(10.dp)),
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

                    Row(modifier = Modifier.fillMaxWidth().height(50.dp).padding(0.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Spacer(modifier = Modifier.width(10.dp))
                        // scale(1f, -1f) mirrors the icon top to bottom while keeping its 24 dp
                        // size.
                        Icon(
                            painter = painterResource(id = R.drawable.warning_icon),
                            contentDescription = "OnThisDay",
                            modifier = Modifier.size(24.dp).scale(1.0f, -1.0f),
                            tint = Constants.sust160Color,
                        )
                        Text(modifier = Modifier.weight(1f).padding(0.dp),
                            text = " Landfalls On This Date:", fontSize = 16.sp, color = Constants.caneForegroundColor, fontWeight = FontWeight.SemiBold)
                        // A fixed 50 dp column on the right, set to two lines at a 14 sp line
                        // height so the label fits inside the 50 dp header row.
                        Text(
                            modifier = Modifier.width(50.dp).padding(0.dp),
                            text = "Add/\nRemove", fontSize = 12.sp, color = Constants.caneForegroundColor, fontWeight = FontWeight.Normal,
                            style = LocalTextStyle.current.copy(lineHeight = 14.sp)
                        )
                    }
                    // Tapping a storm row toggles that item with LandfallClick. The minus button
                    // further down calls removeLandfallStorm. Keying the row content on the
                    // selection redraws its check icon after a toggle.
                    for (item in vm.landfallList) { // landfall storms
                        // Storm rows have no fixed height, unlike the 50 dp header and action
                        // rows, so they grow to fit whatever LandfallRowContent draws.
                        Row(modifier = Modifier.fillMaxWidth().padding(0.dp).topBorder(1.dp, Color.LightGray),
                            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            // LandfallClick is called while composing, and the function it returns
                            // becomes the click handler. The max-wind rows below instead build
                            // their action inside the tap.
                            TextButton(onClick = LandfallClick(item, vm, selectedIds)) {
                                key(selectedIds.value) { LandfallRowContent(item, vm) }
                            }
                        }
                    }
                    // Rechecked on each recomposition of Content, so this row can disappear right
                    // after its own tap changes the selection.
                    if (vm.canePreferences.canAddStormFromList(vm.landfallList)) {
                        Row(modifier = Modifier.fillMaxWidth().height(50.dp).padding(0.dp).topBorder(1.dp, Color.LightGray),
                            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            // addLandfallStorm fetches a fresh action from getLandfallAddAction
                            // and runs it immediately, using the current vm and state.
                            TextButton(
                                onClick = { addLandfallStorm(vm, selectedIds) }) { Icon(
                                painter = painterResource(id = R.drawable.baseline_add_box_24),
                                contentDescription = "Add",
                                modifier = Modifier.padding(0.dp).size(24.dp),
                                tint = Constants.caneForegroundColor)
                                // Composed after the icon inside the same TextButton, so tapping
                                // either part runs the same add action.
                                AddAllLandfallsLambda()
                            }
                        }
                    }
                    // Checked separately from the add condition, so the add and remove rows can
                    // both be shown at once.
                    if (vm.canePreferences.canRemoveStormFromList(vm.landfallList)) {
                        Row(modifier = Modifier.fillMaxWidth().height(50.dp).padding(0.dp).topBorder(1.dp, Color.LightGray),
                            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            TextButton(
                                onClick = { removeLandfallStorm(vm, selectedIds) }) { Icon(
                                painter = painterResource(id = R.drawable.baseline_indeterminate_check_box_24),
                                contentDescription = "Remove",
                                modifier = Modifier.padding(0.dp).size(24.dp),
                                tint = Constants.caneForegroundColor)
                                RemoveAllLandfallsLambda()
                            }
                        }
                    }
                }

                Spacer(modifier=Modifier.height(10.dp))

                // Same card layout, padding and rounded white fill as the landfall card, but
                // driven by maxSustList.
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal=10.dp, vertical=6.dp).background(Color.White, RoundedCornerShape(10.dp)),
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

                    Row(modifier = Modifier.fillMaxWidth().height(50.dp).padding(0.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                        Spacer(modifier = Modifier.width(10.dp))
                        // Mirrored vertically and tinted the same way as the landfall icon.
                        Icon(
                            painter = painterResource(id = R.drawable.wind_icon),
                            contentDescription = "OnThisDay",
                            modifier = Modifier.size(24.dp).scale(1.0f, -1.0f),
                            tint = Constants.sust160Color,
                        )
                        Text(modifier = Modifier.weight(1f).padding(horizontal=12.dp, vertical=0.dp),
                            text = "Max Hurricane Winds:", fontSize = 16.sp, color = Constants.caneForegroundColor, fontWeight = FontWeight.SemiBold)
                        Text(
                            modifier = Modifier.width(50.dp).padding(0.dp),
                            text = "Add/\nRemove", fontSize = 12.sp, color = Constants.caneForegroundColor, fontWeight = FontWeight.Normal,
                            style = LocalTextStyle.current.copy(lineHeight = 14.sp)
                        )
                    }
                    // Tapping a row toggles that storm with toggleMaxSust.
                    for (item in vm.maxSustList) { // maxSust storms
                        // Uses the same key-on-selection pattern as the landfall rows, so
                        // MaxSustainedRowContent is rebuilt whenever the selection string changes.
                        Row(modifier = Modifier.fillMaxWidth().padding(horizontal=0.dp, vertical=0.dp).topBorder(1.dp, Color.LightGray),
                            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            // The loop variable item is captured per row, so each tap toggles only
                            // the storm shown in that row.
                            TextButton(onClick = { toggleMaxSust(item, vm, selectedIds) }) {
                                key(selectedIds.value) { MaxSustainedRowContent(item, vm) }
                            }
                            Divider(thickness = 1.dp, color = Color.LightGray)
                        }
                    }
                    // Both cards change the same canePreferences selection and the same shared
                    // state string.
                    if (vm.canePreferences.canAddStormFromList(vm.maxSustList)) {
                        Row(modifier = Modifier.fillMaxWidth().height(50.dp).padding(0.dp).topBorder(1.dp, Color.LightGray),
                            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            TextButton(
                                onClick = { addMaxSust(vm, selectedIds) }) {
                                Icon(
                                painter = painterResource(id = R.drawable.baseline_add_box_24),
                                contentDescription = "Add",
                                modifier = Modifier.padding(0.dp).size(24.dp),
                                tint = Constants.caneForegroundColor)
                                AddAllMaximumsLambda()
                            }
                        }
                    }
                    if (vm.canePreferences.canRemoveStormFromList(vm.maxSustList)) {
                        Row(modifier = Modifier.fillMaxWidth().height(50.dp).padding(0.dp).topBorder(1.dp, Color.LightGray),
                            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                            TextButton(
                                onClick = { removeMaxSust(vm, selectedIds) }) {
                                Icon(
                                painter = painterResource(id = R.drawable.baseline_indeterminate_check_box_24),
                                contentDescription = "Remove",
                                modifier = Modifier.padding(0.dp).size(24.dp),
                                tint = Constants.caneForegroundColor)
                            }
                        }
                    }
                }
                Spacer(modifier=Modifier.height(10.dp))
                // A 20 dp row at the bottom that shows the raw selection string in 8 sp text.
                Row(modifier = Modifier.fillMaxWidth().height(20.dp).padding(0.dp),
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // This read of localSelectedStormIds.value subscribes Content to the
                    // selection. It is what makes the canAdd and canRemove checks above run again
                    // after each change.
                    Text(modifier = Modifier.weight(1f).padding(0.dp),
                        text = localSelectedStormIds.value,
                        color = Constants.menuBackgroundColor,
                        fontSize = 8.sp, fontWeight = FontWeight.ExtraLight,
                    )
                }
            } // vertical scrolling content wrapper
        } // outer column
    }
}

/**
 * Each wrapper gets a () -> Unit from its get...Action helper and invokes it at once, so the
 * action is built on every tap with the vm and state current at that moment.
 */
private fun addLandfallStorm(vm: OnThisDayViewModel, ids: MutableState<String>) = getLandfallAddAction(vm, ids)()
private fun removeLandfallStorm(vm: OnThisDayViewModel, ids: MutableState<String>) = getLandfallRemoveAction(vm, ids)()
/**
 * item is the JSONObject behind the tapped max-wind row and is passed on unchanged to the toggle
 * helper.
 */
private fun toggleMaxSust(item: JSONObject, vm: OnThisDayViewModel, ids: MutableState<String>) = getMaxSustainedToggleAction(item, vm, ids)()

/**
 * Adds every storm in maxSustList to the selection, as addLandfallStorm does for landfallList.
 */
private fun addMaxSust(vm: OnThisDayViewModel, ids: MutableState<String>) {
    // Walks maxSustList in order and adds each storm's id through addStormId. If the list is
    // empty, the loop body never runs and ids is not written.
    for (stormJSON in vm.maxSustList) {
        // optString does not throw when the "stormID" key is absent, unlike getString.
        val stormId = stormJSON.optString("stormID")
        if (stormId != null) {
            vm.canePreferences.addStormId(stormId)
        }
        // Runs after every storm rather than once after the loop. Each write replaces the string
        // with selectedStormIds(), so after the last pass ids matches what canePreferences holds.
        ids.value = vm.canePreferences.selectedStormIds()
    }
}

/**
 * Removes every storm in maxSustList from the selection, as removeLandfallStorm does for
 * landfallList.
 */
private fun removeMaxSust(vm: OnThisDayViewModel, ids: MutableState<String>) {
    // Mirror of addMaxSust: walks maxSustList in order and calls removeStormId for each storm's
    // id.
    for (stormJSON in vm.maxSustList) {
        val stormId = stormJSON.optString("stormID")
        if (stormId != null) {
            vm.canePreferences.removeStormId(stormId)
        }
        // Refreshed after each removal. Ids the preferences no longer hold drop out of the
        // displayed string and the row keys once this value changes.
        ids.value = vm.canePreferences.selectedStormIds()
    }
}
