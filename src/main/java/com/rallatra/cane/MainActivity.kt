/*
 * Runs the app's one screen: a map with a walkthrough, menu buttons and a storm title list on top.
 * onCreate starts the Maps SDK, makes the window full screen and edge to edge and, unless the
 * walkthrough is showing, creates the location client and calls askPermissions. That call either
 * fetches the device location and refreshes map properties, or launches the system request, whose
 * grant re-enters askPermissions. CaneContent stacks CaneMapView under HelpOverlay or under
 * MenuLayer and TitleView, all reading CaneMapViewModel and its canePreferences. Most buttons
 * ignore taps while canePreferences.showIntro() is true, and dialogs open by setting shared
 * mutable flags that are also handed to their dismiss actions.
 */
package com.rallatra.cane

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.MapsInitializer
import com.rallatra.cane.ui.theme.CaneTheme
import com.rallatra.cane.util.Constants.Companion.VERSION_ID
import com.rallatra.cane.util.Constants.Companion.debug
import com.rallatra.cane.util.Constants.Companion.debug_always
import com.rallatra.cane.util.Constants.Companion.debug_never
import java.util.Date
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.google.android.gms.maps.model.LatLng
import com.rallatra.cane.util.Constants
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.ui.res.painterResource
import com.rallatra.cane.compose.MenuDialog
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import com.rallatra.cane.compose.QuickAddDialog
import androidx.compose.material.icons.filled.DateRange
import com.rallatra.cane.compose.OnThisDayDialog
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.foundation.Image
import androidx.compose.material.icons.outlined.Send
import androidx.compose.ui.res.stringResource
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.runtime.SideEffect
import com.google.accompanist.systemuicontroller.rememberSystemUiController

/**
 * Owns the view models, the location client and the permission launcher. The launcher is a
 * property initializer, so it is registered during construction; registerForActivityResult must be
 * called before the activity reaches STARTED.
 */
class MainActivity : ComponentActivity() {

