/*
 * Shows a full-screen dialog where the user types a storm name prefix and taps a match to add that
 * storm's id to the stored preferences. QuickAddViewModel holds the search text as collected state
 * and the storm list. Each keystroke goes through onSearchTextChange, and the recomposition
 * filters and re-keys the list. Back press, outside tap, the X button and picking a storm all
 * clear the search text before calling onClose. The preview renders the open dialog inside
 * CaneTheme.
 */
package com.rallatra.cane.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.rallatra.cane.QuickAddViewModel
import com.rallatra.cane.ui.theme.CaneTheme
import com.rallatra.cane.util.Constants

/**
 * viewModel() returns the instance held by the nearest ViewModelStoreOwner, so search text
 * outlives a closed dialog; every close path clears it so the next opening starts empty.
 */
@Composable
fun QuickAddDialog(showDialog: Boolean, onClose: () -> Unit) {

    val quickAddViewModel: QuickAddViewModel = viewModel()
    // Each new search text value triggers recomposition, which reruns the filter and key lambdas
    // below.
    val searchText by quickAddViewModel.searchText.collectAsState()

    // When showDialog is false nothing is composed, so the LaunchedEffect below leaves composition
    // and runs again on the next opening even though its key is Unit.
    if(showDialog) {
        // Reloads the stored storms on each opening, so storms synced since the last one are found.
        LaunchedEffect(Unit) { quickAddViewModel.getAllStorms() }
        // full screen dialog
        Dialog(
            onDismissRequest = {
                quickAddViewModel.clearSearchText()
                onClose()
            },
            DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true)
        ) {
            // dialog content
            Surface(
                modifier = Modifier
                    .fillMaxSize(),
                shape = RoundedCornerShape(16.dp),
                color = Constants.menuBackgroundColor,

            ) {
                // The search row has a fixed height of 50dp, followed by a 10dp gap; the list
                // takes the rest of the height.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(0.dp),
                    horizontalAlignment = Alignment.Start,
                ) {

                    // row for search field and close button
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp)
                            .padding(horizontal = 0.dp, vertical = 0.dp),
                        verticalAlignment = Alignment.Top
                    ) {

                        // search field
                        TextField(
                            value = searchText,
                            onValueChange = quickAddViewModel::onSearchTextChange,
                            modifier = Modifier
                                .weight(weight = 1f, fill = true)
                                .height(50.dp)
                                .padding(horizontal = 0.dp, vertical = 0.dp),
                            textStyle = MaterialTheme.typography.bodyMedium.copy(
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold
                            ),
                            placeholder = {
                                Text(
                                    text = "Find Storm Here",
                                )
                            },
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = Constants.unselectedSwitchColor,
                                unfocusedContainerColor = Constants.unselectedSwitchColor,
                            ),
                        )

                        // close button
                        TextButton(
                            onClick = {
                                quickAddViewModel.clearSearchText()
                                onClose()
                            },
                            modifier = Modifier
                                .width(66.dp)
                                .padding(0.dp),

                            ) {
                            // The button is fixed at 66dp, and the text field's weight(1f) gives
                            // it whatever row width remains.
                            Text(
                                text = "X",
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(10.dp))

                    // weight(1f) limits the list to the column's leftover height, so long results
                    // scroll inside the dialog instead of pushing past it.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .padding(horizontal = 0.dp, vertical = 0.dp),
                    ) {
                        // While the search text has 0 to 2 characters, the key is name, year, id
                        // and seq joined as text. From 3 characters on, the key starts instead
                        // with 9999.9 minus scale as text. Every item's key therefore changes when
                        // the text grows from 2 to 3 characters or shrinks back, and Compose
                        // treats each row as a new item at that point.
                        items(
                            quickAddViewModel.allStormsList
                                .filter {
                                    // The match is a case-insensitive prefix test on name, not
                                    // fullName. An empty search text matches every storm, because
                                    // every string starts with "".
                                    it.name.lowercase().startsWith(searchText.lowercase())
                                },
                            key = { storm ->
                                when (searchText.length) {
                                    in 0..2 -> storm.name + storm.year + storm.id + storm.seq
                                    else -> (9999.9 - storm.scale).toString() + storm.year + storm.id + storm.seq
                                }
                            }
                        ) { storm ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(48.dp)
                                    .padding(horizontal = 0.dp, vertical = 0.dp)
                                .bottomBorder(1.dp, Color.LightGray),
                                verticalAlignment = Alignment.CenterVertically
                            ) {

                                // The id is written to preferences before the search is cleared
                                // and the dialog closed, so the choice is stored even though the
                                // dialog then disappears.
                                TextButton(
                                    onClick = {
                                        quickAddViewModel.canePreferences.addStormId(storm.id)
                                        quickAddViewModel.clearSearchText()
                                        onClose()
                                    },
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(0.dp)
                                ) {
                        // The label shows fullName with the year in parentheses, while filtering
                        // used name, so the typed prefix need not match the start of the visible
                        // text.
                        Text(storm.fullName + " (" + storm.year + ")",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 0.dp, vertical = 6.dp),
                            color = Color.Black,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Normal,
                        )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun QuickAddDialogPreview() {
    CaneTheme {
        // onClose does nothing here, so closing in the preview only clears the search text.
        QuickAddDialog(showDialog = true, onClose = {})
    }
}
