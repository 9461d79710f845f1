package com.ixvivik.qihua.notification;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.ixvivik.qihua.components.update.MyDialogActivity;
import com.ixvivik.qihua.fragmentTab.InformationActivity;
import com.ixvivik.qihua.jni.QihuaJni;
import com.ixvivik.qihua.service.MDownloadService;
import com.ixvivik.qihua.service.MyService;
import com.ixvivik.qihua.shadows.HttpStandIn;
import com.ixvivik.qihua.shadows.NotifyServer;
import com.ixvivik.qihua.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** 更多 → 检查版本 → 100006 → MDownloadService → MyDialogActivity → download → installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * The test later compares the downloaded file with these bytes exactly, so the download must
     * store the body unchanged.
     */
    private static final byte[] APK = "PK-qihua-1.1.0-package".getBytes();
    /**
     * This same signature is set on the installed package and on the downloaded archive, so any
     * signature comparison between the two finds a match.
     */
    private static final Signature SIGNATURE = new Signature(new byte[]{1, 2, 3, 4});

    @Before
    public void serverAddress() {
        // the server's file service, where the app's server-address setting points
        HttpStandIn.start();
        // a phone with its shared storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Writing to storage and asking for a package install both need these permissions before
        // the download starts.
        Shadows.shadowOf(NotifySteps.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.REQUEST_INSTALL_PACKAGES);
    }

    @After
    public void stopServer() {
        // This pairs with HttpStandIn.start in serverAddress.
        HttpStandIn.stop();
    }

    /** Logs in, lets the relay run, and asks for a version check from the 更多 tab. */
    private MyDialogActivity checkVersionFromMore() {
        Activity main = TestApp.login("13800000001", "Abc123456");
        // Runs the services that login started, so the MyService relay is active before the
        // version check is made.
        NotifySteps.runStartedServices(MyService.class);
        // the app's task is the one in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(main, InformationActivity.class);
        // This makes the app's InformationActivity the front task, so any code that reads the
        // running tasks sees the app as being in front.
        Shadows.shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // tabRe04 is the 更多 tab, and set_layout_renewRel below is its version-check row.
        main.findViewById(R.id.tabRe04).performClick();
        TestApp.idle();
        main.findViewById(R.id.set_layout_renewRel).performClick();
        TestApp.idle();
        // Runs the MDownloadService that the update report started and returns that instance, or
        // null if none was started.
        MDownloadService download = NotifySteps.runStartedServices(MDownloadService.class);
        assertNotNull("the update report starts MDownloadService", download);
        // getNextStartedActivity removes the intent from the application's queue, so a later read
        // there won't see this dialog again.
        Intent dialog = Shadows.shadowOf(NotifySteps.app()).getNextStartedActivity();
        assertNotNull("MDownloadService opens the update dialog", dialog);
        assertEquals(MyDialogActivity.class.getName(), dialog.getComponent().getClassName());
        // The dialog is built from the very intent the service sent, so its extras reach
        // MyDialogActivity.
        return Robolectric.buildActivity(MyDialogActivity.class, dialog).setup().get();
    }

    @Test
    public void newVersionIsDownloadedCheckedAndHandedToInstaller() throws Exception {
        // The arguments are the version, the notes with a {n} placeholder, the forced flag (false
        // here) and the package body.
        NotifyServer.get().publishRelease("1.1.0", "修复若干问题{n}提升稳定性", false, APK);
        MyDialogActivity dialog = checkVersionFromMore();
        // Each {n} in the published notes shows as a CRLF: "修复若干问题{n}提升稳定性" becomes two lines.
        assertEquals("修复若干问题\r\n提升稳定性", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());

        // the device knows the downloaded file, kept in the app's own folder, as a package signed
        // like the installed app
        File target = new File(dialog.getExternalFilesDir(null), "qihua.apk");
        ShadowPackageManager pm = Shadows.shadowOf(dialog.getPackageManager());
        // The mutable PackageInfo is edited in place, so the installed app now reports SIGNATURE.
        PackageInfo installed = pm.getInternalMutablePackageInfo(dialog.getPackageName());
        installed.signatures = new Signature[]{SIGNATURE};
        PackageInfo archive = new PackageInfo();
        archive.packageName = dialog.getPackageName();
        archive.signatures = new Signature[]{SIGNATURE};
        // After this call, a package-archive lookup on the target path returns this info, which
        // has the same package name and signature as the installed app.
        pm.setPackageArchiveInfo(target.getPath(), archive);

        dialog.findViewById(R.id.bt_ok).performClick();
        TestApp.idle();
        // This answers the non-wifi prompt only if one is showing; otherwise it does nothing.
        confirmNonWifi(dialog);
        // The loop idles at most five more times while waiting for the installer intent, so the
        // test can't hang; if no intent appears, the asserts below fail.
        for (int i = 0; i < 5 && Shadows.shadowOf(dialog).peekNextStartedActivity() == null; i++) {
            TestApp.idle();
        }

        assertTrue(target.exists());
        // The package must be kept in the app's own folder and not in the root of shared storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "qihua.apk").exists());
        assertArrayEquals(APK, Files.readAllBytes(target.toPath()));
        Intent install = Shadows.shadowOf(dialog).getNextStartedActivity();
        assertNotNull("the package goes to the installer", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(HttpStandIn.requests() > 0);
    }

    @Test
    public void refusedForcedUpdateLogsOut() {
        // The forced flag is true here, so refusing the update is not allowed to leave the user
        // logged in.
        NotifyServer.get().publishRelease("2.0.0", "必须升级", true, APK);
        MyDialogActivity dialog = checkVersionFromMore();
        // bt_cancle is the dialog's refuse button.
        dialog.findViewById(R.id.bt_cancle).performClick();
        TestApp.idle();

        assertTrue(dialog.isFinishing());
        assertFalse(SharedPreferencesUtil.getLoginState(dialog));
        assertEquals(0, QihuaJni.getInstance(dialog).IsLogined());
    }

    /** Answers 确认 if the app asks before downloading over a non-wifi network. */
    private static void confirmNonWifi(Activity activity) {
        // getLatestDialog is null when no dialog has been shown, and the helper then does nothing;
        // this is the case on wifi.
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (shown != null && shown.isShowing()) {
            android.view.View ok = findText(shown.getWindow().getDecorView(), "确认");
            if (ok != null) {
                ok.performClick();
                TestApp.idle();
            }
        }
    }

    /**
     * Searches depth first, in child order, and returns the first clickable TextView whose text is
     * exactly the given text; it returns null if there is none.
     */
    static android.view.View findText(android.view.View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isClickable()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
