/*
 * Runs a PC login by QR code from start to finish on the phone. A test text is drawn as a QR code
 * image, and the main screen's 扫一扫 menu entry starts the scanner for a result. The test builds the
 * scanner itself with the image's path, hands the scanner's result back to the main screen, and
 * returns whatever screen that result opens. The test then confirms the login and checks that the
 * PC appears in the login-device list. picture and scan are static so that other tests in the
 * package can reuse them.
 */
package com.ixvivik.qihua.components.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.shadows.SettingsServer;
import com.ixvivik.qihua.utils.popuWindowUtil.PopuWindowUtil;
import com.ixvivik.zxing.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.ixvivik.qihua.setting.SettingsSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {

    /** A picture of the QR code of the text, as the camera would see it (white margin, black modules). */
    static String picture(String text) throws Exception {
        // The 300 by 300 size is only a request: the encoder may return a larger matrix, so the
        // image takes its size from the matrix. The encoder also surrounds the code with a white
        // quiet zone.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        // The nanosecond timestamp in the file name stops two pictures made in one test, such as a
        // code scanned twice, from overwriting each other in the app's cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr" + System.nanoTime() + ".png");
        ImageIO.write(image, "png", file);
        return file.getPath();
    }

    /** "+" → 扫一扫 on the main screen; the camera sees the picture; returns the screen the scan result opens. */
    static Activity scan(Activity main, String picture) {
        main.findViewById(R.id.iv_add).performClick();
        TestApp.idle();
        ListView menu = PopuWindowUtil.getInstance(main).getContentView().findViewById(R.id.popu_list);
        // The loop clicks every menu row whose view contains 扫一扫; it does not stop at the first
        // match.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (find(menu.getAdapter().getView(i, null, menu), "扫一扫") != null) {
                Shadows.shadowOf(menu).performItemClick(i);
            }
        }
        TestApp.idle();
        // The scanner must have been started for a result. The request is kept because
        // receiveResult below needs that same intent to route the answer back.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        Intent started;
        // A for-result start is also recorded in the plain started-activity queue, so scanner
        // entries at its head are dropped here. Otherwise the scanner would still head the queue
        // when the opened screen is looked up at the end.
        while ((started = Shadows.shadowOf(main).peekNextStartedActivity()) != null
                && CaptureActivity.class.getName().equals(started.getComponent().getClassName())) {
            Shadows.shadowOf(main).getNextStartedActivity();
        }
        // A copy of the request intent keeps the original extras and adds the picture's path for
        // the scanner to read.
        Intent withPicture = new Intent(request.intent).putExtra(CaptureActivity.EXTRA_IMAGE_PATH, picture);
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, withPicture).setup().get();
        // The scanner finishing is the sign that it read the code; the assertion below depends on
        // it.
        waitUntil(capture::isFinishing);
        assertTrue("the code was not read", capture.isFinishing());
        Shadows.shadowOf(main).receiveResult(request.intent, Shadows.shadowOf(capture).getResultCode(),
                Shadows.shadowOf(capture).getResultIntent());
        TestApp.idle();
        // This is null when the result opens no screen, as it is for codes the app refuses.
        return TestApp.next(main);
    }

    @Test
    public void scanPcCodeAndConfirmLogin() throws Exception {
        Activity main = loginZhangSan();
        String code = SettingsServer.get().pcShowsLoginCode();
        Activity confirm = scan(main, picture(code));
        assertTrue(String.valueOf(confirm), confirm instanceof PCLoginActivity);
        // The confirm screen receives the scanned text unchanged in its data extra.
        assertEquals(code, confirm.getIntent().getStringExtra("data"));
        assertEquals("Windows云信通登录确认", text(confirm, R.id.windows_state));
        confirm.findViewById(R.id.login_btn).performClick();
        waitUntil(confirm::isFinishing);
        assertTrue(confirm.isFinishing());
        // the PC is now one of my login devices
        Activity devices = openFromMore(main, R.id.set_layout_wdsb);
        ListView list = devices.findViewById(R.id.equipment_list);
        // The wait ends once the newest row shows the scanned-login entry or the list has more
        // than three rows. The full pass below then accepts the entry in any position.
        waitUntil(() -> find(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "Windows（扫码登录）") != null
                || list.getAdapter().getCount() > 3);
        boolean shown = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown |= find(list.getAdapter().getView(i, null, list), "Windows（扫码登录）") != null;
        }
        assertTrue(shown);
    }
}
