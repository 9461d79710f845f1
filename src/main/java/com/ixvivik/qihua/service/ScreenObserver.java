/*
 * Turns the screen-on and screen-off broadcasts into calls on one ScreenStateListener.
 * requestScreenStateUpdate stores the listener and registers the inner receiver at most once,
 * guarded by the registered flag. It then reports the current state from PowerManager, so the
 * listener hears a state at once instead of waiting for the next change. stopScreenStateUpdate
 * unregisters the receiver and drops the listener. Any broadcast that still arrives afterwards is
 * ignored, because the receiver checks for a null listener.
 */
package com.ixvivik.qihua.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * 屏幕亮灭监听。
 * requestScreenStateUpdate reports the current state once, then every screen on / off broadcast
 * until stopScreenStateUpdate.
 */
public class ScreenObserver {

    private final Context mContext;
    private final ScreenBroadcastReceiver mScreenReceiver = new ScreenBroadcastReceiver();
    private ScreenStateListener mScreenStateListener;
    /**
     * Keeps registration and unregistration paired: a second request does not register the
     * receiver twice, and a stop without a prior request does not unregister.
     */
    private boolean registered = false;

    public ScreenObserver(Context context) {
        mContext = context;
    }

    /**
     * Calling again replaces the listener and reports the current state once more, to the new
     * listener.
     */
    public void requestScreenStateUpdate(ScreenStateListener listener) {
        mScreenStateListener = listener;
        startScreenBroadcastReceiver();
        // Runs after registration, so a change right after the state is read still arrives as a
        // broadcast.
        firstGetScreenState();
    }

    public void stopScreenStateUpdate() {
        if (registered) {
            try {
                mContext.unregisterReceiver(mScreenReceiver);
            } catch (IllegalArgumentException e) {
                // unregisterReceiver throws this when the receiver is not registered; the flag is
                // reset either way.
                e.printStackTrace();
            }
            registered = false;
        }
        mScreenStateListener = null;
    }

    private void startScreenBroadcastReceiver() {
        if (registered) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mScreenReceiver, filter);
        registered = true;
    }

    private void firstGetScreenState() {
        PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (mScreenStateListener == null || manager == null) {
            return;
        }
        // isInteractive reports whether the device is ready to interact, and that is what counts
        // as "screen on" here.
        if (manager.isInteractive()) {
            mScreenStateListener.onScreenOn();
        } else {
            mScreenStateListener.onScreenOff();
        }
    }

    private class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mScreenStateListener == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                mScreenStateListener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mScreenStateListener.onScreenOff();
            }
        }
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }
}