    // region Initialization
    val viewModel    : CaneMapViewModel by viewModels()
    private val quickAddViewModel : QuickAddViewModel by viewModels()
    /**
     * Assigned in onCreate when the intro is off, otherwise by RegisterLocationFromHelp.
     * askPermissions reads it in its granted branch, so calling askPermissions before the
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    /**
     * A denial does nothing here, so the flags written by the else branch of askPermissions stay
     * as they were.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                // PERMISSION GRANTED: the granted branch of askPermissions fetches the location and
                // sets the flags that the denied branch cleared.
                askPermissions()
            }
        }
    // endregion Initialization

    // region askPermissions
    fun askPermissions() {
        // Only coarse location is checked and requested; fine location never enters this flow.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            debug(debug_never, "GPS", "askPermissions:granted")
            // Needs fusedLocationProviderClient to be assigned before this call.
            viewModel.getDeviceLocation(fusedLocationProviderClient)
            // Stores the user's show-location preference rather than plain true, so the stored
            // flag is true only when permission is granted and that preference is on.
            viewModel.canePreferences.setHasGrantedGPSPermissions(
                viewModel.canePreferences.showUserLocation())
            // The refresh flag is raised first, so it is already stored when updateMapProperties
            // runs.
            viewModel.canePreferences.setMapPropertiesNeedsRefresh(true)
            viewModel.updateMapProperties()
        } else {
            debug(debug_never, "GPS", "askPermissions:denied")
            // The request returns asynchronously. The flags below are set before any answer; a
            // grant calls askPermissions again.
            requestPermissionLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION)
            viewModel.canePreferences.setHasGrantedGPSPermissions(false)
            viewModel.canePreferences.setMapPropertiesNeedsRefresh(true)
        }
    }
    // endregion askPermissions

    // region onCreate
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Asks for the latest Maps renderer. Initialization completes asynchronously and the
        // callback only logs, so the rest of onCreate does not wait for it.
        MapsInitializer.initialize(
            applicationContext,
            MapsInitializer.Renderer.LATEST
        ) {
            debug(debug_always,"App","GoogleMaps initialized...")
        }

        // While the walkthrough is showing, both the client and the permission prompt wait until
        // the walkthrough lands on page index 2 and calls RegisterLocationFromHelp.
        if (!viewModel.showIntro.value) {
            debug(debug_never,"GPS", "onCreate:fusedLocationProviderClient")
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)
            askPermissions()
        }

        // Together with FLAG_LAYOUT_NO_LIMITS below, this lets the Compose content, and so the
        // map, lay out beneath the status and navigation bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // Hides the navigation and status bars. Without an immersive flag, a user touch can bring
        // them back, and the transparent colours set in CaneContent then apply.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN

        // The activity itself is handed down so HelpOverlay can reach fusedLocationProviderClient
        // and askPermissions through RegisterLocationFromHelp.
        setContent {
            CaneTheme {
                CaneContent(this)
            }
        }

        debug(debug_always,"App","!! WELCOME TO CANE.APP VERSION $VERSION_ID")
        debug(debug_always,"App","!! DATE:${Date()}")
        debug(debug_always,"App", "==== END OF CANE.APP LOAD PROCESS ====")
    }

    // endregion onCreate

}

// The whole screen: the map under the walkthrough while it shows, else under the menu buttons and title.
@Composable
fun CaneContent(activity: MainActivity) {
    // The branch below reads showIntro.value during composition, so the overlay and the menu layer
    // swap only when this composable runs again.
    val viewModel = activity.viewModel
    // SideEffect runs after every successful composition, so the transparent bar colours are
    // reapplied each time CaneContent recomposes.
    SideEffect(SetSystemBarsTransparent(rememberSystemUiController()))
    Box(modifier = Modifier.fillMaxSize()) {
        // Composed first, so everything after it in the Box is drawn above the map.
        CaneMapView(viewModel)
        if (viewModel.showIntro.value) {
            // HelpOverlay composes its own MenuLayer and TitleView on top, so the buttons and
            // title show in either branch.
            HelpOverlay(viewModel, registerLocation = RegisterLocationFromHelp(activity))
        } else {
            MenuLayer(viewModel)
            TitleView(viewModel)
        }
    }
}

/**
 * Top-level mutable value shared by the whole file; PlayButton overwrites it. As a plain var, not
 * Compose state, assigning it causes no recomposition.
 */
var cameraLatLng = LatLng(25.774810, -80.197730) // Default camera position

/**
 * Paged walkthrough. A full-screen box shows introPages[page], a second box lays Back, Next and
 * Skip along the bottom, and MenuLayer and TitleView are lifted above both with zIndex 10 and 11.
 * All four state holders are remembered without keys, so they reset only if the overlay leaves
 * composition.
 */
@Composable
fun HelpOverlay(viewModel: CaneMapViewModel, modifier: Modifier = Modifier, registerLocation: () -> Unit) {

    // Index into Constants.introPages. Back never goes below 0 and Next never passes size − 1, so
    // the lookup stays in range as long as introPages is not empty.
    val page = remember { mutableStateOf(0) }
    val backButtonColor = remember { mutableStateOf(Constants.caneInactiveColor) }
    val nextButtonColor = remember { mutableStateOf(Constants.caneForegroundColor) }
    val nextString = remember { mutableStateOf("Next") }

    Box(modifier = modifier.fillMaxSize().background(Constants.introBackground)) {
        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally)
        {
            Row(modifier = modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {

                Text(text = Constants.introPages[page.value], modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .align(Alignment.CenterVertically),
                    color = Constants.caneHelpTextColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center)
            }
        }
    }
    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Back always resets the label to Next. On page 0 it only greys itself, so
                // stepping back onto page 0 leaves it coloured until one more tap there. Example:
                // page 1, tap, page 0 still in foreground colour; tap again, inactive colour.
                Button(
                    onClick = {
                        nextString.value = "Next"
                        if (page.value > 0) {
                            page.value -= 1
                            backButtonColor.value = Constants.caneForegroundColor
                            nextButtonColor.value = Constants.caneForegroundColor
                        } else {
                            backButtonColor.value = Constants.caneInactiveColor
                        }
                    },
                    modifier = Modifier
                        .padding(0.dp)
                        .height(36.dp)
                        .width(120.dp)
                        .align(Alignment.CenterVertically),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = backButtonColor.value)
                ) {
                    MainActivityBackButtonLambda()
                }
                Spacer(modifier = Modifier.width(20.dp)) // spacer between the 2 buttons
                // With five intro pages, taps move 0→1→2→3 with the label Next. The tap on page 3
                // (size − 2) sets Done and moves to 4, and a tap on page 4 (size − 1) calls
                // turnOffWalkthrough and leaves the page unchanged.
                Button(
                    onClick = {
                        if (page.value < Constants.introPages.size - 2) { // advance
                            page.value += 1
                            backButtonColor.value = Constants.caneForegroundColor
                            nextButtonColor.value = Constants.caneForegroundColor
                        } else { // on the last pages
                            nextString.value = "Done"
                            if (page.value >= Constants.introPages.size - 1) {
                                viewModel.turnOffWalkthrough()
                            } else {
                                page.value += 1
                            }
                        }
                        if (page.value == 2) {
                            registerLocation()
                        }
                    },
                    modifier = Modifier
                        .padding(0.dp)
                        .height(36.dp)
                        .width(120.dp)
                        .align(Alignment.CenterVertically),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = nextButtonColor.value)
                ) {
                    Text(
                        text = nextString.value,
                        modifier = Modifier
                            .padding(0.dp)
                            .height(36.dp)
                            .width(120.dp)
                            .align(Alignment.CenterVertically),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center
                    )
                }
            }
            Row(
                modifier = modifier
                    .fillMaxWidth(0.8f)
                    .padding(bottom = 50.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically) {

                // Skip ends the walkthrough from any page; pressed before page 2, it leaves
                // registerLocation not yet called in this session.
                TextButton(onClick = { viewModel.turnOffWalkthrough() }) {
                    MainActivitySkipButtonLambda()
                }
            }
        }
    }
    // The menu buttons stay visible above the walkthrough; each checks showIntro() and ignores
    // taps while it is on.
    Box(modifier = Modifier.zIndex(10f)) {
        MenuLayer(viewModel = viewModel)
    }
    // The title tap also checks showIntro(), so it cannot toggle the full title during the
    // walkthrough; the storm rows have no such check.
    Box(modifier = Modifier.zIndex(11f)) {
        TitleView(viewModel = viewModel)
    }
}

