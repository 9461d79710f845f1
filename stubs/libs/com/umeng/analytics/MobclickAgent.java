/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (an analytics service, not served by any
 * registry): only the members this app calls. Nothing is reported anywhere.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onError(Context context) {
    }
}
