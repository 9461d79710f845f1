/*
 * Stand-in for the Umeng common SDK's UMConfigure (an analytics service, not served by any registry):
 * only the member this app calls.
 */
package com.umeng.commonsdk;

public class UMConfigure {

    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
