package de.galvefen.mpl1001remote

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.Mpl1001Device

/**
 * The start: Robolectric hosts the app, as a device would. It starts the device stand-in, writes
 * settings.txt pointing at it, launches MainActivity, lets the first passes of its loop run, then
 * prints the texts on the screen, top to bottom, and saves the screen as target/screen.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.children.flatMap { texts(it) }

    @Test
    fun start() {
        Mpl1001Device().use { device ->
            AppHost.writeSettings(device.port)
            AppHost.launch().use { scenario ->
                AppHost.waitFor { device.received.contains("SYSTEM:ERROR?") }
                compose.waitForIdle()
                println("Device received: ${device.received}")
                texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("Screen: $it") }
                scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
            }
        }
    }
}
