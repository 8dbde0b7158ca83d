/*
 * Draws the Operate screen and the labelled text field that the Settings screen also uses.
 * OperateUI keeps no state of its own: it collects the ViewModel's uiState, shows its CH1 values,
 * and hands every edit or toggle to a ViewModel update method, so a field or the switch changes
 * only after that method has put a new value into uiState. The send button only posts
 * OnOperateSendButtonPressed, and the sending itself happens in the ViewModel.
 */
package de.galvefen.mpl1001remote

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.galvefen.mpl1001remote.ui.theme.MyTextFieldColors
import de.galvefen.mpl1001remote.ui.theme.textFieldStyle
import de.galvefen.mpl1001remote.ui.theme.textPadding

// -----------------------------------------------------------------------------
// DISPLAYABLE COMPOSABLES FOR OPERATE SCREEN

// This is the Composable to display the CH1 values and the Send button of Operate on screen.
@Composable
fun OperateUI(modifier: Modifier = Modifier) {
    // viewModel() returns the instance kept by the nearest ViewModelStoreOwner and creates it on
    // first use, so screens under one owner share it.
    val model: Mpl1001RemoteViewModel = viewModel()
    val uiState by model.uiState.collectAsStateWithLifecycle()

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        TopText(uiState.topLine.trim())
        ScreenTitleText("MPL1001 Remote Operate")
        // Weights 0.25 and 1 split the leftover height 1:4, so with 500 dp free, 100 dp go above
        // the fields and 400 dp below the button.
        Spacer(Modifier.weight(0.25f))
        // The raw text goes in. AppTest types 1.5A here and the device gets 1.5, so the letter is
        // dropped beyond this screen.
        InputTextField("CH1 current limit", uiState.ch1Limit) { model.updateCh1Limit(it) }
        InputTextField("CH1 current", uiState.ch1Current) { model.updateCh1Current(it) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("CH1 on/off", Modifier.padding(textPadding), style = textFieldStyle)
            Switch(
                checked = uiState.ch1Active,
                onCheckedChange = { model.updateCh1Active(it.toString()) }
            )
        }
        // The Check screen's button, coloured by the Operate flag.
        CheckSendButton(
            uiState.operateSendButtonStatus,
            onPressed = { model.onAction(Mpl1001UiAction.OnOperateSendButtonPressed) }
        )
        Spacer(Modifier.weight(1f))
        BottomText(uiState.bottomLine.trim())
    }
}

// A labelled text field that shows value and hands each edit to onValueChange.
@Composable
fun InputTextField(label: String, value: String, onValueChange: (String) -> Unit) {
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.padding(textPadding),
        textStyle = textFieldStyle,
        label = { Text(label, style = textFieldStyle) },
        singleLine = true,
        colors = MyTextFieldColors()
    )
}
