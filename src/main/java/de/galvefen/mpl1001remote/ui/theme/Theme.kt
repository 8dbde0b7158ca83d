/*
 * Holds the shared look of the screens: fixed sizes, text styles, a light colour scheme and the
 * text-field colours. Mpl1001RemoteTheme passes the scheme to MaterialTheme, and any colour role
 * that lightColorScheme is not given keeps its Material default.
 */
package de.galvefen.mpl1001remote.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Sizes of the text boxes and buttons
val boxBorder = 2.dp
val boxRoundedCorners = 8.dp
val clipRoundedCorners = 6.dp
val textPadding = 4.dp
val buttonPadding = 8.dp
val receivedWidth = 90.dp
val sentWidth = 90.dp

// Text styles
val topStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold)
val screenTitleStyle = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
val receivedStyle = TextStyle(fontSize = 16.sp)
val sentStyle = TextStyle(fontSize = 16.sp)
val bottomStyle = TextStyle(fontSize = 14.sp)
val textFieldStyle = TextStyle(fontSize = 18.sp)

// Orientation of the current configuration, so it follows a rotation.
val screenOrientation: Int
    /**
     * ReadOnlyComposable fits because the getter only reads a composition local. The result
     * compares with Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE, and readers
     * recompose when the configuration changes.
     */
    @Composable @ReadOnlyComposable get() = LocalConfiguration.current.orientation

// Buttons show white text on primaryContainer (pressed) and on secondary (idle).
private val colorScheme = lightColorScheme(
    primary = Color(0xFF0D47A1),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE65100),
    secondary = Color(0xFF455A64),
    onSecondary = Color.White,
)

@Composable
fun Mpl1001RemoteTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colorScheme, content = content)
}

@Composable
fun MyTextFieldColors(): TextFieldColors = TextFieldDefaults.colors()
