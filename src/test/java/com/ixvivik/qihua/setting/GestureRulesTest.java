/*
 * Covers the rules of the gesture lock. Setup first needs the right login password, at least four
 * points, and a second draw that matches the first; a line also takes any point it passes over.
 * Five wrong patterns on wake end the login: the app returns to the login screen with the saved
 * password and login state cleared. The lock appears only when the app is actually left, and in
 * offline mode only when there is no active network.
 */
package com.ixvivik.qihua.setting;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.login.MainActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureSetupActivity;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.set.WakeProtectActivity;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static com.ixvivik.qihua.setting.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The pattern check and when the lock page shows. */
@RunWith(RobolectricTestRunner.class)
public class GestureRulesTest {

    @Test
    public void setupNeedsFourPointsTwiceTheSame() {
        Activity main = loginZhangSan();
        WakeProtectActivity wake = (WakeProtectActivity) openFromMore(main, R.id.set_layout_hxbh);
        wake.findViewById(R.id.wake_auth_gesture).performClick();
        TestApp.idle();
        Activity auth = TestApp.next(wake);
        // This password lacks its last digit, so the auth screen stays open and shows a message.
        type(auth, R.id.password_auth_edit, "Abc12345");
        auth.findViewById(R.id.password_auth_confirm).performClick();
        assertEquals("密码错误，请重新输入", text(auth, R.id.password_auth_info));
        assertFalse(auth.isFinishing());
        type(auth, R.id.password_auth_edit, "Abc123456");
        auth.findViewById(R.id.password_auth_confirm).performClick();
        returnResult(wake, auth);
        Activity setup = TestApp.next(wake);
        assertTrue(setup instanceof GestureSetupActivity);
        LockPatternView board = setup.findViewById(R.id.gesture_setup_pattern);

        // Three points are rejected.
        draw(board, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", text(setup, R.id.gesture_setup_info));
        // Four points are accepted as the first draw, and that draw is kept as the pattern to
        // match.
        draw(board, 0, 1, 2, 5);
        assertEquals("请再次绘制手势密码", text(setup, R.id.gesture_setup_info));
        // A different four-point draw doesn't match, and the first draw stays the one to match.
        draw(board, 0, 3, 6, 7);
        assertEquals("与上次绘制不一致，请重新绘制", text(setup, R.id.gesture_setup_info));
        assertFalse(setup.isFinishing());
        // a line over a point takes the point too: 0 → 2 passes 1
        draw(board, 0, 2, 5);
        assertTrue(setup.isFinishing());
    }

    @Test
    public void fiveWrongPatternsEndTheLogin() {
        Activity main = loginZhangSan();
        GestureLockTest.setGesture(main).finish();
        sleepAndWake(main);
        Activity lock = TestApp.next(main);
        LockPatternView board = lock.findViewById(R.id.lock_pattern);
        // left runs 4,3,2,1, so this is four wrong draws; the fifth wrong draw at 381 ends the
        // login.
        for (int left = 4; left >= 1; left--) {
            draw(board, 6, 7, 8, 5);
            assertEquals("唤醒密码错误，您还有" + left + "次机会", text(lock, R.id.info_tv));
        }
        draw(board, 6, 7, 8, 5);
        // The login screen is polled for on the application's started-activity queue.
        waitUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity login = TestApp.next(lock);
        assertTrue(String.valueOf(login), login instanceof MainActivity);
        assertEquals("", SharedPreferencesUtil.getPassWord(QIhuaAPP.getInstance(), 101));
        assertFalse(SharedPreferencesUtil.getLoginState(QIhuaAPP.getInstance()));
    }

    @Test
    public void lockShowsOnlyAfterLeavingAndOfflineModeOnlyWithoutNetwork() {
        Activity main = loginZhangSan();
        WakeProtectActivity wake = GestureLockTest.setGesture(main);
        // going to another screen of the app and back is not leaving it
        pauseAndResumeInFront(main);
        assertNull(TestApp.next(main));

        // 仅在无网络时: with the network there, waking asks nothing
        wake.findViewById(R.id.wake_time_offline).performClick();
        wake.finish();
        sleepAndWake(main);
        assertNull(TestApp.next(main));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection, so the next wake opens the lock screen.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        sleepAndWake(main);
        assertTrue(TestApp.next(main) instanceof GestureAuthActivity);
    }
}
