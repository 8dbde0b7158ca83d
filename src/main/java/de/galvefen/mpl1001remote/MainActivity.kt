/*
 * Starts the app and draws its navigation shell, plus shared text boxes for the screens. onCreate
 * keeps the screen on, copies the device's ANDROID_ID and data directory into
 * Mpl1001RemoteGlobals, starts loading data on the activity-scoped view model, and only then sets
 * the Compose content. Mpl1001RemoteApp reads the same view model's uiState and shows a rail or a
 * bar depending on orientation. It swaps the screen body by the current destination and writes
 * back a new destination when an item is tapped. The five text helpers share one bordered, inset,
 * rounded modifier chain and differ only in fill color, text style and an optional fixed-width
 * label.
 */
package de.galvefen.mpl1001remote

import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.ViewModelProvider
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteScaffold
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteScope
import androidx.compose.material3.adaptive.navigationsuite.NavigationSuiteType
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.galvefen.mpl1001remote.ui.theme.boxBorder
import de.galvefen.mpl1001remote.ui.theme.boxRoundedCorners
import de.galvefen.mpl1001remote.ui.theme.clipRoundedCorners
import de.galvefen.mpl1001remote.ui.theme.receivedStyle
import de.galvefen.mpl1001remote.ui.theme.receivedWidth
import de.galvefen.mpl1001remote.ui.theme.screenOrientation
import de.galvefen.mpl1001remote.ui.theme.screenTitleStyle
import de.galvefen.mpl1001remote.ui.theme.sentStyle
import de.galvefen.mpl1001remote.ui.theme.sentWidth
import de.galvefen.mpl1001remote.ui.theme.textPadding
import de.galvefen.mpl1001remote.ui.theme.topStyle
import de.galvefen.mpl1001remote.ui.theme.bottomStyle
import de.galvefen.mpl1001remote.ui.theme.Mpl1001RemoteTheme

class MainActivity: ComponentActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Activity-level logging needs debugLevel 1 or more, which is the default in
        // Mpl1001RemoteGlobals.
        if (Mpl1001RemoteGlobals.debugLevel >= 1)
        {
            Log.d(Mpl1001RemoteGlobals.TAG,
                "MainActivity.onCreate() called.")
        }

        // Content now draws behind the system bars; the Scaffold's innerPadding, passed to each
        // screen below, keeps the screen content clear of them.
        enableEdgeToEdge()

        // Keep the screen on while the app is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // The ANDROID_ID replaces the placeholder serialNumber in the globals, so code reading
        // serialNumber sees the real value only after this runs.
        val androidId = Settings.Secure.getString(contentResolver,
            Settings.Secure.ANDROID_ID)
        Mpl1001RemoteGlobals.serialNumber = androidId

        // Stored globally so code outside the activity can find the app's private data directory
        // without a Context.
        Mpl1001RemoteGlobals.myDataDir = applicationContext.dataDir
        if (Mpl1001RemoteGlobals.debugLevel >= 1)
        {
            Log.d(Mpl1001RemoteGlobals.TAG,
                "MainActivity.onCreate(): dataDir = " +
                        "${Mpl1001RemoteGlobals.myDataDir?.path}")
        }

        // Start loading data.
        val viewModel = ViewModelProvider(this)[Mpl1001RemoteViewModel::class.java]
        // Runs on every onCreate, including recreation after a rotation, and the ViewModelProvider
        // returns the retained model each time, so loadData can be called more than once on one
        // instance.
        viewModel.loadData()

        setContent {
            Mpl1001RemoteTheme {
                Mpl1001RemoteApp()
            }
        }
    }
}

// This is the main application screen UI. It displays the navigation bar/rail and
// the content for the current selected screen.
@Composable
fun Mpl1001RemoteApp() {
    // viewModel() resolves from the activity's ViewModelStore here, so it is the same instance
    // that loadData was called on in onCreate.
    val model: Mpl1001RemoteViewModel = viewModel()

    // Collection pauses while the activity is below STARTED; reading .value below subscribes this
    // composition to state changes.
    val uiState = model.uiState.collectAsStateWithLifecycle()

    // Only a landscape value from the theme's screenOrientation gives a side rail; portrait or any
    // other value gives a bottom bar.
    val navigationType: NavigationSuiteType = if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
        NavigationSuiteType.NavigationRail
    } else {
        NavigationSuiteType.NavigationBar
    }

    // One navigation item per destination; selecting one switches the current destination.
    val navigation = remember(uiState, model) {
        { navigationSuiteScope: NavigationSuiteScope ->
            for (nav in AppDestinations.entries) {
                // Items follow AppDestinations declaration order, so reordering the enum reorders
                // the navigation; selected compares against uiState.value each time this lambda
                // runs, because the remember keys are the State holder and the model, not the
                // destination.
                navigationSuiteScope.item(
                    selected = nav == uiState.value.currentDestination,
                    onClick = {
                        model.updateCurrentDestination(nav)
                    },
                    icon = {
                        Icon(
                            painter = painterResource(nav.icon),
                            contentDescription = nav.label
                        )
                    },
                    label = { Text(nav.label) }
                )
            }
        }
    }

    NavigationSuiteScaffold(
        navigationSuiteItems = navigation,
        layoutType = navigationType
    ) {
        Scaffold(
            modifier = Modifier.fillMaxSize()
        ) { innerPadding ->
            // Show the screen for the current destination stored in the view model.
            when (uiState.value.currentDestination) {
                // Every screen receives innerPadding so it is not hidden under the bars exposed by
                // edge-to-edge drawing.
                AppDestinations.OPERATE -> OperateUI(Modifier.padding(innerPadding))
                AppDestinations.CHECK -> CheckUI(Modifier.padding(innerPadding))
                AppDestinations.SETTINGS -> SettingsUI(Modifier.padding(innerPadding))
            }
        }
    }
}