// Title bar with the lists of active, investigation and selected storms.
@Composable
fun TitleView(viewModel: CaneMapViewModel) {
    // Read outside remember because MaterialTheme.typography is a composable read, and remember's
    // calculation lambda cannot make composable calls.
    val bodyMedium = MaterialTheme.typography.bodyMedium
    // The same textStyle and readyToDraw holders are passed to the title and to every storm row,
    // so all rows share one pair of holders.
    val textStyle = remember { mutableStateOf(bodyMedium) }
    val readyToDraw = remember { mutableStateOf(false) }
    // Seeded from preferences only on first composition; the title tap keeps it in step, but the
    // list below reads the preference directly.
    var showFullTitle by remember { mutableStateOf(viewModel.canePreferences.showFullTitle()) }
    // Number of 32 dp lines the box reserves; refreshed only by the title tap.
    var lineMultiplier by remember { mutableStateOf(viewModel.fullTitleLines) }
    var highlightedStormId by remember { mutableStateOf(viewModel.canePreferences.highlightedStormId()) }

    Box(Modifier.zIndex(2f), contentAlignment = Alignment.TopStart) {
        Column(
            Modifier
                .padding(vertical = 40.dp)
                .fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Each row below takes 32 dp (title 28 plus 2 + 2 padding, storm rows 30 plus 1 + 1),
            // matching the 32 per line. For example, lineMultiplier 3 gives 3 × 32 + 8 = 104 dp.
            Box(
                modifier =
                Modifier.fillMaxWidth(0.667f).height((32 * lineMultiplier + 8).dp)
                    .background(Color.White, shape = RoundedCornerShape(12.dp)).border(3.dp, Constants.caneForegroundColor, shape = RoundedCornerShape(12.dp)),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp).background(Color.White, shape = RoundedCornerShape(10.dp)),
                    verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
                ) {
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(vertical = 2.dp)
                            .height(28.dp),
                        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
                    ) {
                        TextButton(
                            onClick =
                            {
                                if (!viewModel.canePreferences.showIntro()) {
                                    // Toggles the stored preference rather than the local value,
                                    // and lineMultiplier is read only after the write.
                                    showFullTitle = !viewModel.canePreferences.showFullTitle()
                                    viewModel.canePreferences.setShowFullTitle(showFullTitle)
                                    lineMultiplier = viewModel.fullTitleLines
                                }
                            },
                            contentPadding = PaddingValues(0.dp),
                            modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp).fillMaxSize()
                        ) {
                            Text(text = viewModel.titleString,
                                modifier = Modifier.drawWithContent(TitleViewDrawContentWhenReady(readyToDraw)),
                                color = Constants.caneForegroundColor, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                                overflow = TextOverflow.Ellipsis,
                                // Shrink the font until the text fits, then let it draw
                                onTextLayout = TitleViewShrinkOverflow(textStyle, readyToDraw))
                        }
                    }
                    // Reads the preference rather than showFullTitle, so the lists follow the
                    // stored value on every recomposition.
                    if (viewModel.canePreferences.showFullTitle()) {
                        if (viewModel.canePreferences.showActiveStorms()) {
                            // Active, investigation and selected rows share one highlight state
                            // and one look; only their source and id field differ.
                            for (storm in viewModel.activeStorms) {
                                var backColor = Color.White
                                // A row is highlighted when its id equals the remembered
                                // highlightedStormId.
                                if (highlightedStormId == storm.id) { backColor = Constants.caneBackgroundColor }
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 1.dp)
                                        .height(30.dp)
                                        .background(backColor),
                                    horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The id is read back from preferences after
                                    // processHighlightedStorm instead of being set to storm.id, so
                                    // the highlight shows whatever that call stored.
                                    TextButton(
                                        onClick = {
                                            viewModel.processHighlightedStorm(storm.id)
                                            highlightedStormId = viewModel.canePreferences.highlightedStormId()
                                        },
                                        contentPadding = PaddingValues(0.dp),
                                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp).fillMaxSize()
                                    ) {
                                        Text(text = storm.fullName,
                                            modifier = Modifier.drawWithContent(TitleViewDrawContentWhenReady(readyToDraw)),
                                            color = Constants.caneForegroundColor, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                                            overflow = TextOverflow.Ellipsis,
                                            onTextLayout = TitleViewShrinkOverflow(textStyle, readyToDraw))
                                    }
                                }
                            }
                        }
                        if (viewModel.canePreferences.showInvestigations()) {
                            for (invest in viewModel.investArray) {
                                // The Elvis fallbacks turn a null optString result into an empty
                                // string, so Text and the id comparison always get a non-null
                                // value.
                                val invName = invest.optString("fullName") ?: ""
                                val invReg = invest.optString("region")?.let { " ($it)" } ?: ""
                                val invId = invest.optString("id") ?: ""
                                var backColor = Color.White
                                if (highlightedStormId == invId) { backColor = Constants.caneBackgroundColor }
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 1.dp)
                                        .height(30.dp)
                                        .background(backColor),
                                    horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // Same read-back as for active storms, keyed on the
                                    // investigation's id string.
                                    TextButton(
                                        onClick = {
                                            viewModel.processHighlightedStorm(invId)
                                            highlightedStormId = viewModel.canePreferences.highlightedStormId()
                                        },
                                        contentPadding = PaddingValues(0.dp),
                                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp).fillMaxSize()
                                    ) {
                                        Text(text = invName,
                                            modifier = Modifier.drawWithContent(TitleViewDrawContentWhenReady(readyToDraw)),
                                            color = Constants.caneForegroundColor, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                                            overflow = TextOverflow.Ellipsis,
                                            onTextLayout = TitleViewShrinkOverflow(textStyle, readyToDraw))
                                    }
                                }
                            }
                        }
                        // Selected storms follow the same row pattern and highlight rule as active
                        // storms.
                        if (viewModel.canePreferences.showSelectedStorms()) {
                            for (storm in viewModel.selectedStorms) {
                                var backColor = Color.White
                                if (highlightedStormId == storm.id) { backColor = Constants.caneBackgroundColor }
                                Row(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 1.dp)
                                        .height(30.dp)
                                        .background(backColor),
                                    horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically
                                ) {
                                    TextButton(
                                        onClick = {
                                            viewModel.processHighlightedStorm(storm.id)
                                            highlightedStormId = viewModel.canePreferences.highlightedStormId()
                                        },
                                        contentPadding = PaddingValues(0.dp),
                                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 0.dp).fillMaxSize()
                                    ) {
                                        Text(text = storm.fullName,
                                            modifier = Modifier.drawWithContent(TitleViewDrawContentWhenReady(readyToDraw)),
                                            color = Constants.caneForegroundColor, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                                            overflow = TextOverflow.Ellipsis,
                                            onTextLayout = TitleViewShrinkOverflow(textStyle, readyToDraw))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// ── Top-left / top-right menu buttons ────────────────────────────────────────

@Composable
fun MenuLayer(viewModel: CaneMapViewModel) {
    // The left column (zIndex 2) stacks the menu, quick-add and on-this-day buttons top to bottom.
    // The right column (zIndex 3) holds ScaleButton. Both fill the screen below a 34 dp top
    // padding.
    Box(modifier = Modifier.zIndex(2f)) {
        Column(
            modifier = Modifier.padding(vertical = 34.dp).fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            MenuButton(viewModel)
            QuickAddButton(viewModel)
            OnThisDayButton(viewModel)
        }
    }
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

// The MenuButton composable: a circular button that opens the
// menu dialog, and the dialog itself, placed in a padded box.
@Composable
fun MenuButton(
    viewModel: CaneMapViewModel,
) {
    // Remembered per MenuButton, so the menu's open state is lost if this button leaves
    // composition.
    var showMenuDialog = remember{mutableStateOf(false)}
    // MenuDialog and MenuButtonDismissAction receive the same holder, so a value the dialog sets
    // is visible to the dismiss action.
    var localTurnOnWalkthrough = remember{mutableStateOf(false)}
    // The view model's showQuickAddDialog holder, the same property QuickAddButton remembers, is
    // passed to MenuDialog alongside its own flags.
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
                contentColor = Constants.caneForegroundColor
            ),
            contentPadding = PaddingValues(1.dp)
        ) {
            Icon(
                painter = painterResource(id = R.drawable.settings_icon),
                contentDescription = "Menu",
                modifier = Modifier.size(30.dp)
            )

            // Placed inside the Button's content, so the dialog is composed as a child of the
            // button; zIndex 5 only orders it among the button's children.
            Box(
                modifier = Modifier.zIndex(5f),
            ){
                // MenuDialog is composed on every pass and gets visibility from showDialog.
                // onClose must reset the flag, or the button could not reopen it.
                MenuDialog(
                    showDialog = showMenuDialog.value,
                    localStormDictionary = viewModel.stormDictionary,
                    activeStorms = viewModel.activeStorms,
                    investArray = viewModel.investArray,
                    selectedStorms = viewModel.selectedStorms,
                    localTurnOnWalkthrough = localTurnOnWalkthrough,
                    localShowQuickAddDialog = localShowQuickAddDialog,
                    onClose = MenuButtonDismissAction(showMenuDialog, viewModel, localTurnOnWalkthrough)
                )
            }
    }
}
}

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
          // A tap only raises the manager-refresh flag in preferences; it opens nothing itself.
          viewModel.canePreferences.setManagerNeedsRefresh(true)
        }
      },
      modifier =
        Modifier
          .size(40.dp),
      shape = CircleShape,
      colors =
        ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Constants.caneForegroundColor),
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
  // remember without keys keeps the first holder it gets, so a later replacement of
  // viewModel.showQuickAddDialog is not seen here.
  val localShowQuickAddDialog = remember { viewModel.showQuickAddDialog }

  Box(
    modifier =
      Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
  ) {
    Button(
      onClick = {
        if (!viewModel.canePreferences.showIntro()) {
          // Only opens the dialog; closing goes through QuickAddDismissAction, which gets this
          // same holder.
          localShowQuickAddDialog.value = true
        }
      },
      modifier =
        Modifier
          .size(40.dp),
      shape = CircleShape,
      colors =
        ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = Constants.caneForegroundColor),
      contentPadding = PaddingValues(1.dp),
    ) {
      Icon(
        painterResource(R.drawable.search_icon),
        modifier = Modifier.size(30.dp),
        contentDescription = "Menu",
      )
      Box(modifier = Modifier.zIndex(5f)) {
        // Composed on every pass; whether it shows depends only on the flag's value.
        QuickAddDialog(
          showDialog = localShowQuickAddDialog.value,
          onClose = QuickAddDismissAction(localShowQuickAddDialog, viewModel),
        )
      }
    }
  }
}

