package de.galvefen.mpl1001remote

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.Mpl1001Device

// The app as a user drives it: MainActivity started by its host, the device stand-in on loopback.
@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val device = Mpl1001Device()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun start() {
        AppHost.writeSettings(device.port)
        scenario = AppHost.launch()
    }

    @After
    fun stop() {
        scenario.close()
        device.close()
        // debugLevel is a global that outlives the test, and
        // settings_editsAreSavedAndLoadedAtTheNextStart sets it to 3.
        Mpl1001RemoteGlobals.debugLevel = 1
    }

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Counts exact matches, so a second *RST shows that the app connected again.
     */
    private fun count(line: String) = device.received.count { it == line }

    @Test
    fun start_showsTopLineNavigationAndLoadedSettings() {
        compose.onNodeWithText("MPL1001 Remote v1.0 by Jan Beispiel (c) 2026").assertIsDisplayed()
        for (destination in AppDestinations.entries) {
            compose.onNodeWithText(destination.label).assertIsDisplayed()
        }
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText(device.port.toString()).assertIsDisplayed()
    }

    @Test
    @Config(qualifiers = "land")
    fun start_inLandscapeStacksTheNavigationInARail() {
        // The land qualifier runs this test in landscape. Equal left edges with Operate above
        // Check mean the destinations stand in one column.
        val operate = compose.onNodeWithText("Operate").fetchSemanticsNode().boundsInWindow
        val check = compose.onNodeWithText("Check").fetchSemanticsNode().boundsInWindow
        assertEquals(operate.left, check.left)
        assertTrue(operate.bottom <= check.top)
    }

    @Test
    fun navigate_showsEachScreenAndRunsItsHandler() {
        compose.onNodeWithText("Check").performClick()
        compose.onNodeWithText("MPL1001 Remote Checks").assertIsDisplayed()
        // One SYSTEM:ERROR? marks the end of one connect sequence, as
        // connect_resetsAndQueriesTheDevice shows.
        AppHost.waitFor { count("SYSTEM:ERROR?") == 1 }
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("MPL1001 Remote Settings").assertIsDisplayed()
        AppHost.waitFor { shows("Connection will restart after Settings.") }
        compose.onNodeWithText("Operate").performClick()
        compose.onNodeWithText("MPL1001 Remote Operate").assertIsDisplayed()
        // Settings disconnected, so Operate connects again.
        AppHost.waitFor { count("*RST") == 2 }
    }

    @Test
    fun settings_editsAreSavedAndLoadedAtTheNextStart() {
        compose.onNodeWithText("Settings").performClick()
        // The x is dropped, so the field shows 1234 and the file holds it as its second line.
        compose.onNodeWithText("Host port").performTextReplacement("12x34")
        compose.onNodeWithText("Debug level").performTextReplacement("3")
        compose.onNodeWithText("1234").assertIsDisplayed()
        assertEquals(listOf("localhost", "1234", "2000", "2000", "3"), AppHost.settingsFile.readLines())
        assertEquals(3, Mpl1001RemoteGlobals.debugLevel)

        scenario.close()
        scenario = AppHost.launch()
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("1234").assertIsDisplayed()
    }

    @Test
    fun connect_resetsAndQueriesTheDevice() {
        AppHost.waitFor { count("SYSTEM:ERROR?") == 1 }
        assertEquals(listOf("*RST", "*IDN?", "SYSTEM:ERROR?"), device.received)
        compose.onNodeWithText("Trying to connect to localhost.").assertExists()
    }

    @Test
    fun operate_sendsLimitCurrentAndOnOff() {
        compose.onNodeWithText("CH1 current limit").performTextReplacement("1.5A")
        compose.onNodeWithText("CH1 current").performTextReplacement("0.25")
        // onNode fails unless exactly one node matches, so the Switch has to stay the only
        // toggleable node on this screen.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Send").performClick()
        AppHost.waitFor { device.inputOn }
        assertEquals(listOf("LIMIT CH1,1.5", "CURR CH1,0.25", "INP CH1, ON"), device.received.takeLast(3))
        assertEquals(1.5, device.limit, 0.0)
        assertEquals(0.25, device.current, 0.0)
    }

    @Test
    fun check_showsTheChosenQueryAndItsAnswer() {
        compose.onNodeWithText("Check").performClick()
        // Clicking the field that shows the default *IDN? opens the dropdown, from which TEMP? is
        // then chosen.
        compose.onNodeWithText("*IDN?").performClick()
        compose.onNodeWithText("TEMP?").performClick()
        compose.onNodeWithText("Send").performClick()
        AppHost.waitFor { shows("25.0") }
        // The dropdown field and the Sent box
        assertEquals(2, compose.onAllNodesWithText("TEMP?").fetchSemanticsNodes().size)
    }

    @Test
    fun lostConnection_showsClosedAndConnectsAgain() {
        compose.onNodeWithText("Check").performClick()
        AppHost.waitFor { count("SYSTEM:ERROR?") == 1 }
        device.closeConnections()
        compose.onNodeWithText("Send").performClick()
        AppHost.waitFor { shows("Connection is closed.") }
        AppHost.waitFor { count("*RST") == 2 }
    }
}
