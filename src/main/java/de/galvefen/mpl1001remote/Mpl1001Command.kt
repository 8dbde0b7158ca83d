/*
 * Maps each instrument command to the string sent on the wire, a checkMode flag and a lookup text,
 * which are identical for every entry here. fromString scans entries in declaration order and
 * returns the first whose text matches exactly. It falls back to InvalidCommand, logging an error,
 * when nothing matches.
 */
package de.galvefen.mpl1001remote

import android.util.Log

enum class Mpl1001Command(val command: String, val checkMode: Boolean, val text: String)
{
    InvalidCommand("", false, ""),
    Idn("*IDN?", true, "*IDN?"),
    Cls("*CLS", true, "*CLS"),
    Rst("*RST", true, "*RST"),

    SystemError("SYSTEM:ERROR?", true, "SYSTEM:ERROR?"),
    Temp("TEMP?", true, "TEMP?"),

    Inp("INP", false, "INP"),
    InpCh1Q("INP? CH1", true, "INP? CH1"),

    Current("CURR", false, "CURR"),

    CurrentCh1Q("CURR? CH1", true, "CURR? CH1"),

    Limit("LIMIT", false, "LIMIT"),
    LimitCh1Q("LIMIT? CH1", true, "LIMIT? CH1"),

    ;

    companion object
    {
        fun fromString(modeText: String): Mpl1001Command
        {
            if (Mpl1001RemoteGlobals.debugLevel >= 3)
            {
                Log.d(Mpl1001RemoteGlobals.TAG,
                    "Mpl1001Command.fromString($modeText): called.")
            }

            for (command in Mpl1001Command.entries)
            {
                // The comparison is exact and case-sensitive, so "*idn?" or "*IDN? " with a
                // trailing space returns InvalidCommand.
                if (modeText == command.text)
                {
                    return command
                }
            }
            Log.e(Mpl1001RemoteGlobals.TAG, "Mpl1001Command.fromString(" +
                    "$modeText): found invalid mode text.")
            return InvalidCommand
        }
    }
}
