package com.ixvivik.qihua.message;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.ixvivik.qihua.R;
import com.ixvivik.qihua.TestApp;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.ixvivik.qihua.message.ChatSteps.*;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Hold to record, release to send, tap to play. Robolectric's MediaRecorder records nothing and
 * writes no file, so while the button is held the test writes the recorded bytes where the recorder writes
 * (the ".raw" file next to the empty file the chat screen prepared); everything after that (stopping,
 * turning it into the .mp3, sending, playing) is the app's own work.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    @Test
    public void holdToRecordReleaseToSendTapToPlay() throws IOException {
        FragmentActivity main = login();
        server().userSends(LI, ZHANG, "你好");
        TestApp.idle();
        Activity chat = chat(openRow(main, "李四"));
        chat.findViewById(R.id.voice).performClick();
        View hold = chat.findViewById(R.id.chat_bottom_Play);
        assertTrue(hold.isShown());

        touch(hold, MotionEvent.ACTION_DOWN);
        File prepared = newestEmptyMp3(ImageLoader.getInstance().getDiskCache().getDirectory());
        assertNotNull("the chat screen prepares the recording's file", prepared);
        microphone(new File(prepared.getAbsolutePath() + ".raw"));
        idleFor(2100);
        touch(hold, MotionEvent.ACTION_UP);
        TestApp.idle();

        String sent = messages(chat).get(messages(chat).size() - 1);
        assertTrue(sent, sent.contains("2\""));
        File mp3 = new File(prepared.getAbsolutePath() + ".mp3");
        assertTrue(mp3.length() > 0);
        assertTrue(server().waitingFor(LI).toString(), server().waitingFor(LI).toString().contains(mp3.getName()));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        row(chat, "2\"").findViewById(R.id.layoutRightContent).performClick();
        idleFor(500);
        assertTrue(row(chat, "2\"").findViewById(R.id.Rightsoundprogress).isShown());
        TestApp.idle();
        assertTrue(row(chat, "2\"").findViewById(R.id.Rightsoundimg).isShown());
    }

    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** What the microphone would have recorded, in the file the recorder writes. */
    static void microphone(File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[4096]);
        out.close();
    }

    static File newestEmptyMp3(File dir) {
        File found = null;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".mp3") && f.length() == 0 && (found == null || f.lastModified() >= found.lastModified())) {
                    found = f;
                }
            }
        }
        return found;
    }
}
