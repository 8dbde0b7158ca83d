package de.galvefen.mpl1001remote

import android.util.Log
import java.io.BufferedReader
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

enum class ScpiEvent
{
    NoEvent,
    UnspecificError,
    Connected,
    Disconnected,
    InputReceived,
}

/**
 * A SCPI connection over TCP: text goes out as given, and each answer is one line. The socket
 * work runs on Dispatchers.IO, as the callers run on the main thread.
 */
open class ScpiClient
{
    protected lateinit var viewModel: Mpl1001RemoteViewModel

    private var socket: Socket? = null
    private var reader: BufferedReader? = null

    val isConnected: Boolean
        get() = socket != null

    // The last line received, without its line end.
    var receiveData = ""
        private set

    fun setViewModelOnScpiClient(viewModel: Mpl1001RemoteViewModel)
    {
        this.viewModel = viewModel
    }

    // Timeouts are in milliseconds: connectTimeout for opening the socket, responseTimeout for
    // each read.
    suspend fun connect(hostName: String, hostPort: Int, connectTimeout: Int,
                        responseTimeout: Int): ScpiEvent = withContext(Dispatchers.IO)
    {
        val newSocket = Socket()
        try
        {
            newSocket.connect(InetSocketAddress(hostName, hostPort), connectTimeout)
            newSocket.soTimeout = responseTimeout
            reader = newSocket.getInputStream().bufferedReader()
            socket = newSocket
            ScpiEvent.Connected
        }
        catch (e: Exception)
        {
            Log.e(Mpl1001RemoteGlobals.TAG,
                "ScpiClient.connect($hostName:$hostPort): Caught exception $e.")
            newSocket.close()
            ScpiEvent.UnspecificError
        }
    }

    // Return true when the text went out.
    suspend fun send(text: String): Boolean = withContext(Dispatchers.IO)
    {
        val output = socket?.getOutputStream() ?: return@withContext false
        try
        {
            output.write(text.toByteArray())
            output.flush()
            true
        }
        catch (e: Exception)
        {
            Log.e(Mpl1001RemoteGlobals.TAG, "ScpiClient.send(): Caught exception $e.")
            close()
            false
        }
    }

    // Wait for one line from the server.
    open suspend fun read(): ScpiEvent = withContext(Dispatchers.IO)
    {
        val input = reader ?: return@withContext ScpiEvent.UnspecificError
        try
        {
            val line = input.readLine()
            if (line == null)
            {
                // The server has closed the connection.
                close()
                ScpiEvent.Disconnected
            }
            else
            {
                receiveData = line
                ScpiEvent.InputReceived
            }
        }
        catch (e: SocketTimeoutException)
        {
            Log.e(Mpl1001RemoteGlobals.TAG, "ScpiClient.read(): no answer in time.")
            ScpiEvent.NoEvent
        }
        catch (e: Exception)
        {
            Log.e(Mpl1001RemoteGlobals.TAG, "ScpiClient.read(): Caught exception $e.")
            close()
            ScpiEvent.Disconnected
        }
    }

    suspend fun disconnect(): ScpiEvent = withContext(Dispatchers.IO)
    {
        close()
        ScpiEvent.Disconnected
    }

    private fun close()
    {
        runCatching { socket?.close() }
        socket = null
        reader = null
    }
}
