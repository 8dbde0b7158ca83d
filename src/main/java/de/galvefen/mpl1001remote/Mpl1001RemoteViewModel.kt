package de.galvefen.mpl1001remote

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the screen state and runs one polling loop in viewModelScope, which stops when that scope
 * is cancelled or isRunning turns false. Every SCPI exchange happens inside that loop; UI
 * callbacks only change state.
 */
class Mpl1001RemoteViewModel: ViewModel() {
    // MPL1001 SCPI client state
    private val mpl1001ScpiState = Mpl1001ScpiState()

    // UI state flow
    private val _uiState = MutableStateFlow(Mpl1001UiState())
    val uiState: StateFlow<Mpl1001UiState> = _uiState.asStateFlow()

    // Main loop control
    private var isRunning = false

    init {
        if (Mpl1001RemoteGlobals.debugLevel >= 1) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.init(): started.")
        }
        // The ViewModel is handed to the SCPI client before the loop is launched, so the client
        // already has it at the first initialize() call.
        mpl1001ScpiState.mpl1001Client.setViewModelOnScpiClient(this)
        updateTopLine("MPL1001 Remote v1.0 by Jan Beispiel (c) 2026")
        // Set before launch so the loop condition holds on its first check.
        isRunning = true
        viewModelScope.launch {
            if (Mpl1001RemoteGlobals.debugLevel >= 1) {
                Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.init().launch(): waiting for network to come up.")
            }
            // The first pass starts 5 s after construction; init itself returns at once, because
            // only the coroutine waits.
            delay(5000L.milliseconds)
            if (Mpl1001RemoteGlobals.debugLevel >= 1) {
                Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.init().launch(): ready after waiting for network to come up.")
            }

            // Each pass reads the selected destination afresh, so a tab change takes effect on the
            // next pass. The handlers supply the pacing: Operate and Check wait 1 s while their
            // screen stays selected, and Settings always waits 1 s.
            while (isRunning) {
                if (Mpl1001RemoteGlobals.debugLevel >= 2) {
                    Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.init().launch(): main loop started.")
                }
                // This when is exhaustive over AppDestinations, so a new destination needs a
                // branch here.
                when (uiState.value.currentDestination) {
                    AppDestinations.OPERATE -> handleOperate()
                    AppDestinations.CHECK -> handleCheck()
                    AppDestinations.SETTINGS -> handleSettings()
                }
                if (Mpl1001RemoteGlobals.debugLevel >= 2) {
                    Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.init().launch(): main loop completed.")
                }
            }
        }
        if (Mpl1001RemoteGlobals.debugLevel >= 1) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.init(): completed.")
        }
    }

    /**
     * Function for updating the currently selected app screen/tab
     *
     * @param newDestination New currently selected app screen/tab
     */
    fun updateCurrentDestination(newDestination: AppDestinations) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateCurrentDestination($newDestination) called.")
        }
        // update() reapplies the copy if another writer changed the state in between, so
        // concurrent field updates are not lost.
        _uiState.update { it.copy(currentDestination = newDestination) }
    }

    /**
     * Function for updating the hostname; saves the settings if requested.
     *
     * @param newHostName New hostname (without any leading or trailing spaces)
     * @param save Save settings if true
     */
    fun updateHostName(newHostName: String, save: Boolean = true) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateHostName($newHostName) called.")
        }

        // This has no try, unlike the other setters, so exceptions from filterHostname or saveData
        // reach the caller.
        _uiState.update { it.copy(hostName = filterHostname(newHostName.trim())) }
        if (save) {
            saveData()
        }
    }

    /**
     * Function for updating the host port; saves the settings if requested
     *
     * @param newHostPort New host port (without any leading or trailing spaces) as String
     * @param save Save settings if true
     */
    fun updateHostPort(newHostPort: String, save: Boolean = true) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateHostPort($newHostPort) called.")
        }

        // If filterPositiveInteger throws, the update lambda aborts and the old value stays.
        // Exceptions from saveData are also logged and swallowed here.
        try {
            // Update value
            _uiState.update { it.copy(hostPort = filterPositiveInteger(newHostPort.trim())) }

            // Save settings as needed
            if (save) {
                saveData()
            }
        }
        catch (e: Exception) {
            Log.e(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateHostPort($newHostPort): Caught exception $e.")
        }
    }

    /**
     * Function for updating the connect timeout; saves the settings if requested
     *
     * @param newConnectTimeout New connect timeout (without any leading or trailing spaces) as String
     * @param save Save settings if true
     */
    fun updateConnectTimeout(newConnectTimeout: String, save: Boolean = true) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateConnectTimeout($newConnectTimeout) called.")
        }

        try {
            // Check valid Int and update value
            _uiState.update { it.copy(connectTimeout = filterPositiveInteger(newConnectTimeout.trim())) }

            // Save settings as needed
            if (save) {
                saveData()
            }
        }
        catch (e: Exception) {
            Log.e(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateConnectTimeout($newConnectTimeout): Caught exception $e.")
        }
    }

    /**
     * Function for updating the response timeout; saves the settings if requested
     *
     * @param newResponseTimeout New response timeout (without any leading or trailing spaces) as String
     * @param save Save settings if true
     */
    fun updateResponseTimeout(newResponseTimeout: String, save: Boolean = true) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateResponseTimeout($newResponseTimeout) called.")
        }

        try {
            // Check valid Int and update value
            _uiState.update { it.copy(responseTimeout = filterPositiveInteger(newResponseTimeout.trim())) }

            // Save settings as needed
            if (save) {
                saveData()
            }
        }
        catch (e: Exception) {
            Log.e(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateResponseTimeout($newResponseTimeout): Caught exception $e.")
        }
    }

    /**
     * Function for updating the debug level; saves the settings if requested
     *
     * @param newDebugLevel New debug level (without any leading or trailing spaces) as String
     * @param save Save settings if true
     */
    fun updateDebugLevel(newDebugLevel: String, save: Boolean = true) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateDebugLevel($newDebugLevel) called.")
        }

        try {
            // Check valid Int and update value
            val filteredInt = filterPositiveInteger(newDebugLevel.trim())
            _uiState.update { it.copy(debugLevel = filteredInt) }
            // The uiState value is stored before parsing. A string that parseInt rejects still
            // lands in uiState, while the global level keeps its old value and saveData is
            // skipped.
            Mpl1001RemoteGlobals.debugLevel = Integer.parseInt(filteredInt)

            // Save debug level as needed
            if (save) {
                saveData()
            }
        }
        catch (e: Exception) {
            Log.e(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateDebugLevel($newDebugLevel): Caught exception $e.")
        }
    }

    /**
     * Function for updating the command or query to be sent on the Check screen
     *
     * @param newCheckCommandOrQuery New command or query (without any leading or trailing spaces) as String
     */
    fun updateCheckCommandOrQuery(newCheckCommandOrQuery: String) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateCheckCommandOrQuery($newCheckCommandOrQuery) called.")
        }

        val newCommandOrQuery = Mpl1001Command.fromString(newCheckCommandOrQuery.trim())
        // Unrecognised text leaves the previously selected command in place, with no error shown.
        if (newCommandOrQuery != Mpl1001Command.InvalidCommand) {
            _uiState.update { it.copy(checkCommandOrQuery = newCommandOrQuery) }
        }
    }

    /**
     * Function for updating the Send Button status on the Check screen
     *
     * @param newCheckButtonStatus New button status (true: pressed)
     */
    fun updateCheckSendButtonStatus(newCheckButtonStatus: Boolean) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateCheckSendButtonStatus($newCheckButtonStatus) called.")
        }

        _uiState.update { it.copy(checkSendButtonStatus = newCheckButtonStatus) }
    }

    /**
     * Function for updating the Send Button status on the Operate screen
     *
     * @param newOperateSendButtonStatus New button status (true: pressed)
     */
    fun updateOperateSendButtonStatus(newOperateSendButtonStatus: Boolean) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateOperateSendButtonStatus($newOperateSendButtonStatus) called.")
        }

        _uiState.update { it.copy(operateSendButtonStatus = newOperateSendButtonStatus) }
    }

    /**
     * Function for updating the CH1 current limit value
     *
     * @param newCh1Limit New current limit (without any leading or trailing spaces) as String
     * @param save Save settings if true
     */
    fun updateCh1Limit(newCh1Limit: String, save: Boolean = true) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateCh1Limit($newCh1Limit) called.")
        }

        try {
            // Check valid Float and update value
            val filteredFloat = filterFloat(newCh1Limit.trim())
            _uiState.update { it.copy(ch1Limit = filteredFloat) }

            // Save data as needed
            if (save) {
                saveData()
            }
        }
        catch (e: Exception) {
            Log.e(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateCh1Limit($newCh1Limit): Caught exception $e.")
        }
    }

    /**
     * Function for updating the CH1 output current
     *
     * @param newCh1Current New output current (without any leading or trailing spaces) as String
     * @param save Save settings if true
     */
    fun updateCh1Current(newCh1Current: String, save: Boolean = true) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateCh1Current($newCh1Current) called.")
        }

        try {
            // Check valid Float and update value
            val filteredFloat = filterFloat(newCh1Current.trim())
            _uiState.update { it.copy(ch1Current = filteredFloat) }

            // Save data as needed
            if (save) {
                saveData()
            }
        }
        catch (e: Exception) {
            Log.e(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateCh1Current($newCh1Current): Caught exception $e.")
        }
    }

    /**
     * Function for updating the CH1 source off/on state
     *
     * @param newCh1Active New CH1 active (off/on) state (true: on) as String
     * @param save Save settings if true
     */
    fun updateCh1Active(newCh1Active: String, save: Boolean = true) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateCh1Active($newCh1Active) called.")
        }

        try {
            // toBoolean() is true only for "true" in any letter case. Every other string,
            // including an empty one, gives false and never throws.
            val newBool = newCh1Active.trim().toBoolean()
            _uiState.update { it.copy(ch1Active = newBool) }

            // Save data as needed
            if (save) {
                saveData()
            }
        }
        catch (e: Exception) {
            Log.e(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateCh1Active($newCh1Active): Caught exception $e.")
        }
    }

    /**
     * Function for updating the top line text (should usually show connection state)
     *
     * @param newTopLine New top line (without any leading or trailing spaces) as String
     */
    fun updateTopLine(newTopLine: String) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateTopLine($newTopLine) called.")
        }

        _uiState.update { it.copy(topLine = newTopLine) }
    }

    /**
     * Function for updating the received string field on the Check screen
     *
     * @param newReceivedString New received string (without any leading or trailing spaces) as String
     */
    fun updateReceivedString(newReceivedString: String) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateReceivedString($newReceivedString) called.")
        }

        _uiState.update { it.copy(receivedString = newReceivedString) }
    }

    /**
     * Function for updating the sent string field on the Check screen
     *
     * @param newSentString New sent string (without any leading or trailing spaces) as String
     */
    fun updateSentString(newSentString: String) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateSentString($newSentString) called.")
        }

        _uiState.update { it.copy(sentString = newSentString) }
    }

    /**
     * Function for updating the bottom line text
     *
     * @param newBottomLine New bottom line (without any leading or trailing spaces) as String
     */
    fun updateBottomLine(newBottomLine: String) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.updateBottomLine($newBottomLine) called.")
        }

        _uiState.update { it.copy(bottomLine = newBottomLine) }
    }

    /**
     * Actions only raise a flag. The main loop sends on its next pass and then clears the flag, so
     * a press takes effect up to about a second later, plus the time of the current pass.
     */
    fun onAction(mpl1001UiAction: Mpl1001UiAction) {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.onAction($mpl1001UiAction) called.")
        }
        when (mpl1001UiAction) {
            Mpl1001UiAction.OnCheckSendButtonPressed -> updateCheckSendButtonStatus(true)
            Mpl1001UiAction.OnOperateSendButtonPressed -> updateOperateSendButtonStatus(true)
        }
    }

    /**
     * Function for loading the configuration from the settings file
     *
     * @return `true` on success, `false` otherwise
     */
    fun loadData(): Boolean {
        if (Mpl1001RemoteGlobals.debugLevel >= 1) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.loadData() called.")
        }

        if (Mpl1001RemoteGlobals.myDataDir != null) {
            try {
                // The file name and line order must match saveData: hostname, port, connect
                // timeout, response timeout, debug level.
                val settingsFile = File(Mpl1001RemoteGlobals.myDataDir, "settings.txt")
                if (settingsFile.exists()) {
                    if (Mpl1001RemoteGlobals.debugLevel >= 1) {
                        Log.d(Mpl1001RemoteGlobals.TAG, "loadData(): settingsFile = ${settingsFile.path}")
                    }
                    // A missing line throws and makes loading fail
                    settingsFile.bufferedReader().use { reader ->
                        // save = false keeps loading from rewriting the file after every line. A null
                        // line fails the non-null parameter check before the setter's own try, so the
                        // catch below returns false. Values applied from earlier lines stay in
                        // uiState.
                        updateHostName(reader.readLine(), save = false)
                        updateHostPort(reader.readLine(), save = false)
                        updateConnectTimeout(reader.readLine(), save = false)
                        updateResponseTimeout(reader.readLine(), save = false)
                        // Debug level is read last, so log gating uses the loaded level only from this
                        // point on.
                        updateDebugLevel(reader.readLine(), save = false)
                        if (Mpl1001RemoteGlobals.debugLevel >= 1) {
                            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.loadData() succeeded.")
                        }
                        return true
                    }
                }
                // A missing file leaves the current state untouched.
                return false
            }
            catch (e: Exception) {
                Log.e(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.loadData(): Caught exception $e.")
                return false
            }
        }
        else {
            Log.e(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.loadData(): myDataDir = null")
            return false
        }
    }

    /**
     * Function for saving the hostname, port, connect timeout, communication timeout and debug level
     * into a settings text file
     */
    fun saveData() {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.saveData() called.")
        }

        if (Mpl1001RemoteGlobals.myDataDir != null) {
            val settingsFile = File(Mpl1001RemoteGlobals.myDataDir, "settings.txt")
            if (Mpl1001RemoteGlobals.debugLevel >= 4) {
                Log.d(Mpl1001RemoteGlobals.TAG, "saveData(): settingsFile = ${settingsFile.path}")
            }
            settingsFile.writeText(uiState.value.hostName + "\n" + uiState.value.hostPort + "\n" + uiState.value.connectTimeout + "\n" + uiState.value.responseTimeout + "\n" + uiState.value.debugLevel + "\n")
        }
        else {
            Log.e(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.saveData(): myDataDir = null")
        }
    }

    /**
     * Function for handling the OPERATE screen
     */
    suspend fun handleOperate() {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.handleOperate() called.")
        }
        // initialize() runs on every pass, and its result is only logged.
        val initializeResult = mpl1001ScpiState.mpl1001Client.initialize()
        if (Mpl1001RemoteGlobals.debugLevel >= 4) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.handleOperate(): initialize result: $initializeResult.")
        }

        // Send button pressed
        if (uiState.value.operateSendButtonStatus) {
            // Reset SCPI communication fields
            updateSentString("")
            // Both fields are cleared before sending, so the Check screen shows only this
            // exchange's text.
            updateReceivedString("")

            // Send CH1 current limit command
            var commandResult = mpl1001ScpiState.mpl1001Client.command(Mpl1001Command.Limit.command + " CH1," + uiState.value.ch1Limit)
            // A failure is only logged. The remaining commands are still sent and the flag is
            // cleared anyway, so a failed send is not retried. Each command has the form
            // "<command> CH1,<value>", e.g. a limit of 1.5 gives "<Limit> CH1,1.5".
            if (!commandResult) {
                Log.e(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.handleOperate(): could not send command: ${Mpl1001Command.Limit.command}.")
            }

            // Send CH1 output current command
            commandResult = mpl1001ScpiState.mpl1001Client.command(Mpl1001Command.Current.command + " CH1," + uiState.value.ch1Current)
            if (!commandResult) {
                Log.e(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.handleOperate(): could not send command: ${Mpl1001Command.Current.command}.")
            }

            // Send CH1 source off/on command
            commandResult = mpl1001ScpiState.mpl1001Client.command(Mpl1001Command.Inp.command + " CH1," + (if (uiState.value.ch1Active) " ON" else " OFF"))
            if (!commandResult) {
                Log.e(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.handleOperate(): could not send command: ${Mpl1001Command.Inp.command}.")
            }

            // Reset Send Button status
            updateOperateSendButtonStatus(false)
        }

        // Wait only while this screen is still selected
        if (uiState.value.currentDestination != AppDestinations.OPERATE) {
            // Returning without the delay lets the newly selected screen's handler run on the next
            // pass without waiting.
            return
        }
        delay(1000L.milliseconds)
    }

    /**
     * Function for handling the CHECK screen
     */
    suspend fun handleCheck() {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.handleCheck() called.")
        }

        // Same per-pass initialize() as on the Operate screen.
        val initializeResult = mpl1001ScpiState.mpl1001Client.initialize()
        if (Mpl1001RemoteGlobals.debugLevel >= 4) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.handleCheck(): initialize result: $initializeResult.")
        }

        // Send button pressed
        if (uiState.value.checkSendButtonStatus) {
            // Reset SCPI communication fields first
            updateSentString("")
            updateReceivedString("")

            // Cls and Rst go out as commands with no reply expected; the listed queries read a
            // reply. Inp, Current and Limit are sent with a CH1 argument only from handleOperate,
            // so they are refused here. A refused or failed send still clears the button flag.
            val commandOrQueryResult = when (uiState.value.checkCommandOrQuery) {
                Mpl1001Command.Cls, Mpl1001Command.Rst -> mpl1001ScpiState.mpl1001Client.command(uiState.value.checkCommandOrQuery)
                Mpl1001Command.Idn, Mpl1001Command.Temp, Mpl1001Command.SystemError, Mpl1001Command.InpCh1Q, Mpl1001Command.CurrentCh1Q, Mpl1001Command.LimitCh1Q -> mpl1001ScpiState.mpl1001Client.query(uiState.value.checkCommandOrQuery)
                Mpl1001Command.InvalidCommand, Mpl1001Command.Inp, Mpl1001Command.Current, Mpl1001Command.Limit -> {
                    Log.e(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.handleCheck(): invalid command or query ${uiState.value.checkCommandOrQuery.command}.")
                    false
                }
            }

            if (Mpl1001RemoteGlobals.debugLevel >= 4) {
                Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.handleCheck(): command/query result: $commandOrQueryResult.")
            }

            // Reset Send Button status
            updateCheckSendButtonStatus(false)
        }

        // Wait only while this screen is still selected
        if (uiState.value.currentDestination != AppDestinations.CHECK) {
            return
        }
        delay(1000L.milliseconds)
    }

    /**
     * Function for handling the SETTINGS screen
     */
    suspend fun handleSettings() {
        if (Mpl1001RemoteGlobals.debugLevel >= 3) {
            Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.handleSettings() called.")
        }

        // Leaving Settings disconnected lets changed host, port or timeouts apply when Operate or
        // Check next calls initialize().
        if (mpl1001ScpiState.mpl1001Client.isConnected) {
            val disconnectResult = mpl1001ScpiState.mpl1001Client.disconnect()
            if (Mpl1001RemoteGlobals.debugLevel >= 4) {
                Log.d(Mpl1001RemoteGlobals.TAG, "Mpl1001RemoteViewModel.handleSettings(): disconnect result: $disconnectResult.")
            }
        }

        // Set on every pass while Settings is shown.
        updateBottomLine("Connection will restart after Settings.")

        // Wait before the next main loop pass
        delay(1000L.milliseconds)
    }
}
