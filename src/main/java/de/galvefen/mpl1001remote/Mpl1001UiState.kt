package de.galvefen.mpl1001remote

/**
 * Everything the screens show. Settings and CH1 values are Strings, as the text fields and the
 * settings file hold them; timeouts are in milliseconds.
 */
data class Mpl1001UiState(
    val currentDestination: AppDestinations = AppDestinations.OPERATE,
    val hostName: String = "localhost",
    val hostPort: String = "5025",
    val connectTimeout: String = "2000",
    val responseTimeout: String = "2000",
    val debugLevel: String = "1",
    val checkCommandOrQuery: Mpl1001Command = Mpl1001Command.Idn,
    val checkSendButtonStatus: Boolean = false,
    val operateSendButtonStatus: Boolean = false,
    val ch1Limit: String = "0",
    val ch1Current: String = "0",
    val ch1Active: Boolean = false,
    val topLine: String = "",
    val sentString: String = "",
    val receivedString: String = "",
    val bottomLine: String = "",
)

sealed interface Mpl1001UiAction {
    data object OnCheckSendButtonPressed : Mpl1001UiAction
    data object OnOperateSendButtonPressed : Mpl1001UiAction
}

/**
 * The SCPI side of the ViewModel: the one client that talks to the MPL1001.
 */
class Mpl1001ScpiState {
    val mpl1001Client = Mpl1001Client()
}

// The filters drop what a field may not hold, so an emptied field stays empty.

fun filterHostname(text: String): String =
    text.filter { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it == '.' || it == '-' }

fun filterPositiveInteger(text: String): String = text.filter { it in '0'..'9' }

// Digits and the first decimal point.
fun filterFloat(text: String): String {
    val digits = text.filter { it in '0'..'9' || it == '.' }
    val point = digits.indexOf('.')
    return if (point < 0) digits else digits.substring(0, point + 1) + digits.substring(point + 1).replace(".", "")
}
