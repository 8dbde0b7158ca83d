/*
 * Checks rules outside the UI: command parsing, the input filters, loading settings.txt and
 * failing connects. The ViewModel and an Mpl1001Client are built directly, and initialize runs
 * under runBlocking.
 */
package de.galvefen.mpl1001remote

import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The rules and error paths that the screens rest on, beside what AppTest takes.
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun unknownCommandTextIsInvalidAndKeepsTheCheckChoice() {
        // fromString is case sensitive, so lower case gives InvalidCommand.
        assertEquals(Mpl1001Command.InvalidCommand, Mpl1001Command.fromString("*idn?"))
        val model = Mpl1001RemoteViewModel()
        model.updateCheckCommandOrQuery("TEMP?")
        // TEMP without its question mark is not a command, and the earlier choice stays.
        model.updateCheckCommandOrQuery("TEMP")
        assertEquals(Mpl1001Command.Temp, model.uiState.value.checkCommandOrQuery)
    }

    @Test
    fun filtersDropWhatAFieldMayNotHold() {
        // For 1.2.3 the first point is kept: 1. plus 23 from the rest gives 1.23.
        assertEquals("1.23", filterFloat("1.2.3"))
        assertEquals("my-host.lan", filterHostname("my-host_.lan!"))
        assertEquals("12", filterPositiveInteger("-12"))
    }

    @Test
    fun loadDataFailsOnAMissingOrShortSettingsFile() {
        Mpl1001RemoteGlobals.myDataDir = Files.createTempDirectory("data").toFile()
        val model = Mpl1001RemoteViewModel()
        assertFalse(model.loadData())
        File(Mpl1001RemoteGlobals.myDataDir, "settings.txt").writeText("example.org\n6000\n")
        assertFalse(model.loadData())
        // A two-line file fails to load, yet the port it holds is taken.
        assertEquals("6000", model.uiState.value.hostPort)
    }

    @Test
    fun initializeFailsOnAnUnreachableOrNonNumericPort() {
        val model = Mpl1001RemoteViewModel()
        val client = Mpl1001Client().apply { setViewModelOnScpiClient(model) }
        // use closes the socket at once, so nothing listens on that port and the connect is
        // refused.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        model.updateHostPort(closedPort.toString(), save = false)
        assertFalse(runBlocking { client.initialize() })
        assertEquals("Trying to connect to localhost.", model.uiState.value.bottomLine)
        // An empty port cannot be parsed, and initialize returns false for it too.
        model.updateHostPort("", save = false)
        assertFalse(runBlocking { client.initialize() })
    }
}