// Circular button that opens the on-this-day dialog.
@Composable
fun OnThisDayButton(viewModel: CaneMapViewModel) {
    // Like the quick-add flag, the first holder obtained is kept for this button's lifetime.
    val localShowOnThisDayDialog = remember { viewModel.showOnThisDayDialog }
    
    Box(
        modifier = Modifier
            .padding(horizontal = 10.dp, vertical = 6.dp),
    ) {
        Button(
            onClick = {
                // The dialog stays closed while the intro is showing
                if (!viewModel.canePreferences.showIntro()) {
                    localShowOnThisDayDialog.value = true
                }
            },
            shape = CircleShape,
            contentPadding = PaddingValues(1.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = Constants.caneForegroundColor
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
                // Clearing the flag on dismiss lets the next tap open the dialog again.
                OnThisDayDialog(localShowOnThisDayDialog.value, OnThisDayDismissAction(localShowOnThisDayDialog, viewModel))

            }
        }
    }
}

// Map control: a tap fits the map to the current bounds, a long press also forces bounds focus.
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ScaleButton(viewModel: CaneMapViewModel) {
    Box(modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
        // The Icon is the whole control. Because padding(5.dp) comes before drawBehind, background
        // and combinedClickable, those three act on the inner 30 dp area, while the clip applies
        // to the full 40 dp circle.
        Icon(
            painterResource(R.drawable.crop_icon),
            "Menu",
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .padding(5.dp)
                .drawBehind(ScaleButtonDrawBehind)
                .background(Color.White)
                .combinedClickable(
                    onLongClick = {
                        if (!viewModel.canePreferences.showIntro()) {
                            // Set first, so the flag is already stored when updateLatLngBounds
                            // runs; a plain tap leaves it as it was.
                            viewModel.canePreferences.setForceBoundsFocus(true)
                            viewModel.updateLatLngBounds()
                        }
                    },
                    onClick = {
                        if (!viewModel.canePreferences.showIntro()) {
                            viewModel.updateLatLngBounds()
                        }
                    }),
            tint = Constants.caneForegroundColor,
        )
    }
}