/**
 * Shows a full-width banner in primary colors; the border is applied before the padding, so the
 * outline sits at the outer edge and a textPadding gap separates it from the rounded, clipped
 * fill.
 */
@Composable
fun  TopText(state: String) {
    val modifier = Modifier
        .border(
            boxBorder,
            MaterialTheme.colorScheme.primary,
            shape = RoundedCornerShape(boxRoundedCorners)
        )
        .fillMaxWidth()
        .padding(textPadding)
        .clip(RoundedCornerShape(clipRoundedCorners))
        .background(color = MaterialTheme.colorScheme.primary)

    Text(
        text = state,
        modifier = modifier,
        style = topStyle,
        color = MaterialTheme.colorScheme.onPrimary
    )
}

/**
 * Uses the same modifier chain as TopText, but with secondary colors and screenTitleStyle.
 */
@Composable
fun  ScreenTitleText(state: String) {
    val modifier = Modifier
        .border(
            boxBorder,
            MaterialTheme.colorScheme.primary,
            shape = RoundedCornerShape(boxRoundedCorners)
        )
        .fillMaxWidth()
        .padding(textPadding)
        .clip(RoundedCornerShape(clipRoundedCorners))
        .background(color = MaterialTheme.colorScheme.secondary)

    Text(
        text = state,
        modifier = modifier,
        style = screenTitleStyle,
        color = MaterialTheme.colorScheme.onSecondary
    )
}

/**
 * Shows a fixed-width "Received:" label followed by the value; the value text takes the width left
 * over after the label, so long replies wrap inside that remaining space.
 */
@Composable
fun  ReceivedText(state: String) {
    val modifier = Modifier
        .border(
            boxBorder,
            MaterialTheme.colorScheme.primary,
            shape = RoundedCornerShape(boxRoundedCorners)
        )
        .fillMaxWidth()
        .padding(textPadding)
        .clip(RoundedCornerShape(clipRoundedCorners))
        .background(color = MaterialTheme.colorScheme.secondary)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Received:",
            modifier = Modifier.width(receivedWidth),
            style = receivedStyle,
            color = MaterialTheme.colorScheme.onSecondary
        )
        Text(
            text = state,
            modifier = Modifier.fillMaxWidth(),
            style = receivedStyle,
            color = MaterialTheme.colorScheme.onSecondary
        )
    }
}

/**
 * Same layout as ReceivedText, but with the "Sent:" label, sentWidth and sentStyle.
 */
@Composable
fun  SentText(state: String) {
    val modifier = Modifier
        .border(
            boxBorder,
            MaterialTheme.colorScheme.primary,
            shape = RoundedCornerShape(boxRoundedCorners)
        )
        .fillMaxWidth()
        .padding(textPadding)
        .clip(RoundedCornerShape(clipRoundedCorners))
        .background(color = MaterialTheme.colorScheme.secondary)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Sent:",
            modifier = Modifier.width(sentWidth),
            style = sentStyle,
            color = MaterialTheme.colorScheme.onSecondary
        )
        Text(
            text = state,
            modifier = Modifier.fillMaxWidth(),
            style = sentStyle,
            color = MaterialTheme.colorScheme.onSecondary
        )
    }
}

/**
 * Mirrors TopText in primary colors, using bottomStyle for the bottom status line.
 */
@Composable
fun  BottomText(state: String) {
    val modifier = Modifier
        .border(
            boxBorder,
            MaterialTheme.colorScheme.primary,
            shape = RoundedCornerShape(boxRoundedCorners)
        )
        .fillMaxWidth()
        .padding(textPadding)
        .clip(RoundedCornerShape(clipRoundedCorners))
        .background(color = MaterialTheme.colorScheme.primary)

    Text(
        text = state,
        modifier = modifier,
        style = bottomStyle,
        color = MaterialTheme.colorScheme.onPrimary
    )
}
