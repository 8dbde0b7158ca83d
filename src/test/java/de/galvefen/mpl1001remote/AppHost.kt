package de.galvefen.mpl1001remote

import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * The host's part under Robolectric, for the tests and the start: what the device and its owner
 * hold before MainActivity starts, the start itself, and the passing of time.
 */
object AppHost {
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    val settingsFile: File get() = File(context.dataDir, "settings.txt")

    // settings.txt as the Settings screen writes it, pointing at the device stand-in.
    fun writeSettings(port: Int) = settingsFile.writeText("localhost\n$port\n2000\n2000\n1\n")

    // A device has an ANDROID_ID, which MainActivity takes as the serial number.
    fun launch(): ActivityScenario<MainActivity> {
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "5a3c0e7f1b2d4c68")
        return ActivityScenario.launch(MainActivity::class.java)
    }

    // Runs the main looper (the ViewModel's loop and its delays) while the socket threads work.
    fun waitFor(condition: () -> Boolean) {
        repeat(600) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        throw AssertionError("Not reached in time.")
    }
}
