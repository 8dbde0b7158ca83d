/*
 * Adds instrument-level operations on top of the inherited ScpiClient transport. command connects
 * on demand using the host, port and timeouts from the view model's uiState, sends
 * newline-terminated text and reports it as the sent string. query runs command and then waits in
 * read, which splits any reply into receiveTokens; only a received reply counts as success and is
 * pushed to the view model. initialize runs reset, identify and error-query in that order,
 * stopping at the first failure, and does nothing if a connection already exists.
 */
package de.galvefen.mpl1001remote

import android.util.Log

class Mpl1001Client: ScpiClient()
{
    /**
     * Holds the last reply split on single spaces, for example "CURR 1.5" gives ["CURR", "1.5"];
     * it is overwritten only on InputReceived, so it keeps older tokens after other events.
     */
    var receiveTokens = emptyList<String>()

    override suspend fun read(): ScpiEvent
    {
        if (Mpl1001RemoteGlobals.debugLevel >= 3)
        {
            Log.d(Mpl1001RemoteGlobals.TAG,
                "Mpl1001Client.read(): called.")
        }

        // Wait for something to be received from the server.
        // This could be ScpiEvent.InputReceived, ScpiEvent.Disconnected...
        val event = super.read()

        // Only InputReceived is post-processed; every other event is returned unchanged to the
        // caller.
        return when (event)
        {
            ScpiEvent.NoEvent -> event
            ScpiEvent.UnspecificError -> event
            ScpiEvent.Connected -> event
            ScpiEvent.Disconnected -> event
            ScpiEvent.InputReceived ->
            {
                receiveTokens = receiveData.split(" ")
                if (receiveTokens.isEmpty())
                {
                    Log.e(Mpl1001RemoteGlobals.TAG,
                        "Mpl1001Client:read(): found no tokens.")
                    ScpiEvent.NoEvent
                } else
                {
                    ScpiEvent.InputReceived
                }
            }
        }
    }

    // Send what we have to the server.
    // Return true for success, false for failure.
    suspend fun command(text: String): Boolean
    {
        if (Mpl1001RemoteGlobals.debugLevel >= 3)
        {
            Log.d(Mpl1001RemoteGlobals.TAG,
                "Mpl1001Client.command(${text.trim()}): called.")
        }

        // Make sure we are connected before we send anything.
        if (!isConnected)
        {
            viewModel.updateBottomLine(
                "Trying to connect to ${viewModel.uiState.value.hostName}.")
            try
            {
                val hostName = viewModel.uiState.value.hostName
                // toInt throws NumberFormatException for text such as "" or "80a"; the catch below
                // only logs it, and the connection stays closed.
                val hostPort = viewModel.uiState.value.hostPort.toInt()
                val connectTimeout = viewModel.uiState.value.connectTimeout.toInt()
                val responseTimeout = viewModel.uiState.value.responseTimeout.toInt()

                // The result is only logged; whether to continue is decided by re-reading
                // isConnected below.
                val connectionResult =
                    connect(hostName, hostPort, connectTimeout, responseTimeout)

                if (Mpl1001RemoteGlobals.debugLevel >= 4)
                {
                    Log.d(Mpl1001RemoteGlobals.TAG,
                        "Mpl1001Client.command(${text.trim()}): " +
                                "connect result: $connectionResult.")
                }
            }
            catch (e: Exception)
            {
                Log.e(Mpl1001RemoteGlobals.TAG,
                    "ScpiClient.command(): " +
                            "Caught exception $e.")
            }
        }

        // Early return in case of failure.
        if (!isConnected)
        {
            Log.e(Mpl1001RemoteGlobals.TAG,
                "Mpl1001Client.command(${text.trim()}): " +
                        "connection is not open.")
            return false
        }

        // Add a newline character and send our command.
        val command = text + "\n"
        val result = send(command)
        if (Mpl1001RemoteGlobals.debugLevel >= 4)
        {
            Log.d(Mpl1001RemoteGlobals.TAG,
                "Mpl1001Client.command(${text.trim()}): send result: $result.")
        }

        // Inform the view model about what we sent.
        viewModel.updateSentString(text)

        return result
    }

