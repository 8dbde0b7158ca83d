// Stand-in for the MPL1001 instrument, a device that is not rebuilt here: a small SCPI server on
// a loopback TCP port, for the tests and the start. One line in; a query gets one line out.
package stubs

import java.io.Closeable
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class Mpl1001Device(port: Int = 0) : Closeable {
    private val server = ServerSocket().apply {
        reuseAddress = true
        bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
    }
    private val clients = CopyOnWriteArrayList<Socket>()
    private val errors = ArrayDeque<String>()

    // The port it listens on, a free one when asked for 0
    val port: Int = server.localPort

    // Every line received, in order
    val received = CopyOnWriteArrayList<String>()

    // CH1 state, as the commands set it
    @Volatile var limit = 0.0
    @Volatile var current = 0.0
    @Volatile var inputOn = false
    val temperature = 25.0

    init {
        thread(isDaemon = true) {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: IOException) { break }
                clients += socket
                thread(isDaemon = true) { serve(socket) }
            }
        }
    }

    private fun serve(socket: Socket) {
        try {
            val reader = socket.getInputStream().bufferedReader()
            val writer = socket.getOutputStream().bufferedWriter()
            while (true) {
                val line = reader.readLine() ?: break
                received += line
                answer(line)?.let { writer.write(it + "\n"); writer.flush() }
            }
        } catch (e: IOException) {
            // the connection is gone
        }
        socket.close()
        clients -= socket
    }

    @Synchronized
    private fun answer(line: String): String? {
        val words = line.trim().uppercase().split(" ", limit = 2)
        val header = words[0]
        val args = words.getOrElse(1) { "" }.split(",").map { it.trim() }
        val ch1 = args[0] == "CH1"
        val number = args.getOrNull(1)?.toDoubleOrNull()
        when {
            header == "*IDN?" -> return "MPL1001 stand-in,0,1.0"
            header == "SYSTEM:ERROR?" -> return errors.removeFirstOrNull() ?: "0,\"No error\""
            header == "TEMP?" -> return temperature.toString()
            header == "LIMIT?" && ch1 -> return limit.toString()
            header == "CURR?" && ch1 -> return current.toString()
            header == "INP?" && ch1 -> return if (inputOn) "ON" else "OFF"
            header == "*RST" -> { limit = 0.0; current = 0.0; inputOn = false }
            header == "*CLS" -> errors.clear()
            header == "LIMIT" && ch1 && number != null -> limit = number
            header == "CURR" && ch1 && number != null -> current = number
            header == "INP" && ch1 && args.getOrNull(1) in listOf("ON", "OFF") -> inputOn = args[1] == "ON"
            else -> errors.addLast("-100,\"Command error: $line\"")
        }
        return null
    }

    // Closes the connections from the device's side; the server goes on listening.
    fun closeConnections() = clients.forEach { it.close() }

    override fun close() {
        server.close()
        closeConnections()
    }
}
