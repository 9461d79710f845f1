/*
 * Checks how the app handles scanned codes it did not issue and a login code used a second time,
 * reusing picture and scan from QrLoginTest.
 */
package com.ixvivik.qihua.components.qrcode;

import android.app.Activity;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.shadows.SettingsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixvivik.qihua.components.qrcode.QrLoginTest.picture;
import static com.ixvivik.qihua.components.qrcode.QrLoginTest.scan;
import static com.ixvivik.qihua.setting.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Which scanned codes log a PC in. */
@RunWith(RobolectricTestRunner.class)
public class QrRulesTest {

    @Test
    public void codesThatAreNotTheAppsAreRefused() throws Exception {
        Activity main = loginZhangSan();
        // A foreign text opens no screen and raises the invalid-code toast. The first text is
        // shaped like a web address; the second is not a link at all.
        assertNull(scan(main, picture("https://www.example.com/yxt/qr/setuserinfo.xml?key=1")));
        assertEquals("无效二维码", toast());
        assertNull(scan(main, picture("WIFI:S:QH-Office;T:WPA;P:12345678;;")));
        assertEquals("无效二维码", toast());
    }

    @Test
    public void aCodeLogsInOnlyOnce() throws Exception {
        Activity main = loginZhangSan();
        String code = SettingsServer.get().pcShowsLoginCode();
        Activity first = scan(main, picture(code));
        first.findViewById(R.id.login_btn).performClick();
        waitUntil(first::isFinishing);
        assertTrue(first.isFinishing());

        // The same code is scanned again after it has already logged the PC in. The confirm screen
        // still opens, but confirming fails with a toast and the screen stays open.
        Activity again = scan(main, picture(code));
        again.findViewById(R.id.login_btn).performClick();
        waitUntil(() -> "登录失败".equals(toast()));
        assertEquals("登录失败", toast());
        assertFalse(again.isFinishing());
    }
}
