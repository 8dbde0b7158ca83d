/*
 * Holds process-wide constants and mutable state shared without a Context.
 */
package de.galvefen.mpl1001remote

import java.io.File

object Mpl1001RemoteGlobals
{
    const val APPNAME = "MPL1001 Remote"
    const val APPYEAR = "2026"
    const val APPAUTHOR = "Alex Example"
    const val APPVERSION = "1.0"

    const val TAG = "MPL1001REMOTE"

    // Logging thresholds: 1 for activity events, 3 for call traces, 4 for results.
    var debugLevel = 1

    // A placeholder until MainActivity.onCreate stores the ANDROID_ID.
    var serialNumber = "<unknown serial number>"

    var myDataDir: File? = null
}