@Composable
fun ScaleButton_ORIG(viewModel: CaneMapViewModel) {
    // Button form of the same control: a tap refreshes the bounds when the intro is off, and long
    // presses go to ScaleButtonBoundsAction through pointerInput.
    Box(modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
        Button(
            onClick = {
                if (!viewModel.canePreferences.showIntro()) {
                    viewModel.updateLatLngBounds()
                }
            },
            shape = CircleShape,
            modifier = Modifier
                .size(40.dp)
                .pointerInput(Unit) {
                    // pointerInput keyed on Unit keeps one gesture detector for the composable's
                    // lifetime, so ScaleButtonBoundsAction keeps the viewModel captured on first
                    // composition.
                    detectTapGestures(onLongPress = ScaleButtonBoundsAction(viewModel))
                },
            contentPadding = PaddingValues(all = 1.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color.White,
                contentColor = Constants.caneForegroundColor
            ),

            ) {
            Icon(
                painterResource(R.drawable.crop_icon),
                "Menu",
                modifier = Modifier.clip(CircleShape),
                tint = Color.DarkGray
            )
        }
    }
}

@Composable
fun PlayButton(viewModel: CaneMapViewModel) {
  Box(
    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
    contentAlignment = Alignment.TopStart
  ) {
    Button(
      onClick = {
        if (!viewModel.canePreferences.showIntro()) {
          // Assigns the top-level cameraLatLng. Being a plain var, this triggers no recomposition
          // and takes effect only when cameraLatLng is next read.
          cameraLatLng = LatLng(8.9824, -79.5199)
        }
      },
      modifier = Modifier
        .size(40.dp),
      shape = CircleShape,
      colors = ButtonDefaults.buttonColors(
        containerColor = Color.White,
        contentColor = Constants.caneForegroundColor,
      ),
      contentPadding = PaddingValues(1.dp),
      content = {
        Icon(
          painter = painterResource(id = R.drawable.outline_play_arrow_24),
          contentDescription = "Start Botanical Tour",
          modifier = Modifier
            .fillMaxSize()
            .size(34.dp)
        )
      }
    )
  }
}

