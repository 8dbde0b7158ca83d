/*
 * Builds the Check screen, where the user picks one of the check-mode commands from a read-only
 * dropdown and sends it with a button. All shown values come from the ViewModel's uiState flow,
 * collected with lifecycle awareness, so the screen redraws whenever that state changes. Picking
 * an entry passes its text to updateCheckCommandOrQuery, and the button dispatches
 * OnCheckSendButtonPressed. The resulting sent and received strings are read back from the same
 * state.
 */
package de.galvefen.mpl1001remote

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.galvefen.mpl1001remote.ui.theme.boxBorder
import de.galvefen.mpl1001remote.ui.theme.clipRoundedCorners
import de.galvefen.mpl1001remote.ui.theme.boxRoundedCorners
import de.galvefen.mpl1001remote.ui.theme.textPadding
import de.galvefen.mpl1001remote.ui.theme.buttonPadding
import de.galvefen.mpl1001remote.ui.theme.MyTextFieldColors
import de.galvefen.mpl1001remote.ui.theme.Mpl1001RemoteTheme
import de.galvefen.mpl1001remote.ui.theme.textFieldStyle

// -----------------------------------------------------------------------------
// DISPLAYABLE COMPOSABLES FOR CHECK SCREEN

// This is the Composable to display the fixed portion of Check on screen.
@Composable
fun CheckUI(modifier: Modifier = Modifier) {
    // visible values are stored in the ViewModel
    val model: Mpl1001RemoteViewModel = viewModel()
    // Take the current UI state from the ViewModel
    val uiState by model.uiState.collectAsStateWithLifecycle()

    // The open/closed flag lives only in this composition through remember. The ViewModel never
    // sees it, and it survives recomposition but not the composable leaving the tree.
    val dropdownExpanded = remember { mutableStateOf(false) }
    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Every state string is trimmed before display, so leading or trailing whitespace never
        // affects the layout.
        TopText(uiState.topLine.trim())
        ScreenTitleText("MPL1001 Remote Checks")
        // This weight and the weight of 1 further down split the leftover height 1:4. With 500dp
        // spare, 100dp goes above the dropdown and 400dp below the button.
        Spacer(Modifier.weight(0.25f))
        // Order matters here: the border is drawn first, then padding insets the content, then
        // clip and background fill that inset area with rounded corners.
        val boxModifier = Modifier
            .border(boxBorder, MaterialTheme.colorScheme.primary, RoundedCornerShape(boxRoundedCorners))
            .padding(textPadding)
            .clip(RoundedCornerShape(clipRoundedCorners))
            .background(MaterialTheme.colorScheme.primary)

        // The callback ignores the value it is handed and simply flips the flag.
        ExposedDropdownMenuBox(
            expanded = dropdownExpanded.value,
            onExpandedChange = { dropdownExpanded.value = !dropdownExpanded.value },
            modifier = boxModifier
        ) {
            // Only entries flagged checkMode are offered.
            val list = Mpl1001Command.entries.filter { it.checkMode }.map { it.text }

            // onValueChange is empty and readOnly is set, so the shown text changes only when a
            // menu pick updates checkCommandOrQuery in the ViewModel. The menuAnchor makes taps on
            // the field open the menu.
            TextField(
                value = uiState.checkCommandOrQuery.text,
                onValueChange = {},
                Modifier
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true),
                readOnly = true,
                textStyle = textFieldStyle,
                label = { Text("MPL1001 command or query", style = textFieldStyle) },
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(
                        expanded = dropdownExpanded.value
                    ) },
                colors = MyTextFieldColors()
            )
            // Tapping outside closes the menu and leaves the current selection unchanged.
            ExposedDropdownMenu(
                expanded = dropdownExpanded.value,
                onDismissRequest = { dropdownExpanded.value = false }
            ) {
                // One item is emitted per filtered enum entry, in declaration order. A click
                // stores that text in the ViewModel and then closes the menu.
                list.forEach { s ->
                    DropdownMenuItem(
                        text = { Text(s) },
                        onClick = {
                            model.updateCheckCommandOrQuery(s)
                            dropdownExpanded.value = false
                        },
                        contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding
                    )
                }
            }
        }
        // The optional logging before and after the action runs only when debugLevel exceeds 3.
        CheckSendButton(
            uiState.checkSendButtonStatus,
            onPressed = {
                if (Mpl1001RemoteGlobals.debugLevel>3) Log.d(Mpl1001RemoteGlobals.TAG, "SendButton.onPressed() started.")
                model.onAction(Mpl1001UiAction.OnCheckSendButtonPressed)
                if (Mpl1001RemoteGlobals.debugLevel>3) Log.d(Mpl1001RemoteGlobals.TAG, "SendButton.onPressed() ended.")
            }
        )
        Spacer(Modifier.weight(1f))
        SentText(uiState.sentString.trim())
        ReceivedText(uiState.receivedString.trim())
        BottomText(uiState.bottomLine.trim())
    }
}

// This is the "SendButton" implementation for Check screen
@Composable
fun CheckSendButton(state: Boolean, onPressed: () -> Unit) {
    val modifier = Modifier.padding(buttonPadding)
    // The flag only changes the colour: true gives primaryContainer and false gives secondary. The
    // button itself stays clickable in both cases.
    val colors =
        if (state) {
            ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primaryContainer)
        } else {
            ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
        }
    OutlinedButton(
        onClick = { onPressed() },
        modifier = modifier,
        colors = colors
    ) { Text("Send") }
}

// This is the layout for the preview screen
@Preview(showBackground = true)
@Composable
fun CheckUIPreview() {
    // Wrapping in the app theme makes the MaterialTheme colours used above resolve to the app's
    // scheme in the preview.
    Mpl1001RemoteTheme {
        CheckUI()
    }
}