    // Command for commands without parameter.
    suspend fun command(command: Mpl1001Command): Boolean
    {
        if (Mpl1001RemoteGlobals.debugLevel >= 3)
        {
            Log.d(Mpl1001RemoteGlobals.TAG,
                "Mpl1001Client.command($command): called.")
        }

        return command(command.command)
    }

    // Ask a question for queries without parameter.
    // Text will be in receiveData.
    suspend fun query(text: String): Boolean
    {
        if (Mpl1001RemoteGlobals.debugLevel >= 3)
        {
            Log.d(Mpl1001RemoteGlobals.TAG,
                "Mpl1001Client.query(${text.trim()}): called.")
        }

        if (!command(text))
        {
            Log.e(Mpl1001RemoteGlobals.TAG,
                "Mpl1001Client.query(${text.trim()}): command sending failed.")
            return false
        }

        // Checked again before the blocking read, since the connection can close after the send.
        if (!isConnected)
        {
            Log.e(Mpl1001RemoteGlobals.TAG,
                "Mpl1001Client.query(${text.trim()}): connection is not open.")
            return false
        }

        // Wait until something is received from the server.
        val event = read()

        if (Mpl1001RemoteGlobals.debugLevel >= 4)
        {
            Log.d(Mpl1001RemoteGlobals.TAG,
                "Mpl1001Client.query(${text.trim()}): " +
                        "received event: $event.")
        }
        if (Mpl1001RemoteGlobals.debugLevel >= 4)
        {
            Log.d(Mpl1001RemoteGlobals.TAG,
                "Mpl1001Client.query(${text.trim()}): " +
                        "received result: $receiveData.")
        }

        // Return a value for event, depending on what happened.
        return when (event)
        {
            ScpiEvent.NoEvent -> false
            ScpiEvent.UnspecificError -> false
            ScpiEvent.InputReceived ->
            {
                viewModel.updateReceivedString(receiveData)
                true
            }
            ScpiEvent.Connected -> false
            ScpiEvent.Disconnected ->
            {
                viewModel.updateBottomLine("Connection is closed.")
                false
            }
        }
    }

    suspend fun query(command: Mpl1001Command): Boolean
    {
        if (Mpl1001RemoteGlobals.debugLevel >= 3)
        {
            Log.d(Mpl1001RemoteGlobals.TAG,
                "Mpl1001Client.query($command): called.")
        }

        return query(command.command)
    }

    /**
     * The early return means an open connection skips the whole reset and identify sequence;
     * otherwise the first command connects.
     */
    suspend fun initialize(): Boolean
    {
        if (Mpl1001RemoteGlobals.debugLevel >= 3)
        {
            Log.d(Mpl1001RemoteGlobals.TAG,
                "Mpl1001Client.initialize(): called.")
        }

        // Early exit if connection is already open.
        if (isConnected)
        {
            if (Mpl1001RemoteGlobals.debugLevel >= 4)
            {
                Log.d(Mpl1001RemoteGlobals.TAG,
                    "Mpl1001Client.initialize(): Connection is already active.")
            }
            return true
        }

        // Issue '*RST' for reset.
        if (!command(Mpl1001Command.Rst))
        {
            Log.e(Mpl1001RemoteGlobals.TAG,
                "Mpl1001Client.initialize(): command sending failed.")
            return false
        }

        // Send '*IDN?' query for identification.
        if (!query(Mpl1001Command.Idn))
        {
            Log.e(Mpl1001RemoteGlobals.TAG,
                "Mpl1001Client.initialize(): query sending failed.")
            return false
        }

        // Send 'SYSTEM:ERROR?' query.
        if (!query(Mpl1001Command.SystemError))
        {
            Log.e(Mpl1001RemoteGlobals.TAG,
                "Mpl1001Client.initialize(): query sending failed.")
            return false
        }

        return true
    }
}
