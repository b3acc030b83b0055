/*
 * Sends debug-level Android log lines only while a process-wide static switch is on, which it is
 * not by default.
 */
package gswallet.sdk.internal.core;

import android.util.Log;

public class Logger
{
    public static boolean debug = false;

    public static void log(String tag, String message)
    {
        if (debug) Log.d(tag, message);
    }
}
