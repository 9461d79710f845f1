package com.ixvivik.qihua.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixvivik.qihua.AppStart;
import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.base.CoreApp;
import com.ixvivik.qihua.enty.UserInfor;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.setting.gesturelock.set.PasswordAuthActivity;
import com.ixvivik.qihua.setting.userinfo.ModificationMobileActivity;
import com.ixvivik.qihua.setting.userinfo.PersonalInfoActivity;
import com.ixvivik.qihua.shadows.HttpStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static com.ixvivik.qihua.setting.SettingsSteps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The user record is read from the database on every call, so waitUntil polls see new values.
     */
    private static UserInfor me() {
        return QIhuaAPP.getInstance().dbSevice().getUserInfor(QIhuaAPP.getUserID());
    }

    @Test
    public void editExtensionEmailPhoneAndPicture() throws Exception {
        Activity main = loginZhangSan();
        Activity info = openFromMore(main, R.id.rl);
        System.out.println(AppStart.describe(info));
        assertTrue(info instanceof PersonalInfoActivity);
        assertEquals("13800000001", text(info, R.id.personalinfo_phone1));
        assertEquals("8001", text(info, R.id.txtExtPhone));

        info.findViewById(R.id.rfj).performClick();
        // Types the new extension into the dialog and confirms; the saved value is then polled
        // for.
        answerDialog(R.id.addphone_dialog_item_edit1, "8100", R.id.addphone_dialog_item_sureBtn);
        waitUntil(() -> "8100".equals(me().PhoneExt));
        assertEquals("8100", me().PhoneExt);
        assertEquals("8100", text(info, R.id.txtExtPhone));

        info.findViewById(R.id.ll_email).performClick();
        answerDialog(R.id.addphone_dialog_item_edit1, "zs@corp.example.cn", R.id.addphone_dialog_item_sureBtn);
        waitUntil(() -> "zs@corp.example.cn".equals(me().Email));
        assertEquals("zs@corp.example.cn", me().Email);

        info.findViewById(R.id.rl2).performClick();
        answerDialog(R.id.addphone_dialog_item_edit1, "02566668888", R.id.addphone_dialog_item_sureBtn);
        waitUntil(() -> "02566668888".equals(me().Phone2));
        assertEquals("02566668888", me().Phone2);
        assertEquals("02566668888", text(info, R.id.personalinfo_work_phone));

        // 更换头像: the picker hands back a picture; it is uploaded and becomes the icon
        info.findViewById(R.id.personalinfo_change_icon).performClick();
        // The picker intent is reused in receiveResult, so the result matches the request it
        // answers.
        Intent pick = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "me.png");
        // These are the bytes that are uploaded; the server must return exactly these and then
        // end.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }
        Shadows.shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Polls until the stored icon path has the upload prefix.
        waitUntil(() -> me().user_icon.startsWith("userlogo/1001_"));
        assertTrue(me().user_icon, me().user_icon.startsWith("userlogo/1001_"));
        // the file server holds the picture, at the address the app loads the icon from
        HttpStandIn.start();
        // The address is the server chosen for the icon path, followed by the path itself.
        try (InputStream in = new URL(CoreApp.getSeverUrl(me().user_icon) + me().user_icon).openStream()) {
            byte[] got = new byte[bytes.length];
            new DataInputStream(in).readFully(got);
            assertArrayEquals(bytes, got);
            // A -1 here shows the file holds no bytes beyond the ones written.
            assertEquals(-1, in.read());
        } finally {
            HttpStandIn.stop();
        }
    }

    @Test
    public void changeLoginMobileAfterPassword() {
        Activity main = loginZhangSan();
        Activity info = openFromMore(main, R.id.rl);
        Activity mobile = tap(info, R.id.llMobile);
        assertTrue(mobile instanceof ModificationMobileActivity);
        assertEquals("13800000001", text(mobile, R.id.name_mobile));

        Activity auth = tap(mobile, R.id.exit);
        assertTrue(auth instanceof PasswordAuthActivity);
        // A wrong password keeps the auth screen open.
        type(auth, R.id.password_auth_edit, "wrong-pass");
        auth.findViewById(R.id.password_auth_confirm).performClick();
        assertTrue(!auth.isFinishing());
        type(auth, R.id.password_auth_edit, "Abc123456");
        auth.findViewById(R.id.password_auth_confirm).performClick();
        assertTrue(auth.isFinishing());
        returnResult(mobile, auth);

        answerDialog(R.id.addphone_dialog_item_edit1, "13900000009", R.id.addphone_dialog_item_sureBtn);
        // Polls until confirming the new number starts the login screen.
        waitUntil(() -> Shadows.shadowOf(mobile).peekNextStartedActivity() != null);
        Activity login = TestApp.next(mobile);
        System.out.println(login == null ? "null" : AppStart.describe(login));
        // The new number is passed to the login screen as the account extra.
        assertEquals("13900000009", login.getIntent().getStringExtra("login_user_account_key_name"));
        // the app logs in again with the new number
        waitUntil(login::isFinishing);
        Activity again = TestApp.next(login);
        assertTrue(String.valueOf(again), again instanceof InformationActivity);
        assertEquals("13900000009", me().Mobile);
    }
}
