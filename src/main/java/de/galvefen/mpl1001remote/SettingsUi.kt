/*
 * Draws the Settings screen: five fields for host name, port, both timeouts in milliseconds and
 * debug level, between the shared top and bottom lines. As on Operate, uiState is collected with
 * the lifecycle and each raw edit goes to its ViewModel update method. AppTest shows that 12x34
 * typed as the port ends up as 1234 and that settings.txt is rewritten as five lines, so filtering
 * and saving take place in those methods.
 */
package de.galvefen.mpl1001remote

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

// -----------------------------------------------------------------------------
// DISPLAYABLE COMPOSABLES FOR SETTINGS SCREEN

// This is the Composable to display the connection and debug settings on screen. Each edit is
// saved by the ViewModel.
@Composable
fun SettingsUI(modifier: Modifier = Modifier) {
    val model: Mpl1001RemoteViewModel = viewModel()
    val uiState by model.uiState.collectAsStateWithLifecycle()

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TopText(uiState.topLine.trim())
        ScreenTitleText("MPL1001 Remote Settings")
        Spacer(Modifier.weight(0.25f))
        InputTextField("Host name", uiState.hostName) { model.updateHostName(it) }
        InputTextField("Host port", uiState.hostPort) { model.updateHostPort(it) }
        InputTextField("Connect timeout (ms)", uiState.connectTimeout) { model.updateConnectTimeout(it) }
        InputTextField("Response timeout (ms)", uiState.responseTimeout) { model.updateResponseTimeout(it) }
        // An edit here also sets Mpl1001RemoteGlobals.debugLevel at once, as AppTest checks.
        InputTextField("Debug level", uiState.debugLevel) { model.updateDebugLevel(it) }
        Spacer(Modifier.weight(1f))
        BottomText(uiState.bottomLine.trim())
    }
}
