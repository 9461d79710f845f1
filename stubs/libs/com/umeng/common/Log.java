/*
 * Stand-in for the Umeng SDK's log helper (com.umeng.common.Log, not served by any registry): only the
 * member this app calls; it writes to android.util.Log.
 */
package com.umeng.common;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
