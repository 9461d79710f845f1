/*
 * Stand-in for the process keep-alive daemon library's BaseApplication (com.yxt.daemon, not served by
 * any registry): only the member this app calls. The real library keeps the app's process alive on the
 * device; here startRun only records the requested mode.
 */
package com.yxt.daemon;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {

    private int runMode;

    public void startRun(Context context, int mode) {
        runMode = mode;
    }
}
