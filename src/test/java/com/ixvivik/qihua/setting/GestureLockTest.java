/*
 * Sets a gesture lock from 唤醒保护 and uses it on wake. setGesture, which GestureRulesTest also uses,
 * confirms the login password, draws PATTERN twice and hands each child screen's result back to
 * the WakeProtectActivity. The tests then sleep and wake the main screen: one draws a wrong
 * pattern and then the right one, and the other takes the forgot-gesture route to the password
 * screen.
 */
package com.ixvivik.qihua.setting;

import android.app.Activity;
import android.widget.RadioButton;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.setting.gesturelock.GestureAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.GestureSetupActivity;
import com.ixvivik.qihua.setting.gesturelock.SafeAuthUtil;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.setting.gesturelock.set.WakeProtectActivity;
import com.ixvivik.qihua.view.gesturelock.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixvivik.qihua.setting.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    /**
     * Cells are numbered 0..8 row by row, so this is the top row followed by the right column:
     * five points, above the four-point minimum.
     */
    private static final int[] PATTERN = {0, 1, 2, 5, 8};

    /** 更多 → 唤醒保护 → 手势密码: the login password first, then the pattern twice. */
    static WakeProtectActivity setGesture(Activity main) {
        WakeProtectActivity wake = (WakeProtectActivity) openFromMore(main, R.id.set_layout_hxbh);
        wake.findViewById(R.id.wake_auth_gesture).performClick();
        TestApp.idle();
        Activity auth = TestApp.next(wake);
        assertTrue(auth instanceof PasswordAuthActivity);
        type(auth, R.id.password_auth_edit, "Abc123456");
        auth.findViewById(R.id.password_auth_confirm).performClick();
        // The password screen's result has to reach wake, which then opens GestureSetupActivity;
        // without this step, TestApp.next finds no setup screen.
        returnResult(wake, auth);
        Activity setup = TestApp.next(wake);
        assertTrue(setup instanceof GestureSetupActivity);
        LockPatternView board = setup.findViewById(R.id.gesture_setup_pattern);
        draw(board, PATTERN);
        // The second, matching draw finishes the setup screen.
        draw(board, PATTERN);
        assertTrue(setup.isFinishing());
        returnResult(wake, setup);
        return wake;
    }

    @Test
    public void setPatternThenWakingAsksForIt() {
        Activity main = loginZhangSan();
        WakeProtectActivity wake = setGesture(main);
        assertTrue(((RadioButton) wake.findViewById(R.id.wake_auth_gesture)).isChecked());
        // Finishing wake leaves main as the screen that is slept and woken.
        wake.finish();

        sleepAndWake(main);
        Activity lock = TestApp.next(main);
        assertTrue(String.valueOf(lock), lock instanceof GestureAuthActivity);
        LockPatternView board = lock.findViewById(R.id.lock_pattern);
        draw(board, 0, 3, 6, 7);
        // One wrong try leaves 4, so five tries are allowed in all; GestureRulesTest counts them
        // down to the end.
        assertEquals("唤醒密码错误，您还有4次机会", text(lock, R.id.info_tv));
        assertFalse(lock.isFinishing());
        draw(board, PATTERN);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgottenPatternFallsBackToPassword() {
        Activity main = loginZhangSan();
        setGesture(main).finish();
        sleepAndWake(main);
        Activity lock = TestApp.next(main);
        Activity password = tap(lock, R.id.forget_gesture);
        assertTrue(password instanceof PasswordAuthActivity);
        type(password, R.id.password_auth_edit, "Abc123456");
        password.findViewById(R.id.password_auth_confirm).performClick();
        // Once the password screen's result reaches the lock screen, the lock screen finishes.
        returnResult(lock, password);
        assertTrue(lock.isFinishing());
        // Using the password fallback switches the auth type to password.
        assertEquals(SafeAuthUtil.AUTH_TYPE_PASSWORD, SafeAuthUtil.getAuthType());
    }
}