@Composable
fun FlyButton(viewModel: CaneMapViewModel) {
  Box(
    modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
    contentAlignment = Alignment.TopStart
  ) {
    Button(
      onClick = {
        if (!viewModel.canePreferences.showIntro()) {
          // The only action is viewModel.getInvest(), and it is skipped while the intro is on.
          viewModel.getInvest()
        }
      },
      modifier = Modifier
        .size(40.dp),

      shape = CircleShape,
      colors = ButtonDefaults.buttonColors(
        containerColor = Color.White,
        contentColor = Constants.caneForegroundColor,
      ),
      contentPadding = PaddingValues(1.dp),
      content = {
        Icon(
          imageVector = Icons.Outlined.Send,
          contentDescription = "Fly the Flag",
          modifier = Modifier
            .fillMaxSize()
            .size(34.dp)
        )
      }
    )
  }
}

@Composable
fun Logo() {
  Image(
    painter = painterResource(R.drawable.cane_logo),
    contentDescription = stringResource(R.string.cane_logo_string),
  )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SegmentedControl(
    modifier: Modifier = Modifier,
    items: List<String>,
    defaultSelectedItemIndex: Int = 0,
    useFixedWidth: Boolean = false,
    itemWidth: Dp = 120.dp,
    cornerRadius: Int = 24,
    onItemSelection: (selectedItemIndex: Int) -> Unit
) {
    // selectedIndex drives the item highlight. itemIndex keeps defaultSelectedItemIndex, so the
    // outer card is white only while the default item is selected. Both are remembered without
    // keys, so a later defaultSelectedItemIndex argument is ignored.
    val selectedIndex = remember { mutableStateOf(defaultSelectedItemIndex) }
    val itemIndex = remember { mutableStateOf(defaultSelectedItemIndex) }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .height(38.dp),
        shape = RoundedCornerShape(cornerRadius),
        colors = CardDefaults.cardColors(
            containerColor = if (selectedIndex.value == itemIndex.value) Color.White else Constants.unselectedSwitchColor
        )
    ) {
        // The caller's modifier is applied here, to each item Card and to each inner Row, not to
        // the outer Card, which always fills the width at 38 dp.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .background(Constants.unselectedSwitchColor),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {
            // One equally weighted Card per label. Its position in items is the index handed to
            // SegmentedControlSelectAction together with selectedIndex and onItemSelection.
            items.forEachIndexed { index, item ->
                Card(
                    onClick = SegmentedControlSelectAction(selectedIndex, index, onItemSelection),
                    modifier = modifier
                        .weight(1f)
                        .padding(2.dp),
                    shape = if (index == 0) {
                        // Int arguments make these percentages, so the default 24 means 24 percent
                        // of the item's smaller side. The first and last items get the same
                        // all-round corners, and middle items are square.
                        RoundedCornerShape(
                            cornerRadius, cornerRadius,
                            cornerRadius, cornerRadius
                        )
                    } else if (index == items.size - 1) {
                        RoundedCornerShape(
                            cornerRadius, cornerRadius,
                            cornerRadius, cornerRadius
                        )
                    } else {
                        RoundedCornerShape(0, 0, 0, 0)
                    },
                    colors = CardDefaults.cardColors(
                        containerColor = if (selectedIndex.value == index) Color.White else Constants.unselectedSwitchColor,
                        contentColor = Color.Black
                    )
                ) {
                    Row(
                        modifier = modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The selected item is drawn at 15 sp bold, the others at 14 sp normal.
                        Text(
                            text = item,
                            color = Color.Black,
                            style = TextStyle(
                                fontSize = if (selectedIndex.value == index) 15.sp else 14.sp,
                                fontWeight = if (selectedIndex.value == index) FontWeight.Bold else FontWeight.Normal,
                                fontStyle = FontStyle.Normal
                            )
                        )
                    }
                }
            }
        }
    }
}
